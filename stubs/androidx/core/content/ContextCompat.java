package androidx.core.content;

import android.content.Context;

/** Stand-in for androidx.core.content.ContextCompat: hands on to the framework's permission check. */
public final class ContextCompat {
    private ContextCompat() {}

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
