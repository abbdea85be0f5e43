/*
 * Broadcast receiver that only logs an info line for each broadcast, reading nothing from the
 * intent.
 */
package com.minelor.engine.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyInstallReceiver extends BroadcastReceiver {
	public static final String TAG = "TFF-MyInstallReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugUtil.LogInfo(TAG, "onReceive");
    }
	
}
