// Stand-in for com.tencent.android.tpush.XGPushBaseReceiver (Tencent XG push SDK), which no registry
// serves. Only what the app calls (others/MessageReceiver).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns push broadcasts into the seven callbacks. Declare the subclass with
 * {@code <receiver android:name=".others.MessageReceiver" android:exported="false"><intent-filter>
 * <action android:name="com.tencent.android.tpush.action.PUSH_MESSAGE" /></intent-filter></receiver>}.
 * Intent: action {@link #ACTION}; int extra {@link #EXTRA_TYPE} picks the callback (TYPE_*);
 * int {@link #EXTRA_CODE} is the result code of the register/unregister/tag callbacks; string
 * extras {@link #EXTRA_TAG}, {@link #EXTRA_TITLE}, {@link #EXTRA_CONTENT} and int
 * {@link #EXTRA_ACTION_TYPE} fill the callbacks' arguments.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String EXTRA_TYPE = "type", EXTRA_CODE = "code",
            EXTRA_TAG = "tag", EXTRA_TITLE = "title", EXTRA_CONTENT = "content",
            EXTRA_ACTION_TYPE = "action_type";
    public static final int TYPE_REGISTER = 1, TYPE_UNREGISTER = 2, TYPE_SET_TAG = 3,
            TYPE_DELETE_TAG = 4, TYPE_TEXT_MESSAGE = 5, TYPE_CLICKED = 6, TYPE_SHOWED = 7;

    @Override
    public void onReceive(Context context, Intent intent) {
        int code = intent.getIntExtra(EXTRA_CODE, 0);
        String title = intent.getStringExtra(EXTRA_TITLE), content = intent.getStringExtra(EXTRA_CONTENT);
        switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
            case TYPE_REGISTER:
                // The result is empty here; the library's XGPushRegisterResult carries the token
                // and account data.
                onRegisterResult(context, code, new XGPushRegisterResult());
                break;
            case TYPE_UNREGISTER:
                onUnregisterResult(context, code);
                break;
            case TYPE_SET_TAG:
                onSetTagResult(context, code, intent.getStringExtra(EXTRA_TAG));
                break;
            case TYPE_DELETE_TAG:
                onDeleteTagResult(context, code, intent.getStringExtra(EXTRA_TAG));
                break;
            case TYPE_TEXT_MESSAGE:
                // The message is empty here; the library's XGPushTextMessage carries title,
                // content and custom content.
                onTextMessage(context, new XGPushTextMessage());
                break;
            case TYPE_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(title, content,
                        intent.getIntExtra(EXTRA_ACTION_TYPE, 0)));
                break;
            case TYPE_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult(title, content));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
