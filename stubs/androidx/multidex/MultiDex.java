package androidx.multidex;

import android.content.Context;

/**
 * Stand-in for androidx.multidex.MultiDex, which GameApplication.attachBaseContext calls with the
 * base context. The host needs no extra dex files loaded, so it does nothing.
 */
public final class MultiDex {
    public static void install(Context context) {
    }
}
