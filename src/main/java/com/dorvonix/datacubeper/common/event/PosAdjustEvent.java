/*
 * Immutable event carrying one message string, set in the constructor and read through getMessage.
 */
package com.dorvonix.datacubeper.common.event;

/**
 * 规划有变化（提交、取消、调整）时发出，规划列表收到后刷新
 */
public class PosAdjustEvent {

    private String message;

    public PosAdjustEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
