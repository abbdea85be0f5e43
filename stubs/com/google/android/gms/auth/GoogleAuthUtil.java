package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for Google Play services' GoogleAuthUtil. There is no Google account service here, so
 * no token is ever issued.
 */
public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws IOException {
        throw new IOException("Google account service is not available");
    }
}
