/*
 * Starts a registration service and holds a local broadcast receiver that listens for
 * RegistrationSuccess and RegistrationError. A single instance is created lazily and shared.
 * register builds the receiver and starts the service. onResume attaches the receiver and onPause
 * detaches it, both only after register has run. All calls go through GameActivity.instance.
 */
package com.minelor.engine.google.gcmnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.minelor.engine.GameActivity;

public class GCMNewUtils {
    private static final String TAG = "GCMUtils";

    public static final Boolean enabled = true;

    /**
     * Stays null until register runs, and onResume and onPause do nothing until then.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    // Instance
    private static GCMNewUtils gcmUtils = null;

    /**
     * Creates the shared instance on its first call and returns that same instance afterwards.
     */
    public static GCMNewUtils getInstance() {
        if (gcmUtils == null) {
            gcmUtils = new GCMNewUtils();
        }

        return gcmUtils;
    }

    /**
     * The receiver is only built here and is not yet registered. It starts listening at the next
     * onResume.
     */
    public void register() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("RegistrationSuccess")){
                    intent.getStringExtra("token");
                } else if(intent.getAction().equals("RegistrationError")){
                    Log.e(TAG, "GCM registration error!");
                } else {
                    Log.e(TAG, "Error occurred");
                }
            }
        };
        //Register device to GCM
        Intent itent = new Intent(GameActivity.instance, GCMRegistrationIntentService.class);
        GameActivity.instance.startService(itent);

    }


    public void onResume()
    {
        Log.w(TAG, "onResume");
        // Both actions go to one receiver, which branches on the intent action.
        if(GameActivity.instance != null && mRegistrationBroadcastReceiver != null)
        {
            LocalBroadcastManager.getInstance(GameActivity.instance).registerReceiver(mRegistrationBroadcastReceiver,
                                                                   new IntentFilter("RegistrationSuccess"));
            LocalBroadcastManager.getInstance(GameActivity.instance).registerReceiver(mRegistrationBroadcastReceiver,
                                                                   new IntentFilter("RegistrationError"));
        }
    }


    public void onPause()
    {
        Log.w(TAG, "onPause");
        if(GameActivity.instance != null && mRegistrationBroadcastReceiver != null)
        {
            // One unregister call removes the receiver from both filters registered in onResume.
            LocalBroadcastManager.getInstance(GameActivity.instance).unregisterReceiver(mRegistrationBroadcastReceiver);
        }
    }
}
