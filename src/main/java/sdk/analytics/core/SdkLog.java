/*
 * Sends messages to android.util.Log under one tag, filtered by a global threshold. Each level
 * method passes its fixed level to shows(), and always() skips the check entirely.
 */
package sdk.analytics.core;

import android.util.Log;

// The platform's log, tagged "TGTS". Levels follow EventTracker's constants: 0 none, 1 error,
// 2 warn, 3 info, 4 debug, 5 verbose. Debug mode prints every level.
public class SdkLog {
    public static final String TAG = "TGTS";
    /**
     * The default of 3 lets error, warn and info through and drops debug and verbose. A level of 0
     * blocks everything except always().
     */
    private static int logLevel = 3;
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static boolean shows(int level) {
        // With logLevel 2, warn (level 2) passes and info (level 3) is dropped. Debug mode lets
        // every level through.
        return debugEnabled || level <= logLevel;
    }

    public static void always(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        if (shows(1)) Log.e(TAG, msg);
    }

    public static void error(String msg, Throwable e) {
        if (shows(1)) Log.e(TAG, msg, e);
    }

    public static void warn(String msg) {
        if (shows(2)) Log.w(TAG, msg);
    }

    public static void info(String msg) {
        if (shows(3)) Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        if (shows(4)) Log.d(TAG, msg);
    }

    public static void verbose(String msg) {
        if (shows(5)) Log.v(TAG, msg);
    }
}
