/*
 * Turns a horizontal RecyclerView into a pager by tracking the scrolled distance itself and
 * snapping with smoothScrollBy. setUpRecycleView installs a fling listener, a scroll listener and
 * a child-attach listener. setIndicator fills the RadioGroup and sets the page count, which the
 * item width rule and the last-page limit both read, so it should be called before items are
 * attached. Every page change goes through scrollToPage, which clamps the index, scrolls, checks
 * the matching dot and notifies the listener.
 */
package com.dorvonix.datacubeper.news.common.utils;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 横向 RecyclerView 按页滚动：一页宽为 RecyclerView 的宽，每页放 条目数/页数 个条目；
 * 拖动超过四分之一页或快速滑动翻到相邻一页，否则回到本页；RadioGroup 指示当前页
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private RecyclerView mRecyclerView;
    private RadioGroup mIndicator;
    private int mPageCount;
    /**
     * Page last chosen by scrollToPage; it changes nowhere else.
     */
    private int mPageIndex;
    //已滚动的横向距离
    private int mOffsetX;
    private onPageChangeListener mListener;

    public void setUpRecycleView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Returning true consumes the fling, so the RecyclerView does no free fling. A
                // positive velocity moves one page forward and any other value one page back.
                scrollToPage(mPageIndex + (velocityX > 0 ? 1 : -1));
                return true;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Example with width 1000 on page 0: a drag that stops at 300 gives delta 300
                    // > 250 and moves to page 1, while one that stops at 200 snaps back to page 0.
                    int delta = mOffsetX - mPageIndex * recyclerView.getWidth();
                    if (delta > recyclerView.getWidth() / 4) {
                        scrollToPage(mPageIndex + 1);
                    } else if (delta < -recyclerView.getWidth() / 4) {
                        scrollToPage(mPageIndex - 1);
                    } else if (delta != 0) {
                        scrollToPage(mPageIndex);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // mOffsetX is the only record of position. It sums every scroll step, including
                // those caused by scrollToPage.
                mOffsetX += dx;
            }
        });
        //条目宽度 = 一页宽 / 每页条目数
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Example: 8 items over 2 pages gives 4 per page, so at width 1000 each item is
                // 250 wide; with integer division, 10 items over 3 pages gives 3 per page at 333
                // each. Nothing is resized until a page count and a measured width exist, or while
                // there are fewer items than pages.
                if (mPageCount > 0 && mRecyclerView.getWidth() > 0 && mRecyclerView.getAdapter().getItemCount() >= mPageCount) {
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = mRecyclerView.getWidth() / (mRecyclerView.getAdapter().getItemCount() / mPageCount);
                    view.setLayoutParams(params);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    /**
     * 指示器：pageCount 个不可点的圆点，按钮图为 drawableRes（按选中状态变化），第一页选中
     */
    public void setIndicator(Activity activity, RadioGroup radioGroup, int pageCount, int drawableRes) {
        mIndicator = radioGroup;
        mPageCount = pageCount;
        radioGroup.removeAllViews();
        // 4 dp converted to pixels, e.g. 8 px at density 2.
        int margin = (int) (4 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            RadioButton button = new RadioButton(activity);
            // Generated ids let RadioGroup.check select a dot by id.
            button.setId(View.generateViewId());
            button.setButtonDrawable(drawableRes);
            button.setClickable(false);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            radioGroup.addView(button, params);
        }
        if (pageCount > 0) {
            // Checks the dot of the current page if it fits the new count, otherwise the first
            // dot.
            radioGroup.check(radioGroup.getChildAt(mPageIndex < pageCount ? mPageIndex : 0).getId());
        }
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mListener = listener;
    }

    private void scrollToPage(int index) {
        // The width is taken as at least 1, so the division below is never by zero before layout.
        int width = mRecyclerView.getWidth() > 0 ? mRecyclerView.getWidth() : 1;
        // Without a page count, the last page comes from the scroll range: a range of 3000 at
        // width 1000 gives 2999 / 1000 = 2.
        int last = mPageCount > 0 ? mPageCount - 1 : (mRecyclerView.computeHorizontalScrollRange() - 1) / width;
        index = Math.max(0, Math.min(index, last));
        // Scrolls by the gap between the target page's start and the current offset; e.g. moving
        // to page 1 from offset 300 at width 1000 scrolls by 700.
        mRecyclerView.smoothScrollBy(index * mRecyclerView.getWidth() - mOffsetX, 0);
        if (index != mPageIndex) {
            mPageIndex = index;
            if (mIndicator != null) {
                // The indicator must hold a dot at this index, so its page count has to cover
                // every page that can be reached.
                mIndicator.check(mIndicator.getChildAt(index).getId());
            }
            if (mListener != null) {
                mListener.onPageChange(index);
            }
        }
    }
}
