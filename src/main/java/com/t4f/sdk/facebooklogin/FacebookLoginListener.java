/*
 * Receives outcomes of FacebookSDK operations; each reports success, a message and a data string,
 * often JSON or empty.
 */
package com.t4f.sdk.facebooklogin;

public interface FacebookLoginListener {

    void onInitResult(boolean isSuccess, String msg, String data);

    void onLoginResult(boolean isSuccess, String msg, String data);

    void onLogoutResult(boolean isSuccess, String msg, String data);

    void onGetUserInfoResult(boolean isSuccess, String msg, String data);

    void onRefreshTokenResult(boolean isSuccess, String msg, String data);
}
