// Stand-in for com.tencent.android.tpush.XGIOperateCallback (Tencent XG push SDK), which no registry
// serves. Only what the app calls.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    /** For registerPush, data is the device token (a String). */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
