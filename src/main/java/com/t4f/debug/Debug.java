/*
 * Static logging gate: setDebugListener stores an enable flag and a listener, and each D call
 * forwards a non-null message to that listener only while the flag is set and a listener exists.
 */
package com.t4f.debug;

public class Debug {

    private static IDebugListener debugListener;

    private static boolean sEnable;

    public static void D(String msg) {
        D(null, msg);
    }

    /**
     * The tag is never passed on; only msg reaches the listener.
     */
    public static void D(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (!sEnable) {
            return;
        }
        if (debugListener != null) {
            debugListener.onLog(msg);
        }
    }

    public static boolean isDebug() {
        return true;
    }

    private Debug() {
    }

    public static void setDebugListener(boolean enable, IDebugListener debugListener) {
        Debug.sEnable = enable;
        Debug.debugListener = debugListener;
    }
}
