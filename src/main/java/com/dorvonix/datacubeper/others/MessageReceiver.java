/*
 * Receives callbacks from the Tencent XG push SDK for registration, tags, text messages, and
 * notifications that are shown or clicked. Each callback writes a debug log tagged
 * "MessageReceiver". None of them stores state or starts other work, so acting on a push event
 * means adding code to the matching method.
 */
package com.dorvonix.datacubeper.others;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * The result code errorCode and the register result are not read; only the callback name is logged.
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        Log.d(MessageReceiver.class.getSimpleName(), "onRegisterResult: ");
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.d(MessageReceiver.class.getSimpleName(), "onUnregisterResult: ");
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.d(MessageReceiver.class.getSimpleName(), "onSetTagResult: ");
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.d(MessageReceiver.class.getSimpleName(), "onDeleteTagResult: ");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Log.d(MessageReceiver.class.getSimpleName(), "onTextMessage: ");
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        // String concatenation turns a null result into "null", so this line does not throw before
        // the null check below.
        Log.d(MessageReceiver.class.getSimpleName(), "onNotifactionClickedResult: "+xgPushClickedResult);
        // Returns early when either argument is null, so code added after this guard can rely on
        // both being present.
        if (context == null || xgPushClickedResult == null) {
            return;
        }
        if (xgPushClickedResult.getActionType() == 0) {
        }
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        // Calls toString() directly, so a null result throws NullPointerException here, unlike the
        // concatenation in the click callback.
        Log.d(MessageReceiver.class.getSimpleName(), "onNotifactionShowedResult: "+xgPushShowedResult.toString());
    }
}
