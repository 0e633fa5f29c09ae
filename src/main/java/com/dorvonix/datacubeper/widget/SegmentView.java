/*
 * Builds two tab-like segments in code rather than from a layout, each one a padded, centred
 * TextView. Exactly one segment stays selected because every change restyles all of them. A click
 * restyles through setSelectIndex first and then calls the listener, if one is set, with the
 * clicked index and this view. The initial selection of index 0 in the constructor never notifies.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 两段的切换按钮：今日操作 / 智能规划。点击一段时选中它并通知监听者
 */
public class SegmentView extends LinearLayout {

    /**
     * Indexed by position: index 0 is the first title, and these indices are what the listener
     * receives.
     */
    private TextView[] segments;
    private OnSelectChangeListener onSelectChangeListener;

    public interface OnSelectChangeListener {
        void onChange(int index, SegmentView segmentView);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] titles = {R.string.segment_today, R.string.segment_design};
        segments = new TextView[titles.length];
        // 6 dp converted to pixels. At density 2.0, for example, this is 12 px, giving 12 px
        // vertical and 24 px horizontal padding.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            // Copied into a final local so that each click listener captures its own index.
            final int index = i;
            TextView textView = new TextView(context);
            textView.setText(titles[i]);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding * 2, padding, padding * 2, padding);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectIndex(index);
                    if (onSelectChangeListener != null) {
                        onSelectChangeListener.onChange(index, SegmentView.this);
                    }
                }
            });
            segments[i] = textView;
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        setSelectIndex(0);
    }

    /**
     * Selection, background and text colour are set together for every segment. An index outside
     * 0..1 would leave every segment unselected.
     */
    private void setSelectIndex(int index) {
        for (int i = 0; i < segments.length; i++) {
            boolean selected = i == index;
            segments[i].setSelected(selected);
            segments[i].setBackgroundResource(selected ? R.drawable.segment_selected : R.drawable.segment_normal);
            segments[i].setTextColor(getResources().getColor(selected ? R.color.colorPrimary : R.color.planning_white));
        }
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener;
    }
}
