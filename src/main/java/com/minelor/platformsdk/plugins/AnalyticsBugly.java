/*
 * Starts Bugly crash reporting in onCreate, using the AppID from getInfo(), the base channel, the
 * package name and the version name as the user strategy.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import sdk.analytics.core.AnalyticsTracker;
import sdk.analytics.core.DeviceInfo2;

public class AnalyticsBugly extends AnalyticsTracker {
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        String buglyAppID = getInfo().optString("AppID");
        String channel = getChannel();
        String packageName = activity.getPackageName();
        String appVersion = DeviceInfo2.getVersionName();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(activity.getApplicationContext());
        strategy.setAppChannel(channel);
        strategy.setAppVersion(appVersion);
        strategy.setAppPackageName(packageName);
        BuglyLog.setCache(15360);
        // Passes _debugMode as it stands when onCreate runs; the log cache size is set before this
        // call.
        CrashReport.initCrashReport(activity.getApplicationContext(), buglyAppID, _debugMode, strategy);
    }
}
