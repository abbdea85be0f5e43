package android.support.v4.a;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Stand-in for an obfuscated name of the support library's local broadcast manager: a(Context)
 * gets it, a(Intent) sends through the LocalBroadcastManager stand-in.
 */
public final class e {
    private final LocalBroadcastManager manager;

    private e(LocalBroadcastManager manager) {
        this.manager = manager;
    }

    public static e a(Context context) {
        return new e(LocalBroadcastManager.getInstance(context));
    }

    public boolean a(Intent intent) {
        return manager.sendBroadcast(intent);
    }
}
