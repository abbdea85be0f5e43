/*
 * Fetches the Firebase instance ID each time the service handles an intent, and delivers the
 * result to a TokenSuccessListener built with this service. The listener is registered against
 * GameActivity.instance, so that activity must exist, and the Task API drops the listener when
 * that activity stops.
 */
package com.minelor.engine.google.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.minelor.engine.GameActivity;

import app.engine.core.google.fcm.TokenSuccessListener;

public class FCMRegistrationIntentService extends IntentService {
    public FCMRegistrationIntentService() {
        super("");
    }

    public final void fetchInstanceToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(GameActivity.instance, new TokenSuccessListener(this));
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log.i("FCMRegistration", "onHandleIntent");
        fetchInstanceToken();
    }
}
