/*
 * One read-only row, inflated into this LinearLayout. The title comes from the simple_title
 * attribute and the content text is set in code.
 */
package com.dorvonix.datacubeper.news.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 一行只读项：左边标题（simple_title），右边文字
 */
public class SimpleTextView extends LinearLayout {
    private TextView mTextViewContent;

    public SimpleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_simple_text, this, true);
        mTextViewContent = (TextView) findViewById(R.id.text_view_simple_content);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleTextView);
        ((TextView) findViewById(R.id.text_view_simple_title)).setText(typedArray.getString(R.styleable.SimpleTextView_simple_title));
        typedArray.recycle();
    }

    public void setText(String text) {
        mTextViewContent.setText(text);
    }

    /**
     * Gives callers the content TextView itself, for changes that setText does not cover.
     */
    public TextView getTextView() {
        return mTextViewContent;
    }
}
