package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' GCM instance id. No GCM server can be had here, so a token is
 * issued in this process, one per sender and scope (random, URL-safe Base64).
 */
public class InstanceID {
    private static InstanceID instance;
    private final Map<String, String> tokens = new HashMap<>();

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID();
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "/" + scope;
        if (!tokens.containsKey(key)) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            tokens.put(key, Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        }
        return tokens.get(key);
    }
}
