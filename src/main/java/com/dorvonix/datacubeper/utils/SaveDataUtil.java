/*
 * Reads and writes booleans, strings and longs in one private SharedPreferences file, using the
 * context from BaseApplication so callers need no Context of their own. Writers commit with
 * apply(), so a getter in the same process sees the new value at once while the disk write happens
 * in the background. Each getter returns a fixed default when the key is absent.
 */
package com.dorvonix.datacubeper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvonix.datacubeper.app.BaseApplication;

public class SaveDataUtil {

    public static final String collect_open_status = "collect_open_status";

    public static boolean gainStateWithKey(String key){
        SharedPreferences gain = BaseApplication.getContext().getSharedPreferences(share_file,Context.MODE_PRIVATE);
        // A key that was never saved reads as false.
        return gain.getBoolean(key,false);
    }

    public static final String share_id_time = "time";
    /**
     * Every method uses this one file name, so changing it leaves previously stored values
     * unreachable.
     */
    private static final String share_file = "data";
    public static final String share_username = "username";
    public static final String share_password = "password";

    public static final String share_ges_password = "ges";


    public static final String share_num_time = "number";

    public static final String share_lock = "lock";

    public static void saveLong(String key,long time){
        SharedPreferences.Editor time_editor = BaseApplication.getContext().getSharedPreferences(share_file,Context.MODE_PRIVATE).edit();
        time_editor.putLong(key,time);
        time_editor.apply();
    }

    /**
     * Both strings go through a single editor and one apply(), so they are stored together.
     */
    public static void saveUserLoginMessage(String username, String password){
        SharedPreferences.Editor loginEditor = BaseApplication.getContext().getSharedPreferences(share_file,Context.MODE_PRIVATE).edit();
        loginEditor.putString(share_username,username);
        loginEditor.putString(share_password,password);
        loginEditor.apply();
    }

    public static void saveState(String key ,boolean state){
        SharedPreferences.Editor editor = BaseApplication.getContext().getSharedPreferences(share_file,Context.MODE_PRIVATE).edit();
        editor.putBoolean(key,state);
        editor.apply();
    }

    public static void  saveMess(String key,String mess){
        SharedPreferences.Editor editor = BaseApplication.getContext().getSharedPreferences(share_file,Context.MODE_PRIVATE).edit();
        editor.putString(key,mess);
        editor.apply();
    }

    public static String gainStringDataWithKey(String key){
        SharedPreferences gain = BaseApplication.getContext().getSharedPreferences(share_file,Context.MODE_PRIVATE);
        // The default is "", so a missing key cannot be told apart from a stored empty string.
        return gain.getString(key,"");
    }

    public static long gainLongWithKey(String key){
        SharedPreferences gain = BaseApplication.getContext().getSharedPreferences(share_file,Context.MODE_PRIVATE);
        // The default is 0, so a missing key reads the same as a stored zero.
        return gain.getLong(key,0);
    }
}
