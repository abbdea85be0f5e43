package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog. The dialog may be asked for (the SDK offers
 * a web fallback), but there is no Facebook here, so show() ends, on the main looper, in the
 * registered callback's onError.
 */
public class GameRequestDialog {

    public abstract static class Result {
        public abstract String getRequestId();
    }

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public boolean canShow(GameRequestContent content) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        final FacebookCallback<Result> target = callback;
        if (target != null) {
            final FacebookException error = new FacebookException("Cannot send a game request: Facebook is not available on this device");
            new Handler(Looper.getMainLooper()).post(() -> target.onError(error));
        }
    }
}
