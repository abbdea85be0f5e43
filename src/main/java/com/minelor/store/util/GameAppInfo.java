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
		String str = null;
		if (main_activity == null) {
			str = getMainActivity().getFilesDir().getAbsolutePath();
		} else {
			str = main_activity.getFilesDir().getAbsolutePath();
		}
		return str;
	}

    public static String getExternalDocDir() {
        return CommonUtils.getGameRootPath()+ DeviceInfo.DOC_SUB_PATH;
    }
}
