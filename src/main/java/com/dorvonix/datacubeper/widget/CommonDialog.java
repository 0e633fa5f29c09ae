/*
 * Shows a message with a single button in a title-less DialogFragment. Message, button text,
 * listener and cancelability are set through setters before showing, since onCreateView reads the
 * fields only once.
 */
package com.dorvonix.datacubeper.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonix.datacubeper.R;

/**
 * 提示对话框：一段文字和一个按钮；按钮关闭对话框，再回调 OnOKListener（设置了的话）
 */
public class CommonDialog extends DialogFragment {

    public interface OnOKListener {
        void onOK();
    }

    private String mMessage;
    /**
     * Default button label when setOKText is not called.
     */
    private String mOKText = "确定";
    private OnOKListener mListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is created, so the title-less style takes effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_dialog, container, false);
        ((TextView) view.findViewById(R.id.text_view_message)).setText(mMessage);
        TextView ok = (TextView) view.findViewById(R.id.show_sure);
        // The label is applied at view creation; a later setOKText does not change a dialog
        // already shown.
        ok.setText(mOKText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs after it is gone; without a
                // listener the button only closes it.
                dismiss();
                if (mListener != null) {
                    mListener.onOK();
                }
            }
        });
        return view;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setOKText(String text) {
        mOKText = text;
    }

    public void setOnOKListener(OnOKListener listener) {
        mListener = listener;
    }

    //false 时返回键和点外面都关不掉，只能点按钮
    public void setCanCancel(boolean canCancel) {
        setCancelable(canCancel);
    }
}
