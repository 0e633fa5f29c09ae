/*
 * Application subclass that keeps the application context and the logged-in user's values in
 * static fields, so any class can read them without a Context. The context is set in onCreate, so
 * getContext and getVersion only work after the application has been created. The user fields stay
 * null until a setter is called, and they live only as long as the process.
 */
package com.dorvonix.datacubeper.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用入口，保存登录后的用户信息
 */
public class BaseApplication extends Application {

    private static Context context;
    /**
     * 登录后服务器给的用户id和密钥，认证请求都要带上
     */
    private static String user_id;
    private static String key;
    private static String user_mobile;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getUser_id() {
        return user_id;
    }

    public static void setUser_id(String user_id) {
        BaseApplication.user_id = user_id;
    }

    public static String getKey() {
        return key;
    }

    public static void setKey(String key) {
        BaseApplication.key = key;
    }

    public static void setUser_mobile(String user_mobile) {
        BaseApplication.user_mobile = user_mobile;
    }

    /**
     * 版本号，即清单里的 versionName
     */
    public static String getVersion() {
        try {
            // Flags 0 asks for the basic package info, which already includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
