package com.t4f.sdk.facebooklogin;

/**
 * Each callback gets a success flag, then a status text, then a payload. Login, refresh and user
 * info send JSON on success; other results send an empty string.
 */
public interface FacebookLoginListener {

    void onInitResult(boolean isSuccess, String errorCode, String errorMsg);

    void onLoginResult(boolean isSuccess, String errorCode, String errorMsg);

    void onLogoutResult(boolean isSuccess, String errorCode, String errorMsg);

    void onGetUserInfoResult(boolean isSuccess, String errorCode, String errorMsg);

    void onRefreshTokenResult(boolean isSuccess, String errorCode, String errorMsg);
}
