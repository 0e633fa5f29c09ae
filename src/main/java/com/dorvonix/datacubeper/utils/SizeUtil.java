/*
 * Scales design sizes to the current screen width and sizes dialog windows as a fraction of the
 * display.
 */
package com.dorvonix.datacubeper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.dorvonix.datacubeper.app.BaseApplication;

/**
 * Screen sizes and sizes scaled from the design width.
 */
public class SizeUtil {

    public static DisplayMetrics screenSize() {
        return BaseApplication.getContext().getResources().getDisplayMetrics();
    }

    //设计稿宽 designWidth 上的尺寸 size 换算成屏幕像素
    public static int transRatio(float size, float designWidth) {
        // With size 100 on a 750-wide design and a 1080 px screen, 100 / 750 * 1080 gives 144.
        return Math.round(size / designWidth * screenSize().widthPixels);
    }

    //对话框宽高占屏幕的比例，比例为 0 时按内容包裹
    public static void setDialogAttribute(Activity activity, Dialog dialog, double widthRatio, double heightRatio) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Metrics come from the activity's display, while transRatio uses the application
        // resources.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A ratio of 0.8 on a 1080 px display gives 864; zero or negative ratios fall back to
        // WRAP_CONTENT.
        params.width = widthRatio > 0 ? (int) (metrics.widthPixels * widthRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = heightRatio > 0 ? (int) (metrics.heightPixels * heightRatio) : WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
