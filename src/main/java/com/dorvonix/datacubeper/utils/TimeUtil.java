/*
 * Formats and splits millisecond timestamps using the device's default locale and time zone.
 */
package com.dorvonix.datacubeper.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Time helpers. Every time value here is in milliseconds.
 */
public class TimeUtil {

    //按格式输出时间
    public static String format(String pattern, long millis) {
        // A new SimpleDateFormat per call, as instances are not thread-safe to share.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(millis));
    }

    //取出时间中的某个字段，如 Calendar.DAY_OF_MONTH
    public static int getSign(int calendarField, Long millis) {
        Calendar calendar = Calendar.getInstance();
        // A null millis throws NullPointerException when unboxed.
        calendar.setTimeInMillis(millis);
        return calendar.get(calendarField);
    }
}
