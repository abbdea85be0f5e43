/*
 * Bridges string-encoded parameters from a Unity-side caller to the Facebook Android SDK for app
 * event logging and SDK settings. initial stores the activity in a weak reference, parses the
 * parameters and picks the app ID from them or from the manifest metadata. It initializes the SDK
 * if needed, then runs OnInitialized, which may activate the app once and reports the app ID to
 * the callback. Later calls such as logAppEvent, setLimitEventAndDataUsage and activateApp read
 * that stored activity, so they fail or log an error until initial has run with a live activity.
 * The event logger is created lazily and then kept in a static field.
 */
package com.t4f.sdk.facebookevent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.appevents.internal.ActivityLifecycleTracker;
import com.facebook.internal.InternalSettings;
import com.facebook.internal.Utility;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookEventsSDK {
	public static final String TAG = "[sdktgs]FBEventsSDK";

	/**
	 * Held weakly so this static field does not keep the activity alive; once the activity is
	 * collected, getUnityActivity returns null and every call that depends on it fails.
	 */
	private static WeakReference<Activity> mActivityReference = null;

	/**
	 * Guards activateApp(String) so the automatic activation runs at most once per process, even
	 * if initial is called again.
	 */
	private static AtomicBoolean mActivateAppCalled = new AtomicBoolean();

	/**
	 * Returns true once initialization has been started, not when it has finished; completion is
	 * reported through the callback, possibly later from the SDK's initialize callback. Returns
	 * false only for a null activity.
	 */
	public static boolean initial(Activity activity, String params_str, final OnFacebookEventInitialFinish callback){
		if(activity == null){
			Log.v(TAG, "Fail initial TGS Facebook Events sdk while activity null.");
			return false;
		}
		mActivityReference = new WeakReference<Activity>(activity);
		Log.v(TAG,"Init("+params_str+")");

        UnityParams params = UnityParams.parse(params_str, "couldn't parse init params: " + params_str);
		
        // Without an "appId" string in the parameters, this falls back to the application ID in
        // the manifest metadata, which may be null.
        String appID = null;
        if (params.hasString("appId")) {
            appID = params.getString("appId");
        } else {
        	appID = Utility.getMetadataApplicationId(activity);
        }
        
        if(FacebookSdk.isInitialized()){
        	OnInitialized(appID, callback);
        }
        else{
        	// This warning is logged on every path where the SDK was not yet initialized, whatever
        	// the manifest holds.
        	Log.w(
                    TAG,
                    "Missing AppID or ClientToken in AndroidManifest.xml "
                  + "- Please update FacebookSettings in the Unity Editor and then hit "
                  + "\"Regenerate Android Manifest\"");		
        	// Token, app ID and auto-init are set before fullyInitialize and sdkInitialize run.
        	// clientToken is read without a hasString check, unlike appId.
        	FacebookSdk.setClientToken(params.getString("clientToken"));
        	FacebookSdk.setApplicationId(appID);
        	FacebookSdk.setAutoInitEnabled(true);
        	FacebookSdk.fullyInitialize();
        	// Copied into a final local so the anonymous callback can capture it.
        	final String appID2 = appID;

            FacebookSdk.sdkInitialize(activity, new FacebookSdk.InitializeCallback() {
            	@Override
				public void onInitialized() {
            		OnInitialized(appID2, callback);
				}
			});
        }
		return true;
	}

	 /**
	  * Activates the app only when automatic event logging is enabled. The callback receives an
	  * empty string rather than null when no app ID was found.
	  */
	 private static void OnInitialized(final String appID, final OnFacebookEventInitialFinish callback) {
		 if (FacebookSdk.getAutoLogAppEventsEnabled()) {
			 FacebookEventsSDK.activateApp(appID);
	     }
         if (callback != null) {
        	 callback.onFacebookEventInitialFinish(appID != null ? appID : "");
         }
	}
	 
	/**
	 * Returns true as soon as the logger exists; parsing and logging run on a new background
	 * thread, so the result does not mean the event was logged. Example:
	 * {"logEvent":"level_up","valueToSum":5} logs "level_up" with sum 5.0 and an empty bundle,
	 * because "parameters" is absent.
	 */
	public static boolean logAppEvent(final String params_str){
		if(getAppEventsLogger() == null){
			Log.e(TAG, "Fail log facebook events while eventsLogger invalid."+params_str);
			return false;
		}
        (new Thread(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG,"LogAppEvent("+params_str+")");
					
					UnityParams params = UnityParams.parse(params_str);
					
					Bundle bundle = new Bundle();
					if (params.has("parameters")) {
		                bundle = params.getParamsObject("parameters").getStringParams();
					}
		
					// "logPurchase" takes priority when both it and "logEvent" are present.
					if (params.has("logPurchase")) {
						// A missing or unknown currency code makes Currency.getInstance throw.
						try {
							getAppEventsLogger().logPurchase(new BigDecimal(params.getDouble("logPurchase")),
			                        Currency.getInstance(params.getString("currency")),
			                        bundle);
						} catch (NullPointerException | IllegalArgumentException e) {
							Log.e(TAG, "couldn't logPurchase params: " + params_str, e);
						}
					} else if (params.hasString("logEvent")) {
						if (params.has("valueToSum")) {
							getAppEventsLogger().logEvent(
			                    params.getString("logEvent"),
			                    params.getDouble("valueToSum"),
			                    bundle);
						} else {
							getAppEventsLogger().logEvent(params.getString("logEvent"), bundle);
						}
					} else {
						Log.e(TAG, "couldn't logPurchase or logEvent params: " + params_str);
					}
				}
			})).start();
		
		return true;
	}

	public static boolean enableDebug(boolean enable){
		Log.v(TAG,"Facebook events setIsDebugEnabled("+enable+")");
		FacebookSdk.setIsDebugEnabled(enable);
		
		// Passing false only turns debug off; logging behaviors added earlier stay until
		// clearLoggingBehaviors is called.
		if(enable){
			FacebookEventsSDK.addLoggingBehavior(LoggingBehavior.REQUESTS);
			FacebookEventsSDK.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
			FacebookEventsSDK.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
			FacebookEventsSDK.addLoggingBehavior(LoggingBehavior.CACHE);
			FacebookEventsSDK.addLoggingBehavior(LoggingBehavior.DEVELOPER_ERRORS);
			FacebookEventsSDK.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			FacebookEventsSDK.addLoggingBehavior(LoggingBehavior.INCLUDE_RAW_RESPONSES);
			FacebookEventsSDK.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
		}
		
		return true;
	}
	
	public static boolean setAutoLogAppEventsEnabled(boolean enable){
		Log.v(TAG,"SetAutoLogAppEventsEnabled("+enable+")");
		FacebookSdk.setAutoLogAppEventsEnabled(enable);
		return true;
	}
	
    public static boolean setClientToken(String clientToken){
    	Log.v(TAG,"Facebook events setClientToken("+clientToken+")");
    	FacebookSdk.setClientToken(clientToken);
        return true;
    }
    
    /**
     * Uses the stored activity as the context, so this returns false before initial has run or
     * after the activity is gone.
     */
    public static boolean setLimitEventAndDataUsage(boolean limit){
        Activity activity = getUnityActivity();
        if (activity == null){
        	Log.v(TAG, "Fail facebook events setLimitEventAndDataUsage("+limit+") while context invalid.");
        	return false;
        }
        Log.v(TAG, "Facebook events setLimitEventAndDataUsage("+limit+")");
        FacebookSdk.setLimitEventAndDataUsage(activity, limit);
        return true;
    }
    
    public static void setUserAgentSuffix(String customUserAgent){
    	Log.v(TAG,"Facebook events SetUserAgentSuffix("+customUserAgent+")");
    	InternalSettings.setCustomUserAgent(customUserAgent);
    }
   
    public static boolean clearLoggingBehaviors(){
    	Log.v(TAG,"Facebook events clearLoggingBehaviors");
    	FacebookSdk.clearLoggingBehaviors();
    	return true;
	}
	public static boolean addLoggingBehavior(LoggingBehavior behavior){
		if(behavior == null)
			return false;
		Log.v(TAG,"Facebook events addLoggingBehavior("+behavior+")");
		FacebookSdk.addLoggingBehavior(behavior);
		return true;
	}

    public static boolean setUserID(String userID){
    	Log.v(TAG,"SetUserID("+userID+")");
    	AppEventsLogger.setUserID(userID);
    	return true;
    }

    private static com.facebook.share.widget.ShareDialog.Mode ShareDialogMode = com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC;
    /**
     * Matching is case-insensitive; any value other than NATIVE, WEB or FEED selects AUTOMATIC.
     */
    public static void setShareDialogMode(String shareDialogMode){
    	Log.v(TAG,"SetShareDialogMode("+shareDialogMode+")");
    	if(shareDialogMode.equalsIgnoreCase("NATIVE"))
    		ShareDialogMode = com.facebook.share.widget.ShareDialog.Mode.NATIVE;
    	else if(shareDialogMode.equalsIgnoreCase("WEB"))
    		ShareDialogMode = com.facebook.share.widget.ShareDialog.Mode.WEB;
    	else if(shareDialogMode.equalsIgnoreCase("FEED"))
    		ShareDialogMode = com.facebook.share.widget.ShareDialog.Mode.FEED;
    	else 
    		ShareDialogMode = com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC;
    }
    
	public static String getSdkVersion(){
		return FacebookSdk.getSdkVersion();
	}
   
	/**
	 * Returns null while the SDK is not initialized instead of asking the logger.
	 */
	public static String getUserID(){
		if(!FacebookSdk.isInitialized())
			return null;
		return AppEventsLogger.getUserID();
    }

	private static Activity getUnityActivity() {
		return mActivityReference != null ? mActivityReference.get() : null;
	}
	/**
	 * This public variant activates without an app ID and bypasses the once-only flag.
	 */
	public static boolean activateApp(){
		Activity activity = getUnityActivity();
		if(activity == null){
			Log.w(TAG, "Fail facebook event activite app while activity null.NOT initialed?");
			return false;
		}
		AppEventsLogger.activateApp(activity.getApplication());
    	return true;
    }
	/**
	 * The flag is set before the activity is checked, so a first attempt that finds no activity
	 * still uses up the single activation, and no later call retries.
	 */
	private static boolean activateApp(String appID) {
        if (!mActivateAppCalled.compareAndSet(false, true)) {
            Log.w(TAG, "Facebook event activity app only needs to be called once");
            return false;
        }
        final Activity activity = getUnityActivity();
		if(activity == null){
			Log.w(TAG, "Fail facebook event activity app while activity null.NOT initialed?");
			return false;
		}
        if(appID != null)
        	AppEventsLogger.activateApp(activity.getApplication(), appID);
        else
        	AppEventsLogger.activateApp(activity.getApplication());
        
        // Posted to the main looper so the tracker is told, on the UI thread, that the current
        // activity was created and resumed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ActivityLifecycleTracker.onActivityCreated(activity);
                    ActivityLifecycleTracker.onActivityResumed(activity);
                }
            });
        return true;
    }
	
	private static AppEventsLogger mAppEventsLogger = null;
	/**
	 * Returns the cached logger when there is one. On the first successful call it resolves the
	 * activity to its Application, activates the app and creates the logger. While the activity is
	 * missing or no Application is found, it returns null, and the next call tries again.
	 */
	private static AppEventsLogger getAppEventsLogger(){
		if(mAppEventsLogger != null)
			return mAppEventsLogger;
		Context context = getUnityActivity();
		if(context == null){
			Log.e(TAG, "Fail getAppEventsLogger facebook events while context null.");
			return mAppEventsLogger;
		}
		// An Activity is never an Application, so with an activity as context this branch always
		// swaps in the application context.
		if(!(context instanceof android.app.Application)){
			context = context.getApplicationContext();
		}
		if(context instanceof android.app.Application){
			AppEventsLogger.activateApp((android.app.Application)context);
			mAppEventsLogger = AppEventsLogger.newLogger(context);
			Log.d(TAG, "Create facebook events AppEventsLogger.");
		}
		else{
			Log.e(TAG, "Fail getAppEventsLogger facebook events while context invalid."+context);
		}
		return mAppEventsLogger;
	}
}
