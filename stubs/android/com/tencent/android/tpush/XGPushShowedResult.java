// Stand-in for com.tencent.android.tpush.XGPushShowedResult (Tencent XG push SDK). Only what the app
// calls: toString().
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String title, content;

    XGPushShowedResult(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult [title=" + title + ", content=" + content + "]";
    }
}
