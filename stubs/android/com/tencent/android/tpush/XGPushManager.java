// Stand-in for com.tencent.android.tpush.XGPushManager (Tencent XG push SDK), which no registry
// serves; no push server is contacted. Only what the app calls.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
    /**
     * Answers, on the main thread, onSuccess(token, 0) with this device's token: a random UUID made
     * on first use and kept in SharedPreferences "xg_push_stand_in". It also broadcasts the
     * register result to the app's XGPushBaseReceiver (see XGPushBaseReceiver.ACTION).
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        if (XGPushConfig.debug) {
            Log.d("XGPushManager", "registerPush token " + token);
        }
        final String deviceToken = token;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // onSuccess always gets flag 0 and onFail is never called, whereas the library
                // calls onFail when registration fails.
                callback.onSuccess(deviceToken, 0);
                app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).setPackage(app.getPackageName())
                        .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                        .putExtra(XGPushBaseReceiver.EXTRA_CODE, 0));
            }
        });
    }
}
