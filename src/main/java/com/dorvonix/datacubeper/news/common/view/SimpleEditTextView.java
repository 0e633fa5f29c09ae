/*
 * One input row, built by inflating a layout into this LinearLayout. The title text, hint and
 * input type come from the XML attributes. The remaining methods read, write and enable the inner
 * EditText.
 */
package com.dorvonix.datacubeper.news.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 一行输入项：左边标题（simple_title），右边输入框（android:hint、android:inputType）
 */
public class SimpleEditTextView extends LinearLayout {
    private TextView mTextViewTitle;
    private EditText mEditTextInput;

    public SimpleEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_simple_edit_text, this, true);
        mTextViewTitle = (TextView) findViewById(R.id.text_view_simple_title);
        mEditTextInput = (EditText) findViewById(R.id.edit_text_simple_input);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleEditTextView);
        mTextViewTitle.setText(typedArray.getString(R.styleable.SimpleEditTextView_simple_title));
        mEditTextInput.setHint(typedArray.getString(R.styleable.SimpleEditTextView_android_hint));
        // When inputType is missing from the XML, the field falls back to plain text input.
        mEditTextInput.setInputType(typedArray.getInt(R.styleable.SimpleEditTextView_android_inputType, InputType.TYPE_CLASS_TEXT));
        // Recycled only after every attribute has been read, because a recycled TypedArray can no
        // longer be used.
        typedArray.recycle();
    }

    public void setText(String text) {
        mEditTextInput.setText(text);
    }

    public String getText() {
        // Returns the current contents as a String, which is empty when nothing has been typed.
        return mEditTextInput.getText().toString();
    }

    public EditText getEditTextInput() {
        return mEditTextInput;
    }

    /**
     * 不可编辑时输入框也一起关掉
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A parent's enabled state does not pass down to its children, so the inner EditText is
        // switched as well.
        mEditTextInput.setEnabled(enabled);
    }
}
