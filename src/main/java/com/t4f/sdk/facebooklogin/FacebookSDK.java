/*
 * Static entry point for Facebook login. initialize stores one FacebookLoginListener, and every
 * later result is reported to it as a success flag, a message and a data string. login reuses a
 * current unexpired token or starts FacebookLoginActivity, which reports back through
 * onLoginResult. refreshToken and getUserInfo run asynchronously and report from their callbacks,
 * while logout reports success right after clearing the login. initialize should come first, since
 * with no listener every result is dropped.
 */
package com.t4f.sdk.facebooklogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

public class FacebookSDK {

    private static final String TAG = "T4F.FacebookSDK";

    /**
     * Shared by all methods; calling initialize again replaces it.
     */
    private static FacebookLoginListener loginListener;

    public static void initialize(final Context context, FacebookLoginListener initListener) {
        Log.d(TAG, "initialize");
        loginListener = initListener;
        if (loginListener != null) {
            // Always reports success; no SDK setup is done here.
            loginListener.onInitResult(true, "init success", "");
        }
    }

    public static void login(final Context context, final String[] permissions) {
        Log.d(TAG, "login");
        try {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A token that exists but has expired counts as logged out, so the login screen is
            // shown again.
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();

            if (isLoggedIn) {
                onLoginResult(true, "login success", createLoginResult(accessToken));
                return;
            }

            Intent intent = new Intent(context, FacebookLoginActivity.class);
            intent.putExtra("fb_permissions", permissions);
            // Any exception here, such as from startActivity, becomes a failed login result
            // instead of propagating.
            context.startActivity(intent);
        } catch (Exception e) {
            onLoginResult(false, "login error exception: " + e.getMessage(), "");
        }
    }

    public static void refreshToken() {
        Log.d(TAG, "refreshToken");
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                if (accessToken != null) {
                    onRefreshTokenResult(true, "refresh success", createLoginResult(accessToken));
                } else {
                    onRefreshTokenResult(false, "refresh fail errMsg: null accessToken", "");
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                // When the exception is null, the callback name is used as the message.
                String errorMsg = (e != null) ? e.getMessage() : "OnTokenRefreshFailed";
                onRefreshTokenResult(false, "refresh fail errMsg: " + errorMsg, "");
            }
        });

    }

    public static void logout() {
        Log.d(TAG, "logout");
        // Logout reports success without checking whether anyone was logged in.
        LoginManager.getInstance().logOut();
        if (loginListener != null) {
            loginListener.onLogoutResult(true, "logout success", "");
        }
    }

    public static void getUserInfo() {
        Log.d(TAG, "getUserInfo");

        final GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                (object, response) -> {
                    try {
                        // A null object in the response, whatever the cause, is reported as
                        // failure.
                        if (object == null) {
                            if (loginListener != null) {
                                loginListener.onGetUserInfoResult(false, "get user info fail", "");
                            }
                            return;
                        }

                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        if (accessToken != null) {
                            // The Graph response gains the user id and token, so the data JSON
                            // holds whatever requested fields came back plus these two.
                            object.put("user_id", accessToken.getUserId());
                            object.put("token", accessToken.getToken());
                        }

                        Log.d(TAG, "getUserInfo onCompleted");

                        if (loginListener != null) {
                            loginListener.onGetUserInfoResult(true, "get user info success", object.toString());
                        }

                    } catch (Exception e) {
                        if (loginListener != null) {
                            loginListener.onGetUserInfoResult(false, "get user info exception: " + e.getMessage(), "");
                        }
                    }
                }
        );

        Bundle parameters = new Bundle();
        // Only these fields are requested from the Graph API; the response JSON carries those the
        // user's account makes available.
        parameters.putString("fields", "first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Builds JSON with token, user_id and expires_time in milliseconds from Date.getTime; returns
     * "" if any step throws, including on a null token.
     */
    public static String createLoginResult(AccessToken accessToken) {
        try {
            JSONObject json = new JSONObject();
            json.put("token", accessToken.getToken());
            json.put("user_id", accessToken.getUserId());
            json.put("expires_time", accessToken.getExpires().getTime());
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Public so FacebookLoginActivity can report its outcome through the same listener null check.
     */
    public static void onLoginResult(boolean isSuccess, String msg, String data) {
        if (loginListener != null) {
            loginListener.onLoginResult(isSuccess, msg, data);
        }
    }

    private static void onRefreshTokenResult(boolean isSuccess, String msg, String data) {
        if (loginListener != null) {
            loginListener.onRefreshTokenResult(isSuccess, msg, data);
        }
    }
}
