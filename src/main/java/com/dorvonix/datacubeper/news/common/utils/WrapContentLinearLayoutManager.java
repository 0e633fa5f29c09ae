/*
 * Builds a LinearLayoutManager from a context alone, which the base class lays out vertically and
 * not reversed.
 */
package com.dorvonix.datacubeper.news.common.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 竖直列表的 LinearLayoutManager，列表高度随内容
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
