package com.minelor.engine.utils.system;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.minelor.engine.utils.common.CommonUtils;

public class GameApplication extends Application implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "TFF-GameApplication";
	public static final boolean DEBUG = false;
	// The handler that was the default before this one; crashes are handed on to it.
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//set uncaughtException handler for record crash info
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * This method is for use in emulated process environments. It will never be
	 * called on a production Android device, where processes are removed by
	 * simply killing them; no user code (including this callback) is executed
	 * when doing so.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Receives base only after super.attachBaseContext has attached it.
		MultiDex.install(base);
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// isIgnoredException always returns false, so every exception takes the crash path.
		if(isIgnoredException(e)){
			DebugUtil.LogWarn(TAG, String.format("Ignoring on thread: %s\n,exception: %s", t.getName(), Log.getStackTraceString(e)));
		}else{
			// The stack trace is logged before the process is ended, so the crash info is recorded
			// first.
			DebugUtil.LogErr(TAG, String.format("Application crashed on thread: %s\nwith uncaught exception: %s", t.getName(), Log.getStackTraceString(e)));
			
			CommonUtils.killProcess();
			defaultHandler.uncaughtException(t, e);
			
			System.exit(10);
		}
	}
	
	private boolean isIgnoredException(Throwable e){
		return false;
	}
}
