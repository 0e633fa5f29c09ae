/*
 * Immutable section and row pair. Head and foot rows carry row -1, and toString prints both
 * values.
 */
package com.ct.incrementadapter;

/**
 * 分区列表中一行的位置：第几个分区（section）里的第几行（row）。
 */
public class IndexPath {

    private final int section;
    private final int row;

    public IndexPath(int section, int row) {
        this.section = section;
        this.row = row;
    }

    public int getSection() {
        return section;
    }

    public int getRow() {
        return row;
    }

    @Override
    public String toString() {
        return "IndexPath{section=" + section + ", row=" + row + "}";
    }
}
