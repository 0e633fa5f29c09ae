// Stand-in for com.tencent.android.tpush.XGPushConfig (Tencent XG push SDK), which no registry
// serves; the push service is not rebuilt. Only what the app calls.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    /** With debug on, XGPushManager logs what it does. */
    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }
}
