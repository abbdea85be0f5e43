/*
 * Static wrappers over android.util.Log, one per log priority, that pass the tag through and turn
 * the message into text with String.valueOf.
 */
package com.minelor.engine.utils.system;

import android.util.Log;

/** Log front of the engine's Java side; a null message is logged as "null". */
public class DebugUtil {
    public static void LogVerbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void LogDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void LogInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void LogErr(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void LogException(String tag, Throwable e) {
        // The throwable's toString becomes the message, and passing the throwable itself as well
        // makes Log.e append its stack trace.
        Log.e(tag, String.valueOf(e), e);
    }
}
