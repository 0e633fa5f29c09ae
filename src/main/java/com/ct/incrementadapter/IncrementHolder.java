/*
 * ViewHolder that caches child views by id in a SparseArray, so each findViewById runs once per
 * holder. Its setters for text and image resources return the holder so calls can be chained.
 */
package com.ct.incrementadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * IncrementAdapter 的 ViewHolder，按 id 查找并缓存子控件；setText/setImageResource 直接写到控件上，可以链式调用。
 */
public class IncrementHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public IncrementHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A null result is stored but reads back as missing, so an absent id is searched again on
        // every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public IncrementHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public IncrementHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }
}
