/*
 * Immutable record of one adapter position: its kind, its IndexPath and its layout id, which the
 * adapter also returns as the view type.
 */
package com.ct.incrementadapter;

/**
 * IncrementAdapter 每个 position 对应的一条记录：这一行是头部、条目还是尾部，属于哪个位置，用哪个布局。
 */
public class IncrementModel {

    /**
     * Row kinds that binding and click handling switch on.
     */
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_FOOT = 2;
    public static final int TYPE_ITEM = 3;

    private final int type;
    private final IndexPath indexPath;
    private final int layout;

    public IncrementModel(int type, IndexPath indexPath, int layout) {
        this.type = type;
        this.indexPath = indexPath;
        this.layout = layout;
    }

    public int getType() {
        return type;
    }

    /** 条目行的 section/row；头部和尾部的 row 为 -1。 */
    public IndexPath getIndexPath() {
        return indexPath;
    }

    public int getLayout() {
        return layout;
    }
}
