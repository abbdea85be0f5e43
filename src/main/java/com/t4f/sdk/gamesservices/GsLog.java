package com.t4f.sdk.gamesservices;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Internal logging helper for the sdk-gamesservices module.
 * <p>
 * Delegates to {@code com.t4f.debug.Debug.D(String, String)} when that class
 * is available on the classpath, looked up by reflection. Otherwise falls back
 * to plain {@code android.util.Log.d}.
 */
final class GsLog {

    private static final String MODULE_PREFIX = "[GamesServices]";

    private static Method sDebugMethod;
    private static volatile boolean sResolved;

    private GsLog() {
    }

    /**
     * Double-checked lock, so the reflection lookup runs only once. sResolved is volatile and
     * written after sDebugMethod, so any thread that sees true also sees the method. An absent
     * class is cached as null and never looked up again.
     */
    private static void resolve() {
        if (sResolved) {
            return;
        }
        synchronized (GsLog.class) {
            if (sResolved) {
                return;
            }
            try {
                Class<?> clazz = Class.forName("com.t4f.debug.Debug");
                sDebugMethod = clazz.getMethod("D", String.class, String.class);
            } catch (Throwable ignore) {
                // Debug class not present; will fall back to android Log.
                sDebugMethod = null;
            }
            sResolved = true;
        }
    }

    static void d(String tag, String format, Object... args) {
        String message;
        try {
            // A format string that does not match its args is logged as the raw format, instead of
            // throwing from a log call.
            message = String.format(format, args);
        } catch (Exception ignore) {
            message = format;
        }
        d(tag, message);
    }

    static void d(String tag, String message) {
        String moduleMessage = MODULE_PREFIX + message;
        resolve();
        Method method = sDebugMethod;
        if (method != null) {
            try {
                // The receiver is null because the method is static. Any invoke failure falls
                // through, so the message still reaches Log.d.
                method.invoke(null, tag, moduleMessage);
                return;
            } catch (Throwable ignore) {
                // Fall through to android Log fallback.
            }
        }
        Log.d(tag, moduleMessage);
    }
}
