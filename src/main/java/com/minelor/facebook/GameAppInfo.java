/*
 * Keeps one activity in a static field for later use; the context and files-directory getters read
 * that field, so setMainActivity must run first, and until then both getters log an error and
 * return null.
 */
package com.minelor.facebook;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * 辅助类，用于设置和获取app信息
 */
public class GameAppInfo {
    public static  final  String TAG = "Facebook";
	public static Activity main_activity;

	public static void setMainActivity(Activity activity){
		main_activity = activity;
	}

	public static Activity getMainActivity(){
		return main_activity;
	}

	public  static Context getAppContext(){
		if (main_activity!= null){
			return  main_activity.getApplicationContext();
		}
		Log.e(TAG, "please set main activity before call this method!");
		return null;
	}

	public static String getAppDir(){
		String dir = null;
		if (main_activity!= null){
			dir = main_activity.getFilesDir().getAbsolutePath();
		}else {
			Log.e(TAG, "please set main activity before call this method!");
		}
		return dir;
	}
}
