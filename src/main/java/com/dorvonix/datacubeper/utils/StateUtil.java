/*
 * Static device checks and window tweaks; the network check uses the application context, the
 * others need the caller's Activity.
 */
package com.dorvonix.datacubeper.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.dorvonix.datacubeper.app.BaseApplication;

/**
 * Device state: network, external storage, soft keyboard and status bar.
 */
public class StateUtil {

    //是否有可用网络
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            // No connectivity service is treated as no network.
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }

    //结束所有输入：收起软键盘，输入框失去焦点
    public static void endAllEdit(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view the decor view still supplies a window token for hiding the
        // keyboard.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (focus != null) {
            // Hiding the keyboard alone leaves the field focused; clearing focus ends the edit
            // too.
            focus.clearFocus();
        }
    }

    public static boolean isExternalStorageWritable() {
        // Writable only when fully mounted; a read-only mount fails this check but passes
        // isExternalStorageReadable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    //状态栏颜色（5.0 以上）
    public static void transStatusColor(Activity activity, int color) {
        // Older versions are left unchanged, since setStatusBarColor exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The translucent status flag is cleared and system bar drawing enabled; without both
            // the color is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
