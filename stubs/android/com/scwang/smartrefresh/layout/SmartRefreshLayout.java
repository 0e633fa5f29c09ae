// Replaces com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.0.x), which no
// registry serves: the layout class that activity_trans_record.xml names for show_refresh.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;

/**
 * Holds one scrolling child. When that child is at its end and the user drags further up (or a
 * RecyclerView child scrolls onto its end), it shows "正在加载…" at the bottom and calls
 * onLoadmore once; finishLoadmore hides it and allows the next call.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnLoadmoreListener listener;
    private boolean loading;
    private float downY;
    private TextView footer;
    private final Runnable finish = new Runnable() {
        @Override
        public void run() {
            loading = false;
            footer.setVisibility(GONE);
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(0);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadmore();
                    }
                }
            });
        }
        footer = new TextView(getContext());
        footer.setText("正在加载…");
        footer.setGravity(Gravity.CENTER);
        footer.setBackgroundColor(0xeeffffff);
        footer.setMinHeight((int) (40 * getResources().getDisplayMetrics().density));
        footer.setVisibility(GONE);
        // The footer is drawn over the bottom of the content and covers its last rows; the
        // library's layout slides the content up to make room for its footer.
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && downY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && getChildCount() > 0 && !getChildAt(0).canScrollVertically(1)) {
            loadmore();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadmore() {
        if (!loading && listener != null) {
            loading = true;
            footer.setVisibility(VISIBLE);
            listener.onLoadmore(this);
        }
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return finishLoadmore(0);
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        removeCallbacks(finish);
        postDelayed(finish, delayed);
        return this;
    }
}
