/*
 * A compound row that inflates a title and a display-only message into itself and reads an
 * optional title and hint from XML attributes. Callers put the chosen value in with setMess and
 * test it with isFill.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 标题 + 只显示的内容（由点击后的选择填写），与 FillEditView 同一种行
 */
public class FillTextView extends CoordinatorLayout {
    private TextView titleText;
    private TextView messText;

    public FillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.fill_text_view, this, true);

        titleText = findViewById(R.id.show_title);
        messText = findViewById(R.id.show_mess);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FillTextView);
        String titleString = typedArray.getString(R.styleable.FillTextView_fill_text_title);
        // An attribute left out of the XML reads as null, so the layout's own title text and hint
        // stay in place.
        if (titleString != null) {
            titleText.setText(titleString);
        }
        String hintString = typedArray.getString(R.styleable.FillTextView_fill_text_hint);
        if (hintString != null) {
            messText.setHint(hintString);
        }
        // The TypedArray is pooled and must be recycled once its values are read.
        typedArray.recycle();
    }

    public TextView getMessText() {
        return messText;
    }

    public void setMess(String mess) {
        messText.setText(mess);
    }

    /**
     * The text is not trimmed here, so whitespace-only content counts as filled; Input2View.isFill
     * trims first.
     */
    public boolean isFill() {
        return !TextUtils.isEmpty(messText.getText());
    }
}
