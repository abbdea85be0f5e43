/*
 * Gives the native layer access to Play Games achievements and leaderboards. The static JNI entry
 * points wrap each request in a runnable posted to the UI thread. The instance methods act only
 * while the shared GoogleApiClient, supplied by GooglePlusClient.init, is connected. Results go
 * back through postResult on the GL thread. A SecurityException disconnects the client and posts
 * "GP_GAME" with error 5, while other exceptions are only logged.
 */
package com.minelor.engine.utils.sdk;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import game.engine.utils.sdk.tasks.DisplayAchievementsRunnable;
import game.engine.utils.sdk.tasks.DisplayLeaderboardRunnable;
import game.engine.utils.sdk.tasks.UnlockAchievementRunnable;
import game.engine.utils.sdk.tasks.UpdateLeaderboardsRunnable;
import game.engine.utils.sdk.tasks.PostResultRunnable;

public class GoogleGameSupport {
	public static String logTag = "TFF-GoogleGameSupport";
	/**
	 * This is the same client object that GooglePlusClient builds and connects; this class never
	 * connects it itself.
	 */
	public GoogleApiClient apiClient = null;
	public Activity activity = null;
	public static GoogleGameSupport instance;

	public native static void initJNI();
	/**
	 * Queued on the GL thread so that native code receives the result on the thread it runs on.
	 */
	public static void postResult(String action, int error, String arg) {
		CommonUtils.queueGlRunnable(new PostResultRunnable(action, error, arg));
	}
	
	/**
	 * The first call creates the singleton and runs initJNI once. Later calls return the same
	 * object.
	 */
	public static GoogleGameSupport getInstance() {
		if (null == instance) {
			instance = new GoogleGameSupport();
			instance.init();
		}
		return instance;
	}

	public final void init() {
		initJNI();
	}

	//utility methods for jni call
	public static void unlockAchievementsJNI(final String id){
		CommonUtils.runOnUiThread(new UnlockAchievementRunnable(id));
	}
	public static void displayAchievementsJNI(){
		CommonUtils.runOnUiThread(new DisplayAchievementsRunnable());
	}
	public static void updateLeaderboardsDataJNI(final String id,final String power){
		CommonUtils.runOnUiThread(new UpdateLeaderboardsRunnable(id,power));

	}
	public static void displayLeaderboardJNI(final String id){
		CommonUtils.runOnUiThread(new DisplayLeaderboardRunnable(id));
	}
	
	public void unlockAchievement(String ID) {
		DebugUtil.LogDebug(logTag,"phy unlockAchievements: " + ID );

		// When the client is absent or not connected, nothing happens and no result is posted.
		if(apiClient != null && apiClient.isConnected()){
			try {
				Games.Achievements.unlock(apiClient,ID);
				postResult("GP_GAME_ACHIEVEMENTS", 0, ID);
			} catch (SecurityException e) {
				DebugUtil.LogDebug(logTag, "phy unlockAchievements exception:");
				apiClient.disconnect();
				postResult("GP_GAME", 5, "");
			} catch (Exception e) {
				DebugUtil.LogDebug(logTag, "phy unlockAchievements exception ingnore:");
			}
		}
	
	}

	public void setApiClient(GoogleApiClient apiClient) {
		this.apiClient = apiClient;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void submitLeaderboardScore(String ID, String power) {
		long powerLong; 
		try {
			// The score must parse as a long. For example, "1500" becomes 1500, while "1.5" or
			// "abc" is logged and the method returns without posting a result.
			powerLong = Long.parseLong( power );
		} catch (Exception e)
		{
			DebugUtil.LogException(logTag,e);
			return;
		}
		DebugUtil.LogDebug(logTag,"phy updateLeaderboardsData: " + ID + "|| power: " + power);

		DebugUtil.LogDebug(logTag,"phy updateLeaderboardsData: after convert-> " + powerLong);

		if(apiClient != null && apiClient.isConnected()){
			try {

				Games.Leaderboards.submitScore(apiClient, ID, powerLong);
				// On success, the original string is posted back, not the parsed long.
				postResult("GP_GAME_LEADERBOARD", 0, power);
			} catch (SecurityException e) {
				DebugUtil.LogDebug(logTag, "phy updateLeaderboardsData exception:");
				apiClient.disconnect();
				postResult("GP_GAME", 5, "");
			} catch (Exception e) {
				DebugUtil.LogDebug(logTag, "phy updateLeaderboardsData exception ingnore:");
			}
		}
	}
		
	public void displayAchievements() {
		DebugUtil.LogDebug(logTag,"phy displayAchievements");
		if(apiClient != null && apiClient.isConnected()){
			// setActivity must have run; GooglePlusClient.init does this.
			if(this.activity == null){
				DebugUtil.LogDebug(logTag, "Activity == null,Set Activity First!");
				return;
			}
			try {

				// GooglePlusClient.handleActivityResult only acts on request code 9001, so the
				// result for 9005 is not handled there.
				activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 9005);
			} catch (SecurityException e) {
				DebugUtil.LogException(logTag, e);
				apiClient.disconnect();

				postResult("GP_GAME", 5, "");

			} catch (Exception e){
				DebugUtil.LogException(logTag, e);
				DebugUtil.LogDebug(logTag, "phy displayAchievements exception ingnore:");
			}
		}
	}

	public void displayLeaderboard(String ID) {
		DebugUtil.LogDebug(logTag,"phy displayLeaderboard ID" + ID);
		if(apiClient != null && apiClient.isConnected()){
			if(this.activity == null){
				DebugUtil.LogDebug(logTag, "this.activity == null");
				return;
			}
			try {
				
				// Unlike an unlock or a score submission, a successful display posts no result.
				activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient,ID),9006);
			}catch (SecurityException e) {
				DebugUtil.LogDebug(logTag, "phy displayLeaderboard exception:");
				apiClient.disconnect();
				postResult("GP_GAME", 5, "");
			}catch (Exception e){
				DebugUtil.LogDebug(logTag, "phy displayLeaderboard exception ingnore:");
			}
		}
		
	}

	
}
