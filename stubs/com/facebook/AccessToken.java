package com.facebook;

import java.util.Date;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken. No Facebook account ever signs in here, so there
 * is no current token and a refresh fails at once, as the SDK does without a token.
 */
public abstract class AccessToken {

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public static AccessToken getCurrentAccessToken() {
        return null;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (callback != null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
        }
    }

    public abstract String getToken();

    public abstract String getUserId();

    public abstract Date getExpires();

    public abstract Set<String> getPermissions();

    public abstract boolean isExpired();
}
