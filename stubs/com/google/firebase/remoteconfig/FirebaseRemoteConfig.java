package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's FirebaseRemoteConfig. getInstance() gives the one instance (no app
 * set-up needed). There is no Firebase project or server here, so every fetch fails, nothing is
 * ever activated, and values are the in-app defaults ("" for a key without one).
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new Task<>(null, new Exception("Remote config fetch failed: no Firebase server reachable"));
    }

    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }
}
