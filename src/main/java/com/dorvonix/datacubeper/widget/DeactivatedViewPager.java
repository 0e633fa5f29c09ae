/*
 * Blocks swiping entirely: both touch hooks return false, so the pager neither claims a drag from
 * its pages nor handles touches itself, and pages change only from code.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not swipe; pages change only through setCurrentItem.
 */
public class DeactivatedViewPager extends ViewPager {

    public DeactivatedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves every touch to the views inside the current page, so they still
        // receive taps.
        return false;
    }
}
