/*
 * A horizontal row that pairs a title label with an editable field, configured from XML attributes
 * for title, hint and input type. mess returns the trimmed entry, and isFill tests that same
 * trimmed value.
 */
package com.dorvonix.datacubeper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 一行输入：左边标题（input2_title），右边输入框（android:hint、android:inputType）
 */
public class Input2View extends LinearLayout {
    private TextView titleText;
    private EditText messEdit;

    public Input2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.input2_view, this, true);
        titleText = findViewById(R.id.input2_title);
        messEdit = findViewById(R.id.input2_mess);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Input2View);
        // Unlike FillTextView, the title and hint are set even when the attribute is absent, so a
        // missing attribute clears whatever text or hint the layout had.
        titleText.setText(typedArray.getString(R.styleable.Input2View_input2_title));
        messEdit.setHint(typedArray.getString(R.styleable.Input2View_android_hint));
        // -1 means no inputType attribute was given, and in that case the layout's own input type
        // is kept.
        int inputType = typedArray.getInt(R.styleable.Input2View_android_inputType, -1);
        if (inputType != -1) {
            messEdit.setInputType(inputType);
        }
        typedArray.recycle();
    }

    //去掉首尾空格后是否有内容
    public boolean isFill() {
        return !TextUtils.isEmpty(mess());
    }

    /**
     * For example, " 12 " gives "12", and an entry of only spaces gives "", which isFill reports
     * as not filled.
     */
    public String mess() {
        return messEdit.getText().toString().trim();
    }

    public void setMess(String mess) {
        messEdit.setText(mess);
    }
}
