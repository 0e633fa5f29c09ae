/*
 * One menu row, inflated into this LinearLayout. The title comes from the simple_title attribute
 * and the right-hand icon is set later in code.
 */
package com.dorvonix.datacubeper.news.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 一行菜单项：左边标题（simple_title），右边图标（完成状态）
 */
public class SimpleMenuItemView extends LinearLayout {
    private ImageView mImageViewRight;

    public SimpleMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_simple_menu_item, this, true);
        mImageViewRight = (ImageView) findViewById(R.id.image_view_simple_right);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleMenuItemView);
        ((TextView) findViewById(R.id.text_view_simple_title)).setText(typedArray.getString(R.styleable.SimpleMenuItemView_simple_title));
        typedArray.recycle();
    }

    public void setRightIcon(int resId) {
        // Takes a drawable resource id, and each call replaces the previous icon.
        mImageViewRight.setImageResource(resId);
    }
}
