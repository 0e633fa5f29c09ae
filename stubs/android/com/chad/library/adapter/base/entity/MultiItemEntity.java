// Replaces com.chad.library.adapter.base.entity.MultiItemEntity (BaseRecyclerViewAdapterHelper 2.x),
// which no registry serves. Only what the app calls.
package com.chad.library.adapter.base.entity;

/** A data item that tells BaseMultiItemQuickAdapter which row type (and so which layout) it uses. */
public interface MultiItemEntity {
    int getItemType();
}
