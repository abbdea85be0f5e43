// Stand-in for Bugly's CrashReport: keeps the app id and strategy in public fields a run can print,
// and uploads nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.Map;

public class CrashReport {
    public static String appId;
    public static boolean debug;
    public static UserStrategy strategy;

    public static class UserStrategy {
        public String appChannel;
        public String appVersion;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public void setAppVersion(String version) {
            appVersion = version;
        }

        public void setAppPackageName(String packageName) {
        }
    }

    public static void initCrashReport(Context context, String id, boolean isDebug) {
        initCrashReport(context, id, isDebug, null);
    }

    public static void initCrashReport(Context context, String id, boolean isDebug, UserStrategy userStrategy) {
        appId = id;
        debug = isDebug;
        strategy = userStrategy;
    }

    /**
     * The id is dropped here, whereas Bugly attaches it to the crash reports it uploads.
     */
    public static void setUserId(String id) {
    }

    public static void postException(int category, String name, String message, String stack, Map<String, String> extra) {
    }
}
