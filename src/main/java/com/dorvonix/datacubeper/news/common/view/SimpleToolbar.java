/*
 * Inflates a toolbar with a title, left and right text buttons and a count badge. The button texts
 * come from XML attributes, while the title, click listeners and badge count are set in code. The
 * listener setters return this so they can be chained.
 */
package com.dorvonix.datacubeper.news.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 标题栏：左按钮、居中标题、右按钮，右按钮上可显示未读数
 */
public class SimpleToolbar extends RelativeLayout {

    private TextView mTextViewTitle;
    private TextView mTextViewLeft;
    private TextView mTextViewRight;
    private TextView mTextViewAngle;

    public SimpleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_simple_toolbar, this, true);
        mTextViewTitle = (TextView) findViewById(R.id.simple_toolbar_title);
        mTextViewLeft = (TextView) findViewById(R.id.simple_toolbar_left);
        mTextViewRight = (TextView) findViewById(R.id.simple_toolbar_right);
        // The badge view sits separately from the right button, so its visibility can change
        // without touching the button text.
        mTextViewAngle = (TextView) findViewById(R.id.simple_toolbar_angle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SimpleToolbar);
        // The button labels are read once at construction, and there are no setters to change them
        // later.
        mTextViewLeft.setText(array.getString(R.styleable.SimpleToolbar_planning_left_text));
        mTextViewRight.setText(array.getString(R.styleable.SimpleToolbar_planning_right_text));
        array.recycle();
    }

    public void setTitleName(String title) {
        mTextViewTitle.setText(title);
    }

    public SimpleToolbar setLeftIconClickListener(View.OnClickListener listener) {
        // The left and right setters return the toolbar, so calls can be chained, e.g.
        // setLeftIconClickListener(a).setRightIconClickListener(b).
        mTextViewLeft.setOnClickListener(listener);
        return this;
    }

    public SimpleToolbar setRightIconClickListener(View.OnClickListener listener) {
        mTextViewRight.setOnClickListener(listener);
        return this;
    }

    /**
     * 右按钮上的未读数，0 时不显示
     */
    public void setAngle(int num) {
        // The text is set even when the badge is hidden. Any num of 0 or below hides it, e.g. -1
        // gives GONE.
        mTextViewAngle.setText(String.valueOf(num));
        mTextViewAngle.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    }
}
