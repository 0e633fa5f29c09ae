// Stand-in for com.tencent.android.tpush.XGPushClickedResult (Tencent XG push SDK). Only what the app
// calls: toString() and getActionType().
package com.tencent.android.tpush;

public class XGPushClickedResult {
    private final String title, content;
    private final int actionType;

    XGPushClickedResult(String title, String content, int actionType) {
        this.title = title;
        this.content = content;
        this.actionType = actionType;
    }

    /** 0 = the notification was opened. */
    public int getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        // Shows only title, content and action type; the library's version lists more, such as the
        // message id.
        return "XGPushClickedResult [title=" + title + ", content=" + content + ", actionType=" + actionType + "]";
    }
}
