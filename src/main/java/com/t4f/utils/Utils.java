/*
 * Helpers for detecting the main thread, closing resources quietly, and delivering finish
 * callbacks. The TryInUiThread variants, when given an activity and called off the UI thread, post
 * themselves through runOnUiThread; the posted call then finds itself on the UI thread and takes
 * the direct notify path.
 */
package com.t4f.utils;

import android.app.Activity;
import android.os.Looper;

import com.t4f.debug.Debug;
import com.t4f.sdk.core.OnFinish;
import com.t4f.sdk.core.OnSDKFinish;

import java.io.Closeable;

public class Utils {

    public static boolean isUiThread() {
        Looper uiThreadLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();
        // True only when the calling thread has a looper and it is the main looper; a background
        // thread without a looper gives false.
        return (uiThreadLooper != null && myLooper != null && uiThreadLooper == myLooper);
    }

    /**
     * A null array or null entries are skipped, and a failing close is logged and swallowed so the
     * remaining resources still get closed.
     */
    public static void closeSafe(Closeable... ioReaders) {
        if (ioReaders == null) return;
        for (Closeable ioReader : ioReaders) {
            if (ioReader != null) {
                try {
                    ioReader.close();
                } catch (Exception e) {
                    Debug.D("Exception close safe.e=" + e);
                }
            }
        }
    }

    /**
     * Returns false only for a null listener. True can mean the callback was posted but has not
     * run yet. With a null activity off the UI thread, the callback runs on the current thread.
     */
    public static <T> boolean notifyFinishTryInUiThread(final Activity activity, final int code, final String msg, final T data, final OnFinish<T> finishListener) {
        if (finishListener != null) {
            if (activity != null && !isUiThread()) {
                activity.runOnUiThread(() -> notifyFinishTryInUiThread(activity, code, msg, data, finishListener));
                return true;
            } else {
                return notifyFinish(code, msg, data, finishListener);
            }
        } else return false;
    }

    public static <T> boolean notifyFinish(int code, String msg, T data, OnFinish<T> finishListener) {
        if (finishListener != null) {
            finishListener.onFinish(code, msg, data);
            return true;
        } else return false;
    }

    public static boolean notifySdkFinishTryInUiThread(final Activity activity, final int code, final String msg, final String data, final OnSDKFinish finishListener) {
        if (finishListener != null) {
            if (activity != null && !isUiThread()) {
                activity.runOnUiThread(() -> notifySdkFinishTryInUiThread(activity, code, msg, data, finishListener));
                return true;
            } else {
                return notifySdkFinish(code, msg, data, finishListener);
            }
        } else return false;
    }

    public static boolean notifySdkFinish(int code, String msg, String data, OnSDKFinish finishListener) {
        if (finishListener != null) {
            // Null msg or data are replaced with "" so the listener never receives null strings.
            finishListener.onSdkFinish(code,msg == null ? "" : msg,data == null ? "":data);
            return true;
        } else return false;
    }
}
