package com.google.firebase.installations;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Installations: the installation id is made on the device, as the real
 * SDK makes it, once per process here (random, URL-safe Base64, 22 characters).
 */
public class FirebaseInstallations {
    private static FirebaseInstallations instance;
    private final String id;

    private FirebaseInstallations() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public Task<String> getId() {
        return new Task<>(id, null);
    }
}
