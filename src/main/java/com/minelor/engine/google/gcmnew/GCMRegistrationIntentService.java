/*
 * Runs on the IntentService worker thread to fetch a GCM registration token, hand it to native
 * code, and report the outcome as a local broadcast: "RegistrationSuccess" carrying a "token"
 * extra, or "RegistrationError".
 */
package com.minelor.engine.google.gcmnew;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.minelor.engine.utils.common.CommonUtils;

public class GCMRegistrationIntentService extends IntentService {
    public GCMRegistrationIntentService() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The incoming intent's contents are not read, so any start request triggers a fresh
        // fetch.
        fetchTokenAndBroadcast();
    }

    private void fetchTokenAndBroadcast() {
        Intent intent;
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            Log.w("GCMRegIntentService", "token received");

            // Hand the token to native code; false means native side is not ready
            if (CommonUtils.passTokenToNative(token)) {
                intent = new Intent("RegistrationSuccess");
                intent.putExtra("token", token);
            } else {
                // Throwing here sends the native-not-ready case to the same error broadcast as a
                // failed token fetch.
                throw new Exception("native method not init!");
            }
        } catch (Exception e) {
            Log.w("GCMRegIntentService", "Registration error");
            intent = new Intent("RegistrationError");
        }

        // Every path that reaches here has assigned intent, so one broadcast goes out per handled
        // request.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
