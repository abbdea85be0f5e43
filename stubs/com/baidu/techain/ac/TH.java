package com.baidu.techain.ac;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK's entry point. No push server can be had here, so no device is
 * registered: getPushUid answers onError; setPushActive and isPushEnabled answer from the push
 * switch it keeps; "ssi" keeps the notification small icon it is given. The other calls (keys,
 * policy consent, debug) change nothing here.
 */
public class TH {
    private static boolean pushActive = true;
    // 0 until "ssi" sets it. Like the SDK's reflective call, a call whose arguments do not match
    // its parameter types reaches no method.
    public static int smallIcon;

    public static void init(Context context, String key, String secretKey, int... plugins) {
    }

    public static void setAgreePolicy(Context context, boolean agree) {
    }

    public static void tinvoke(int plugin, String method, Class<?>[] types, Object... args) {
        if ("ssi".equals(method) && args.length == types.length) {
            smallIcon = (Integer) args[0];
        }
    }

    public static void tinvoke(int plugin, String method, Callback callback) {
        tinvoke(plugin, method, callback, new Class<?>[0]);
    }

    public static void tinvoke(int plugin, String method, Callback callback, Class<?>[] types, Object... args) {
        if ("setPushActive".equals(method)) {
            pushActive = (Boolean) args[0];
            callback.onEnd();
        } else if ("isPushEnabled".equals(method)) {
            callback.onEnd(pushActive);
        } else {
            callback.onError();
        }
    }
}
