package com.minelor.store;

import android.app.Activity;
import android.content.Context;

import com.minelor.store.util.GameAppInfo;

/**
 * The payment services' view of the app: the game activity and context, held by GameAppInfo, and
 * the app's strings read by name.
 */
public final class PFPay {

	public static void initialize(Activity activity) {
		GameAppInfo.setMainActivity(activity);
	}

	public static Activity getMainActivity() {
		return GameAppInfo.getMainActivity();
	}

	public static Context getAppContext() {
		return GameAppInfo.getAppContext();
	}

	/** The app's string of that name, or "" when the app has none. */
	public static String getStringResourceOfApp(String name) {
		Context context = getAppContext();
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
