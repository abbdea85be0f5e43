/*
 * Callbacks through which the Google sign-in wrapper reports the results of init, login and
 * logout.
 */
package com.t4f.sdk.googlelogin;

public interface GoogleLoginListener {
    void onInitResult(boolean success, String errorMsg, String extendData);

    void onLoginResult(int errorCode, String userId, String tokenId, String email, String extendData);

    void onLogoutResult(boolean success, String extendData);
}
