package b.q;

import android.content.Context;

/**
 * Stand-in for an obfuscated library hook that GameApplication.attachBaseContext calls with the
 * base context. The host needs no setup at that point, so it does nothing.
 */
public class a_2 {
    public static void c(Context context) {
    }
}
