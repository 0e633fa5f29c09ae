/*
 * Shows a confirm dialog with a message and two buttons, and passes the choice to a single
 * OnDialogClickListener. Text given through setMessage or setButtonText is stored in fields and
 * copied into the views when onCreateView builds them, or written straight to the views if they
 * already exist, so the setters work before or after showing. A button click dismisses the dialog,
 * then calls onOk or onCancel by view id.
 */
package com.dorvonix.datacubeper.news.common.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

public class CommonDialog extends DialogFragment implements View.OnClickListener {

    private String mMessage, mOk, mCancel;
    private TextView mTextViewMessage, mTextViewOk, mTextViewCancel;


    public interface OnDialogClickListener {
        void onCancel();

        void onOk();
    }

    private CommonDialog.OnDialogClickListener mListener;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog window is created, or it has no effect. It
        // removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background leaves only the layout's own drawing visible, and
        // touches outside the dialog do not close it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.layout_new_common_dialog, container, false);
        mTextViewMessage = view.findViewById(R.id.text_view_message);
        mTextViewOk = view.findViewById(R.id.show_sure);
        mTextViewCancel = view.findViewById(R.id.show_cancel);
        mTextViewOk.setOnClickListener(this);
        mTextViewCancel.setOnClickListener(this);
        mTextViewMessage.setText(mMessage);
        mTextViewOk.setText(mOk);
        mTextViewCancel.setText(mCancel);
        return view;
    }

    public void setMessage(String message) {
        this.mMessage = message;

        if (mTextViewMessage != null) {
            mTextViewMessage.setText(message);
        }
    }


    public void setButtonText(String strOk, String strCancel) {
        this.mOk = strOk;
        this.mCancel = strCancel;

        // Before onCreateView has run, both views are null, so only the stored fields change here
        // and onCreateView applies them later.
        if (mTextViewOk != null && mTextViewCancel != null) {
            mTextViewOk.setText(strOk);
            mTextViewCancel.setText(strCancel);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Only one listener is kept, and it serves both buttons, so a later call replaces the earlier
     * one.
     */
    public void setOnOkClickListener(OnDialogClickListener clickListener) {
        this.mListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed even when no listener is set, so a click always closes it, and
        // the callback runs after the dismissal has been requested.
        dismiss();
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.show_cancel:
                    mListener.onCancel();
                    break;
                case R.id.show_sure:
                    mListener.onOk();
                    break;
                default:
                    break;
            }
        }
    }
}
