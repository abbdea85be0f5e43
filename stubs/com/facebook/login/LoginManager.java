package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager. There is no Facebook app and no Facebook login
 * page here, so every login attempt ends, on the main looper, in the registered callback's
 * onError; logOut has no session to clear.
 */
public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        fail();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        fail();
    }

    public void logOut() {
    }

    private void fail() {
        final FacebookCallback<LoginResult> target = callback;
        final FacebookException error = new FacebookException("Log in attempt failed: Facebook is not available on this device");
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() -> target.onError(error));
        }
    }
}
