/*
 * Singleton wrapper that starts Bugly crash reporting with a user id and then posts game-side log
 * entries as custom exceptions.
 */
package com.minelor.framework.bugly;

import android.app.Activity;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyUtils
{
    private static final String TAG = "BuglyUtils";
    private static BuglyUtils mBuglyUtils;
    /**
     * Set by Init and shared by all calls; it only gates local logcat output.
     */
    private static boolean mDebug = false;

    public static BuglyUtils GetInstance() {
        if(null == mBuglyUtils){
            mBuglyUtils = new BuglyUtils();
        }
        return mBuglyUtils;
    }

    public void Init(Activity activity, String userid, boolean debug)
    {
        mDebug = debug;
        if(debug) Log.i(TAG, "Init " + userid);
        // The debug flag is passed to Bugly as well as stored, so the SDK's own debug mode follows
        // it.
        CrashReport.initCrashReport(activity, "YOUR_BUGLY_APP_ID", debug);
        CrashReport.setUserId(userid);
    }

    public void Log(String info, String stack){
        if(mDebug)Log.i(TAG, "Log " + info);
        // The report is posted whether or not debug is on, labeled "C#Log" with the given message
        // and stack text.
        CrashReport.postException(4, "C#Log", info, stack, null);
    }
}
