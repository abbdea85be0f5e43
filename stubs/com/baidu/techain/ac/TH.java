package com.baidu.techain.ac;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Baidu push SDK's entry point. It keeps what it is given (keys, policy consent,
 * debug and push switches). No push server can be had here, so no device is registered:
 * getPushUid answers onError; setPushActive and isPushEnabled answer from the kept switch.
 */
public class TH {
    private static final String TAG = "TH";
    public static String appKey;
    public static boolean agreePolicy;
    public static boolean pushActive = true;

    public static void init(Context context, String key, String secretKey, int... plugins) {
        appKey = key;
    }

    public static void setAgreePolicy(Context context, boolean agree) {
        agreePolicy = agree;
    }

    public static void tinvoke(int plugin, String method, Class<?>[] types, Object... args) {
        Log.i(TAG, "tinvoke " + plugin + " " + method + " with " + args.length + " of " + types.length + " arguments");
    }

    public static void tinvoke(int plugin, String method, Callback callback) {
        tinvoke(plugin, method, callback, new Class<?>[0]);
    }

    public static void tinvoke(int plugin, String method, Callback callback, Class<?>[] types, Object... args) {
        if ("setPushActive".equals(method) && args.length == 1) {
            pushActive = (Boolean) args[0];
            callback.onEnd();
        } else if ("isPushEnabled".equals(method)) {
            callback.onEnd(pushActive);
        } else {
            callback.onError();
        }
    }
}
