/*
 * A callback pair that a dialog calls with itself when it is confirmed or cancelled.
 */
package com.dorvonix.datacubeper.widget;

import android.app.Dialog;

/**
 * 对话框的确定与取消
 */
public interface DialogDealInterface {

    void sure(Dialog dialog);

    void cancel(Dialog dialog);
}
