package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google+ (GoogleApiClient era) Plus entry point. The stand-in client never
 * connects, so the account calls fail as Play services does on a client that is not connected.
 */
public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final class AccountApi {
        public static void clearDefaultAccount(GoogleApiClient client) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }

        public static String getAccountName(GoogleApiClient client) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
