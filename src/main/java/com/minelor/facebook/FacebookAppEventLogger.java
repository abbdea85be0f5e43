package com.minelor.facebook;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

public class FacebookAppEventLogger {
	public static AppEventsLogger logger;
	
	public static void activateApp(){
	}
	
	public static void deactivateApp(){
	}
	
	/**
	 * @return the shared AppEventsLogger, created on first use
	 */
	public static AppEventsLogger getLogger(){
		if(logger==null){
			logger = AppEventsLogger.newLogger(GameAppInfo.getMainActivity());
		}
		return logger;
	}
	
	/**
	 * Logs an event, with a value to sum and parameters when they are given.
	 */
	public static void logEvnet(String eventName, boolean hasValue, double valueToSum, Bundle parameters) {
		AppEventsLogger logger = getLogger();
		// When parameters are given, valueToSum is always sent, even if hasValue is false.
		if(!hasValue && parameters==null){
			logger.logEvent(eventName);
			
		}else if(hasValue && parameters==null){
			logger.logEvent(eventName, valueToSum);
			
		}else{
			logger.logEvent(eventName, valueToSum, parameters);
		}
	}
}
