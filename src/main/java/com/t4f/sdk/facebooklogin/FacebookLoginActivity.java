/*
 * Runs one Facebook login in its own activity. onCreate registers a callback with LoginManager
 * that turns success, cancel or error into a FacebookSDK.onLoginResult call and then closes the
 * activity. It then starts the login with the permissions passed by FacebookSDK.login.
 * onActivityResult hands the login screen's answer to the CallbackManager, which fires that
 * callback.
 */
package com.t4f.sdk.facebooklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookLoginActivity extends Activity {

    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created per activity instance; the callback below and onActivityResult must use this
        // same manager.
        callbackManager = CallbackManager.Factory.create();

        // колбэк входа
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The data string is the token JSON built by createLoginResult.
                        FacebookSDK.onLoginResult(true, "login success", FacebookSDK.createLoginResult(loginResult.getAccessToken()));
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        FacebookSDK.onLoginResult(false, "user canceled", "");
                        finish();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        FacebookSDK.onLoginResult(false, "login fail error: " + e.getMessage(), "");
                        finish();
                    }
                });

        // разрешения на фб
        String[] permissions = getIntent().getStringArrayExtra("fb_permissions");
        // Permissions come from the "fb_permissions" extra that FacebookSDK.login puts on the
        // intent. A recreated activity (saved state) keeps the login already under way, whose
        // result still comes through onActivityResult.
        if (savedInstanceState == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding none of the three callbacks would fire, and the activity would
        // stay open.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
