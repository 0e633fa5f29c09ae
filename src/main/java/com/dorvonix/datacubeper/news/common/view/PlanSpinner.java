/*
 * A TextView that shows the current option and opens a drop-down list of options under itself when
 * tapped. A tap first notifies the spinner-click listener, then builds a new popup over the
 * current list. Picking a row closes the popup, shows that text and reports the position and text.
 * updatePopupWindow keeps an open popup attached to the view while the view moves.
 */
package com.dorvonix.datacubeper.news.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选下拉框：显示当前选项，点击后在下方弹出选项列表，选中后回调
 */
public class PlanSpinner extends TextView {

    /**
     * Starts empty rather than null, so a tap before setList opens an empty popup instead of
     * failing.
     */
    private List<String> mList = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private OnSpinnerClickListener mOnSpinnerClickListener;
    private OnItemSelectListener mOnItemSelectListener;

    public interface OnSpinnerClickListener {
        void onSpinnerClick();
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position, String text);
    }

    public PlanSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSpinnerClickListener != null) {
                    mOnSpinnerClickListener.onSpinnerClick();
                }
                showPopupWindow();
            }
        });
    }

    /**
     * 选项列表，先显示第一项
     */
    public void setList(List<String> list) {
        mList = list;
        // An empty list clears the text. Otherwise the first option is shown, without calling the
        // item listener.
        setText(list.isEmpty() ? "" : list.get(0));
    }

    public void setOnSpinnerClickListener(OnSpinnerClickListener listener) {
        mOnSpinnerClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mOnItemSelectListener = listener;
    }

    private void showPopupWindow() {
        // A new ListView and PopupWindow are built on every tap, so each popup reflects the list
        // as it is at that moment.
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindow.dismiss();
                setText(mList.get(position));
                if (mOnItemSelectListener != null) {
                    mOnItemSelectListener.onItemSelect(PlanSpinner.this, position, mList.get(position));
                }
            }
        });
        // The popup takes the spinner's current width and is focusable. The background drawable
        // and outside-touchable flag let a touch outside the popup close it.
        mPopupWindow = new PopupWindow(listView, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAsDropDown(this);
    }

    /**
     * 标题栏滚动时让弹出的列表跟着本控件
     */
    public void updatePopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            // Moves the open popup back under this view at its current width. Does nothing when no
            // popup is showing.
            mPopupWindow.update(this, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
