// Replaces com.scwang.smartrefresh.layout.api.RefreshLayout (SmartRefreshLayout 1.0.x), which no
// registry serves. Only what the app calls (ui/activity/TransRecordActivity).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

/** A layout that asks its listener for more content when its list is pulled past the end. */
public interface RefreshLayout {
    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Ends the current load-more now. */
    RefreshLayout finishLoadmore();

    /** Ends the current load-more after {@code delayed} ms. */
    RefreshLayout finishLoadmore(int delayed);
}
