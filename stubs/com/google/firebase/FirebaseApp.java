package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's default app: initializeApp keeps the options in this process;
 * getInstance throws IllegalStateException until then, as the real one does.
 */
public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.applicationContext = context.getApplicationContext();
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (defaultApp != null) {
            throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        }
        defaultApp = new FirebaseApp(context, options);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    @Override
    public String toString() {
        return "FirebaseApp{" + applicationContext.getPackageName() + ", " + options + "}";
    }
}
