package com.renrovan.aics.utils;

import android.util.Log;

/** Logs a caught error with its stack trace. */
public class ErrorUtils {
    private static final String TAG = "ErrorUtils";

    public static void printExceptionInfo(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
