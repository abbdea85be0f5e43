package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog. There is no Facebook app and no Facebook web
 * dialog here, so show() ends, on the main looper, in the registered callback's onError.
 */
public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        final FacebookCallback<Sharer.Result> target = callback;
        if (target != null) {
            final FacebookException error = new FacebookException("Cannot share: Facebook is not available on this device");
            new Handler(Looper.getMainLooper()).post(() -> target.onError(error));
        }
    }
}
