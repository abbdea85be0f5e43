/*
 * Main game activity, built on the engine's GameActivity, that wires third-party SDKs into its
 * lifecycle. onCreate sets static DeviceInfo paths from string resources before the engine's
 * onCreate, then registers the activity and starts the platform, payment, help and WeChat SDKs.
 * onGameInit later completes platform SDK init and enables Crashlytics. Most lifecycle overrides
 * call super first and then forward to PlatformLifecycleManager, so the SDKs see each event after
 * the engine.
 */
package com.minelor.project;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.minelor.brutalage_test.R;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.sdk.AiHelp;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.facebook.FacebookAppEventLogger;
import com.minelor.facebook.FacebookInterface;
import com.minelor.facebook.GameAppInfo;
import com.minelor.store.PFPay;
import com.minelor.wechat.WechatInterface;

import thirdparty.platform.lifecycle.PlatformLifecycleManager;

public class CustomGameActivity extends GameActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		// instance is assigned first because the resource lookups below and getGameTitle read
		// through it.
		instance = this;
		DeviceInfo.APP_SUB_PATH = instance.getString(R.string.APP_SUB_PATH);
		DeviceInfo.DOC_SUB_PATH = instance.getString(R.string.DOC_SUB_PATH);
		DeviceInfo.AUTOUP_SUB_PATH = instance.getString(R.string.AUTOUP_SUB_PATH);
		DebugUtil.LogVerbose("CustomGameActivity", "apppath " + DeviceInfo.APP_SUB_PATH +"");
		DebugUtil.LogVerbose("CustomGameActivity", "docpath " + DeviceInfo.DOC_SUB_PATH +"");
		DebugUtil.LogVerbose("CustomGameActivity", "cachepath " + DeviceInfo.AUTOUP_SUB_PATH +"");
		// The engine's onCreate runs only after the three DeviceInfo paths are assigned.
		super.onCreate(savedInstanceState);
		GameAppInfo.setMainActivity(this);
		// The SDKs start after the base onCreate and after GameAppInfo holds this activity.
		PlatformLifecycleManager.onCreateSdk(this);
		PFPay.initialize(this);
		AiHelp.install(this);
		WechatInterface.Initialize(this);

		// The conversion report is sent only on the google_cn_android channel.
		if (CommonUtils.getChannel().equals("google_cn_android")) {
			AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
					"",
					"",
					"0.00",
					false);
		}
	}
	@Override
    public void onGameInit() {
		// Second stage of platform setup, after onCreateSdk in onCreate. Crash reports are then
		// keyed to the device UDID.
		PlatformLifecycleManager.initSdk(this);
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		FirebaseCrashlytics.getInstance().setUserId(DeviceInfo.getUdid());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled result for request 64206 without data skips the base handler only
		if (requestCode != 64206 || resultCode != Activity.RESULT_CANCELED || data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		// The Facebook and platform handlers receive every result, including the cancelled one the
		// base handler skips.
		FacebookInterface.handleActivityResult(requestCode, resultCode, data);
		PlatformLifecycleManager.onActivityResultSdk(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onStop() {
		super.onStop();

		PlatformLifecycleManager.onStopSdk(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		PlatformLifecycleManager.onDestroySdk(this);
	}
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		PlatformLifecycleManager.onNewIntentSdk(intent);
	}
	@Override
	public void onPause() {		
		super.onPause();

		// Facebook event logging is deactivated before the platform SDKs are paused.
		FacebookAppEventLogger.deactivateApp();
		PlatformLifecycleManager.onPauseSdk(this);
	}
	@Override
	public void onRestart() {
		super.onRestart();

		PlatformLifecycleManager.onRestartSdk(this);
	}
	@Override
	public void onResume() {

		// Automated usage reporting is enabled before the engine resumes, and only on the
		// google_cn_android channel.
		if (CommonUtils.getChannel().equals("google_cn_android")) {
			AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(), "");
		}
		super.onResume();

		// Facebook logging is reactivated after the engine resumes, and then the platform SDKs are
		// resumed.
		FacebookAppEventLogger.activateApp();
		PlatformLifecycleManager.onResumeSdk(this);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}


    @Override
    public String getGameTitle() {
        // The title is the PreferenceName string resource, read through the static instance set in
        // onCreate.
        return instance.getString(R.string.PreferenceName);
    }
}
