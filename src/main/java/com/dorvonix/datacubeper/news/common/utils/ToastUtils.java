/*
 * Shows a message as a short toast through the given context, with no state kept between calls.
 */
package com.dorvonix.datacubeper.news.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast shown from any screen.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
