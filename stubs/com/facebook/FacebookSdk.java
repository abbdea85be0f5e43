package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookSdk. The app ships no Facebook application id, so the
 * SDK is never initialised.
 */
public final class FacebookSdk {
    public static boolean isInitialized() {
        return false;
    }
}
