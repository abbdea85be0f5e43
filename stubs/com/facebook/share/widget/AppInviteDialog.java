package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's AppInviteDialog. The dialog may be asked for (the SDK offers a
 * web fallback), but there is no Facebook here, so show() ends, on the main looper, in the
 * registered callback's onError.
 */
public class AppInviteDialog {

    public abstract static class Result {
        public abstract Bundle getData();
    }

    private FacebookCallback<Result> callback;

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(AppInviteContent content) {
        final FacebookCallback<Result> target = callback;
        if (target != null) {
            final FacebookException error = new FacebookException("Cannot invite: Facebook is not available on this device");
            new Handler(Looper.getMainLooper()).post(() -> target.onError(error));
        }
    }
}
