/*
 * Forwards a user id and free-text log lines to Firebase Crashlytics through one lazily created
 * shared instance, and echoes each call to logcat when debug is on.
 */
package com.minelor.framework.firebase;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashlyticsUtils {

    /**
     * Static, so the flag set by Init applies to every later Log call; until Init runs it stays
     * false.
     */
    private static boolean mDebug = false;

    private static final String TAG = "FirebaseCrashUtils";

    private static FirebaseCrashlyticsUtils mFirebaseCrashlyticsUtils = null;

    public static FirebaseCrashlyticsUtils GetInstance(){
        if(null == mFirebaseCrashlyticsUtils){
            mFirebaseCrashlyticsUtils = new FirebaseCrashlyticsUtils();
        }
        return mFirebaseCrashlyticsUtils;
    }

    public void Init(String userId, boolean debug){
        mDebug = debug;
        if(mDebug){ Log.i(TAG, "Init " + userId); }
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    public void Log(String info) {
        if(mDebug){ Log.i(TAG, "Log " + info); }
        FirebaseCrashlytics.getInstance().log(info);
    }

}
