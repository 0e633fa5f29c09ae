/*
 * Click listener base class that forwards at most one click per second to onNoDoubleClick, keeping
 * the time of the last accepted click per instance.
 */
package com.ct.incrementadapter;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：上一次被接受的点击之后 MIN_CLICK_DELAY_TIME 毫秒内的点击被忽略。
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 1000;

    /**
     * Starts one delay below zero, so the very first click is accepted at any elapsedRealtime of
     * zero or more.
     */
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so wall-clock changes cannot reopen or extend the window.
        // Example: after a click accepted at 5000 ms, a click at 5600 is ignored and one at 6000
        // passes. Ignored clicks do not restart the window.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
