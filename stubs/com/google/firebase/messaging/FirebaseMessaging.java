package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Cloud Messaging's client. No messaging server can be had here, so the
 * registration token is issued in this process: the installation id, ':' and a random part. It
 * stays the same for the life of the process.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** Tokens are issued only when asked for here, whatever the setting. */
    public void setAutoInitEnabled(boolean enabled) {
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            token = FirebaseInstallations.getInstance().getId().getResult() + ":"
                    + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return new Task<>(token, null);
    }
}
