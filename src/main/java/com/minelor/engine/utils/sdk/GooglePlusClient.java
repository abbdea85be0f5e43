/*
 * Manages Google sign-in through a GoogleApiClient with the Plus and Games APIs, and acts as that
 * client's connection listener. init(activity) must run first. It builds the client, shares both
 * the client and the activity with GoogleGameSupport, and registers the native side. Native code
 * starts login through SigninGooglePlusJNI. login checks Play services, then either runs
 * LoginAsyncTask when already connected or starts a connection. A failed connection may launch a
 * resolution screen with request code 9001. Its outcome has to be passed into
 * handleActivityResult, which either reconnects or reports a cancel.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import game.engine.utils.sdk.tasks.ErrorDialogCancelListener;
import game.engine.utils.sdk.tasks.LoginAsyncTask;
import game.engine.utils.sdk.tasks.PostResultRunnable;
import game.engine.utils.sdk.tasks.LoginRunnable;
import game.engine.utils.sdk.tasks.LogoutRunnable;
import game.engine.utils.sdk.tasks.LoginType;

//this is the google plus client service class
public class GooglePlusClient implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

	public static String logTag = "TFF-GoogleClient";
	public   static GooglePlusClient instance;
	public   Activity activity = null;
	public GoogleApiClient apiClient = null;
	/**
	 * This is true while a resolution screen opened by onConnectionFailed is pending. It stops a
	 * second resolution from starting.
	 */
	public boolean isResolving = false;
	/**
	 * Cleared after a successful connection and after any non-OK resolution result, so later
	 * failures are not resolved again until login sets it back.
	 */
	public boolean shouldResolve = true;
	public boolean loggedIn = false;
	public String userToken = "";
	/**
	 * Set from login's argument. Only ENUM_NOCALLLUA_POPMSG makes failures show an error dialog.
	 */
	public LoginType loginType = LoginType.ENUM_DONOTING;

	/**
	 * Unlike GoogleGameSupport.getInstance, this does not call initJNI; init does that.
	 */
	public static GooglePlusClient getInstance() {
		if (null == instance) {
			instance = new GooglePlusClient();
		}
		return instance;
	}

	public boolean isPlayServicesAvailable(){
		DebugUtil.LogInfo(logTag, "GOOGLE_PLAY_SERVICES_PACKAGE=" + GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
		DebugUtil.LogInfo(logTag, "GOOGLE_PLAY_SERVICES_VERSION_CODE=" + GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE);
		DebugUtil.LogInfo(logTag, "GOOGLE_PLAY_STORE_PACKAGE=" + GooglePlayServicesUtil.GOOGLE_PLAY_STORE_PACKAGE);
		// This reads the activity field, so setActivity or init must have run before login.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode == ConnectionResult.SUCCESS) {
			DebugUtil.LogInfo(logTag,"google play service is available on this device!");
			return true;
		}
		else {
			if (loginType == LoginType.ENUM_NOCALLLUA_POPMSG)	{
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 0).show();	
			}
			DebugUtil.LogInfo(logTag,"google play service is not available on this device!");
			return false;			
		}
		
	}
	/**
	 * This reports the live connection state. The loggedIn field changes only through setLoggedIn.
	 */
	public final boolean checkLogin() {
		if (apiClient != null
		&&	apiClient.isConnected()) {
			DebugUtil.LogInfo(logTag," checkLogin -----> true ");
			return true;
		} else {
			DebugUtil.LogInfo(logTag," checkLogin -----> false ");
			return false;
		}
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public void signOut() {

		if(checkLogin()) {
            // The default account is cleared while still connected, because clearDefaultAccount
            // needs a connected client.
            Plus.AccountApi.clearDefaultAccount(apiClient);
            apiClient.disconnect();
        }
	}
	
	// ---------------------------------------------------------------------
	// GooglePlus class overrides
	// ---------------------------------------------------------------------

	@Override
	public void onConnectionSuspended(int cause) {
		DebugUtil.LogInfo(logTag, "onConnectionSuspended!!!!");
	}

	// ---------------------------------------------------------------------
	// Google Plus connection state checks
	// ---------------------------------------------------------------------

	public void checkLoginOnStart() {
		if(!checkLogin()) {
			DebugUtil.LogInfo(logTag," onStart checkLogin false ");
			return;
		}else {
			DebugUtil.LogInfo(logTag," onStart checkLogin true ");
			return;
		}
	}

	public void checkLoginOnStop() {
		if(!checkLogin()) {
			DebugUtil.LogInfo(logTag," onStop checkLogin false ");
			return;
		}else {
			DebugUtil.LogInfo(logTag," onStop checkLogin true ");
			return;
		}
	}
	
	@Override
	public void onConnected(Bundle connectedHint) {
		DebugUtil.LogInfo(logTag, "onConnected:"+connectedHint);

		// Connection established
		shouldResolve = false;
		runLoginTask();
	}
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		DebugUtil.LogInfo(logTag, "onConnectionFailed:"+connectionResult);
		
		// Could not connect. Try to resolve the connection failure.
		if(isResolving||!shouldResolve){
			DebugUtil.LogDebug(logTag, "mIsResolving = true && mShouldResolve= false --> Must show signed out ui!!");
		}else{
			if(connectionResult.hasResolution()){
                try {
                	DebugUtil.LogInfo(logTag, "connectionResult startResolutionForResult errorCode="+connectionResult.getErrorCode());
                	if (connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
						connectionResult.startResolutionForResult(getActivity(), 9001);
						// The flag is set after the start succeeds, so a SendIntentException
						// leaves it false.
						isResolving = true;
	                } else {
						connectionResult.startResolutionForResult(getActivity(), 9001);
						isResolving = true;
	                }
                } catch (IntentSender.SendIntentException e) {
                	DebugUtil.LogException(logTag, e);
                    // There was an error with the resolution intent. Try again.
                	DebugUtil.LogInfo(logTag, "startResolutionForResult SendIntentException:"+e.getMessage());
                	isResolving = false;
                	// The connection is retried directly; if it fails again, the failure comes
                	// back to this method.
                	apiClient.connect();
                }
            }else{
            	// Without a resolution, the failure is only logged unless loginType asks for a
            	// dialog.
            	if (loginType == LoginType.ENUM_NOCALLLUA_POPMSG)
            	{
					GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), getActivity(), 0, new ErrorDialogCancelListener(this)).show();
            	}
            }
		}
	}

	// ---------------------------------------------------------------------
	// Getters and Setters
	// ---------------------------------------------------------------------
    public static boolean GetIsLoginedJNI(){
        // This returns the value last written by setLoggedIn, not the value of checkLogin().
        return getInstance().loggedIn;
    }
	public static void SigninGooglePlusJNI(int arg){
		CommonUtils.runOnUiThread(new LoginRunnable(arg));
	}
	public static void SignoutGooglePlusJNI(){
		CommonUtils.runOnUiThread(new LogoutRunnable());
	}
    public static String GetUserToken(){
        return getInstance().userToken;
    }
	public static String getLogTag() {
		return logTag;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public static LoginType getLoginType(GooglePlusClient client) {
		return client.loginType;
	}

	public static boolean setLoggedIn(GooglePlusClient client, boolean loggedIn) {
		client.loggedIn = loggedIn;
		return loggedIn;
	}

	public static String setUserToken(GooglePlusClient client,String userToken) {
		client.userToken = userToken;
		return userToken;
	}

	public static GoogleApiClient getApiClient(GooglePlusClient client) {
		return client.apiClient;
	}

	/**
	 * The same as GoogleGameSupport.postResult, except that the current loginType is logged as
	 * well.
	 */
	public static void postLoginResult(String action, int error, String arg) {
		DebugUtil.LogInfo(logTag, "action == " + action + " error=" + error + " arg == " + arg+" m_LoginEnum == "+getInstance().loginType);
		CommonUtils.queueGlRunnable(new PostResultRunnable(action, error, arg));
	}
	public void init(Activity activity){
		setActivity(activity);
		// Both scopes are requested on one client, so a single connection serves both sign-in and
		// GoogleGameSupport.
		apiClient = new GoogleApiClient.Builder(activity)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this)
			.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_PROFILE)
			.addApi(Games.API)
			.addScope(Games.SCOPE_GAMES)
			.build();
		GoogleGameSupport.getInstance().setActivity(activity);
		GoogleGameSupport.getInstance().setApiClient(apiClient);
        initJNI();
    }

	public static native void handleGooglePlayResult(String action, int error, String arg);

	public native static void initJNI();
	
	public void login(int arg) {
		DebugUtil.LogInfo(logTag,"login with arg =" + arg);	
		// arg is an ordinal into LoginType. For example, 0 selects the first constant, and an
		// out-of-range value throws ArrayIndexOutOfBoundsException before anything else runs.
		loginType =LoginType.values()[arg];
		if(!isPlayServicesAvailable()){
			return;
		}
		if(checkLogin()){
			DebugUtil.LogInfo(logTag, "already login");
			runLoginTask();
		}else{
			if(apiClient != null){
				DebugUtil.LogInfo(logTag, "start connect to GoogleApiClient");
				// Both flags are reset so that a failure during this attempt may start a fresh
				// resolution.
				shouldResolve = true;
				isResolving = false;
				apiClient.connect();
			}			
		}
	}
	/**
	 * Must be called from the activity's onActivityResult. With RESULT_OK it reconnects. With
	 * RESULT_CANCELED it posts "GOOGLEPLUS_LOGIN" error 1 and stops. Any other code clears
	 * shouldResolve and reconnects once, so a further failure does not resolve again.
	 */
	public void handleActivityResult(int request, int response, Intent data) {
		DebugUtil.LogDebug(logTag, "onActivityResult requestCode(" + request + ") resultCode(" + response + ") data:" + data);
		DebugUtil.LogDebug(logTag, "mGoogleApiClient isConnected = " + apiClient.isConnected());
		if (request == 9001) {
			boolean userCancelled = false;
			if (response != Activity.RESULT_OK) {
				shouldResolve  = false;
				if(response == Activity.RESULT_CANCELED) {
					DebugUtil.LogDebug(logTag, "User Cancel Connect !!!");
					postLoginResult("GOOGLEPLUS_LOGIN", 1, "");
					userCancelled = true;
				}
			}
			// reconnect unless the user cancelled the sign-in
			if(!userCancelled) {
				isResolving = false;
				// If a connection is already in progress or done, this skips connect() so that
				// onConnected does not fire twice.
				if( apiClient.isConnecting() || apiClient.isConnected() ) {
					return;
				}
				apiClient.connect();
			}
		}		
	}

	public final void runLoginTask() {
		// A new task is created on each call because an AsyncTask instance can only be executed
		// once.
		new LoginAsyncTask(this).execute();
	}
}
