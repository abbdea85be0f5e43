/*
 * Reads device details (language, OS release, model, brand) and the installed version of package
 * com.android.vending; language, release and brand go through sanitize, so they are never null and
 * hold no spaces or double quotes.
 */
package com.renrovan.aics.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

public class SystemInfoUtil {

    private static String sGooglePlayVersionName;

    /// return the phone language e.g. zh(Chinese), en(English) ...
    public static String getSystemLanguage() {
        return sanitize(Locale.getDefault().getLanguage());
    }

    // 获取android当前版本号
    public static String getSystemVersion() {
        return sanitize(Build.VERSION.RELEASE);
    }

    // 获取手机型号
    public static String getSystemModel() {
        return com.ypx.imagepicker.utils.CommonUtil.getSystemModel();
    }

    // 获取手机厂商
    public static String getDeviceBrand() {
        return sanitize(Build.BRAND);
    }

    /**
     * The result is cached in a static field; a missing package caches "" so the lookup is not
     * repeated, but a null versionName leaves the cache null and the next call queries again.
     */
    public static String getGooglePlayStoreVersion(Context context) {
        if (sGooglePlayVersionName != null) {
            return sGooglePlayVersionName;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo("com.android.vending", 0);
            sGooglePlayVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sGooglePlayVersionName = "";
        }
        return sGooglePlayVersionName;
    }


    /**
     * Turns each space into an underscore and deletes double quotes, e.g. My Phone "X" becomes
     * My_Phone_X; null becomes "".
     */
    private static String sanitize(String parameters) {
        if (parameters == null) {
            return "";
        }
        parameters = parameters.replaceAll(" ", "_");
        parameters = parameters.replaceAll("\"", "");
        return parameters;
    }

}
