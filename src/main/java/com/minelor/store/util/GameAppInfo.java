/*
 * Gives store code the host activity, its application context and its files directory, falling
 * back to GameActivity.instance when setMainActivity has not supplied an activity.
 */
package com.minelor.store.util;

import android.app.Activity;
import android.content.Context;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DeviceInfo;

public class GameAppInfo{

	public static Activity main_activity = null;
	
	public static void setMainActivity(Activity activity){
		main_activity = activity;
	}
	
	public static Activity getMainActivity() {
		if (main_activity == null) {
			return GameActivity.instance;
		}
		
		return main_activity;
	}

	public static Context getAppContext() {
		if (main_activity == null) {
			return GameActivity.instance.getApplicationContext();
		}

		return main_activity.getApplicationContext();
	}
	
	public static String getAppDir() {
		String dir = null;
		if (main_activity == null) {
			dir = getMainActivity().getFilesDir().getAbsolutePath();
		} else {
			dir = main_activity.getFilesDir().getAbsolutePath();
		}
		return dir;
	}

    /**
     * Joins the game root path and the doc sub-path directly, with no separator added between
     * them.
     */
    public static String getExternalDocDir() {
        return CommonUtils.getGameRootPath()+ DeviceInfo.DOC_SUB_PATH;
    }
}
