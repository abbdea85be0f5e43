/*
 * Static bridge between the native game engine and Android. Native methods declared here call into
 * the engine, while the Java methods report device, network, channel and app details and forward
 * UI, webview, mail, URL, permission and download requests to GameActivity.instance. Webview and
 * alert calls post a runnable to the UI thread, then block the caller on webviewLock until
 * callbackDone turns true, which other code sets through setCallbackDone. Work meant for the
 * engine is queued on the GL view's thread, and queueGlRunnable, passTokenToNative and
 * queueTextEvent do nothing when the activity or GL view is absent.
 */
package com.minelor.engine.utils.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.minelor.brutalage_test.R;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.apk.ExpansionUtils;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.system.CPUInfo;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.system.GPUInfo;
import com.minelor.engine.utils.system.MEMInfo;

import app.engine.core.utils.common.AihelpMessageRunnable;
import app.engine.core.utils.common.PauseLuaRunnable;
import app.engine.core.utils.common.ResumeLuaRunnable;
import app.engine.core.utils.common.ReleaseJniRunnable;
import app.engine.core.utils.common.BackKeyRunnable;
import app.engine.core.utils.common.WebviewUrlRunnable;
import app.engine.core.utils.common.ExitGameDialogRunnable;
import app.engine.core.utils.common.BitmapDownloadTask;
import app.engine.core.utils.common.AlertViewRunnable;
import app.engine.core.utils.common.KeepScreenOnRunnable;
import app.engine.core.utils.common.WebviewCreateRunnable;
import app.engine.core.utils.common.WebviewHideRunnable;
import app.engine.core.utils.common.WebviewDestroyRunnable;
import app.engine.core.utils.common.WebviewMoveRunnable;
import app.engine.core.utils.common.LocaleUtils;
import app.engine.network.http.support.UrlOpenRunnable;
import com.game.engine.GameHandler;
import com.game.engine.PermissionHandler;
import com.game.engine.platform.jni.NativeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.UUID;

public class CommonUtils {
	/**
	 * Created during static initialization, so it binds to the Looper of the thread that first
	 * loads this class; Handler() throws if that thread has no Looper.
	 */
	public static Handler handler = new Handler();
	/**
	 * Serves only as the monitor for the blocking UI calls; getWebviewLock hands out the same
	 * object.
	 */
	public static String webviewLock = "";
	/**
	 * Volatile, so the thread blocked on webviewLock sees a value written from the UI thread; each
	 * blocking call resets it to false before posting its runnable.
	 */
	public static volatile boolean callbackDone = false;
	public static native void onDownBitMapEnd(String fileName, boolean result);

	public static void notifyDownBitMapEnd(String fileName, boolean result) {
		onDownBitMapEnd(fileName, result);
	}

	public static void adwordsReporter(String label, String value, boolean isRepeatable) {
		// Reports only for the google_cn_android channel; every other channel skips the conversion
		// report.
		if (getChannel().equals("google_cn_android")) {
			AdWordsConversionReporter.reportWithConversionId(GameActivity.instance.getApplicationContext(), "YOUR_CONVERSION_ID", label, value, isRepeatable);
		}
	}

	public static native boolean backKeyPressed();

	public static native void callLuaAihelpMessageArrive(String msg);

	public static native void callLuaHandleWebViewURL(String url);

	public static native void callLuaOnAlertViewCanceled(int result);

	public static native void callLuaOnPause();

	public static native void callLuaOnResume();

	/**
	 * Calls the native hook directly on the calling thread, with no queueing.
	 */
	public static void resumeLua() {
		callLuaOnResume();
	}

	public static void pauseLua() {
		callLuaOnPause();
	}

	public static boolean checkPermission() {
		return PermissionHandler.hasPermission();
	}

	/**
	 * Resetting callbackDone before posting matters: if the UI runnable finishes first, the loop
	 * sees true and returns without waiting, while a later reset would wipe that completion and
	 * wait forever. An interrupt is logged and the loop keeps waiting, and the method returns true
	 * whatever the outcome.
	 */
	public static boolean createWebview(String url, int width, int height, int x, int y) {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new WebviewCreateRunnable(url, width, height, x, y));

		synchronized(webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();

				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}

		return true;
	}

	public static native void addExpansionFiles(String expansionFilesPath);
	public static native void initJNI();
	public static native void initSysmailJNI();
	public static native void releaseJNI();
	public static native void releaseSysmailJNI();
	public static native void setUDIDPath(String home, String external);
	public static void release() {
		releaseJNI();
	}

	/**
	 * Uses the same blocking handshake as createWebview, waiting until callbackDone is set and
	 * webviewLock is notified.
	 */
	public static void destroyWebview() {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new WebviewDestroyRunnable());
		synchronized(webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();

				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
	}

	public static native void sendGCMTokenToGS(String token, boolean isRefreshed);

	/**
	 * Hands a push token to the engine on the GL thread; false while the engine is not running.
	 */
	public static boolean passTokenToNative(final String token) {
		if (GameActivity.instance == null || GameActivity.instance.glView == null) {
			return false;
		}
		queueGlRunnable(new Runnable() {
			@Override
			public void run() {
				// Tokens handed over this way are always reported as not refreshed.
				sendGCMTokenToGS(token, false);
			}
		});
		return true;
	}
	public static void disableIdleTimer(boolean disable) {
		// true posts a keep-screen-on message to GameActivity.handler, and false posts the message
		// that lets the screen turn off.
		if (disable) {
			GameActivity.handler.sendEmptyMessage(GameHandler.MSG_KEEP_SCREEN_ON);
		} else {
			GameActivity.handler.sendEmptyMessage(GameHandler.MSG_ALLOW_SCREEN_OFF);
		}
	}

	public static void sendGCMTokenToGSFinish(String gcmToken) {
	}

	public static void addFlurryError(String eventId, String message, String exception) {}

	/**
	 * Starts a new thread for each call and returns true at once, so the return value says nothing
	 * about whether the download succeeded.
	 */
	public static boolean downBitMap(String fileName, String md5) {
		System.out.println(fileName);
		BitmapDownloadTask task = new BitmapDownloadTask(fileName, md5);
		new Thread(task).start();

		return true;
	}

	public static void releaseSysmail() {
		releaseSysmailJNI();
	}
	
	
	public static boolean expansionNeedDownload() {
		// Non-gplay channels always get false. On gplay with the expansion already downloaded,
		// addExpansionFiles runs and false is returned.
		boolean isDownloaded = ExpansionUtils.Instance().expansionFilesDelivered();
		
		if (getChannel().equals("gplay") && isDownloaded) {
    		ExpansionUtils.Instance().addExpansionFiles();
    	}
		
		return getChannel().equals("gplay") && !isDownloaded;
	}
	
	public static native void expansionDownloadProgress(long totalTimeRemaining, long averageDownloadSpeed, long progress, float percent);
    public static native void expansionDownloadStateChanged(int newState);
    
    public static void expansionStartDownload() {
    	ExpansionUtils.Instance().startDownload();
    }

	public static native void onPermissionRequest(boolean isSuccess);

	
	
	public static boolean isBackKeyPressed() {
		return backKeyPressed();
	}

	/**
	 * Registers both native bridges first, then passes the home and external paths for the UDID.
	 */
	public static void init() {
		initJNI();
		initSysmailJNI();
		setUDIDPath(DeviceInfo.getHomePath(), DeviceInfo.getExternalPath());
	}

	public static String getAdid() {
		return DeviceInfo.getAdid();
	}

	public static int getAndroidDeviceAvailMem() {
		// Example: 3 GiB is 3221225472 bytes, which exceeds 2147483647, so the result is
		// 2147483647.
		long memavail = DeviceInfo.getAvailMem();
		// Bytes, capped at Integer.MAX_VALUE.
		return (int) Math.min(memavail, Integer.MAX_VALUE);
	}

	public static int getAndroidDeviceMem() {
		long memtotal = DeviceInfo.getTotalMem();
		// Bytes, capped at Integer.MAX_VALUE.
		return (int) Math.min(memtotal, Integer.MAX_VALUE);
	}

	public static String getAndroidId() {
		return DeviceInfo.getAndroidId();
	}

	public static String getAppVersion() {
		String appVersion = DeviceInfo.getVersionName();
		DebugUtil.LogErr("TFF-CommonUtils", String.format("getAppVersion %s ", appVersion));
		return appVersion;
	}

	public static String getAppVersionCode() {
		String appVersionCode = String.valueOf(DeviceInfo.getVersionCode());
		DebugUtil.LogErr("TFF-CommonUtils", String.format("getAppVersionCode %s ", appVersionCode));
		return appVersionCode;
	}

	public static int getAppVersionNumber() {
		int appVersionNumber = DeviceInfo.getVersionNumber();
		DebugUtil.LogErr("TFF-CommonUtils", String.format("getAppVersionNumber %s ", String.valueOf(appVersionNumber)));
		return appVersionNumber;
	}

	/**
	 * Yields "Build/" followed by the platform's Build.ID string.
	 */
	public static String getBuildID() {
		return "Build/" + Build.ID;
	}

	public static String getBundleIdentifier() {
		return DeviceInfo.getPackageName();
	}
	
	/**
	 * Falls back to "gplay" only when the package lookup throws NameNotFoundException; otherwise
	 * it returns whatever the TChannel meta-data entry holds, which is null if that key is absent.
	 */
	public static String getChannel() {
		String appChannel = "gplay";
		
		try {
			ApplicationInfo appInfo = GameActivity.instance.getPackageManager()
					.getApplicationInfo(GameActivity.instance.getPackageName(), PackageManager.GET_META_DATA);
			appChannel = appInfo.metaData.getString("TChannel");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appChannel;
	}

	/**
	 * Prefers the SIM country and falls back to the locale's country only when the SIM reports an
	 * empty string; for example "us" becomes "US". The result can be empty.
	 */
	public static String getCountryCode() {
		GameActivity activity = GameActivity.instance;
		String country = "";
		TelephonyManager mTelephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephonyManager != null) {
			country = mTelephonyManager.getSimCountryIso();
		}

		if (country.equals("")) {
			Locale aLocal = activity.getResources().getConfiguration().locale;
			country = aLocal.getCountry();
		}

		country = country.trim().toUpperCase();
		DebugUtil.LogDebug("TFF-CommonUtils", String.format("android get courntry code = %s", country));
		return country;
	}

	public static String getDeviceId() {
		return DeviceInfo.getDeviceId();
	}

	public static String getDeviceInfo() {
		return DeviceInfo.getDeviceInfo();
	}

	public static String getDeviceInfoNew() {
		String deviceInfoJson = "";

		try {
			// The values are inserted without JSON escaping, and 2DArrTex, Instancing and ScreenRR
			// are fixed.
			deviceInfoJson = String.format("{" +
					"\"model\":\"%s\"," +
					"\"memory\":\"%d\"," +
					"\"os\":\"%s\"," +
					"\"CPUCou\":\"%d\"," +
					"\"CPUFre\":\"%d\"," +
					"\"CPUTyp\":\"%s\"," +
					"\"GPUNam\":\"%s\"," +
					"\"GPUMem\":\"%d\"," +
					"\"GPUTyp\":\"%s\"," +
					"\"network\":\"%s\"," +
					"\"2DArrTex\":\"False\"," +
					"\"Instancing\":\"False\"," +
					"\"ScreenRR\":\"30\"" +
					"}", Build.MODEL, MEMInfo.GetTotalMemoryInMB(), getOSVersion(), CPUInfo.GetNumberOfCPUCores(), CPUInfo.GetCPUMaxFreqMHz(),
					CPUInfo.GetCPUType(), GPUInfo.gl_renderer, GPUInfo.GetTotalMemoryInMB(), GPUInfo.GetGPUType(), getNetworkType());
		} catch (Exception e) {
			// Any exception during formatting, such as a value that does not fit its %d slot,
			// leaves the result as an empty string.
			DebugUtil.LogErr("TFF-CommonUtils", e.getMessage());
		}

		return deviceInfoJson;
	}

	public static String getDeviceLanguage() {
		return DeviceInfo.getLanguage();
	}

	public static int getDevicePerformanceLevel() {
		return DeviceInfo.getDevicePerformanceLevel();
	}

	public static String getDeviceVersion() {
		return DeviceInfo.getDeviceVersion();
	}

	public static int getDragPixes() {
		DisplayMetrics dM = new DisplayMetrics();
		GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dM);
		// Scales vertical DPI by 6/132 and truncates: a ydpi of 440 gives 2640 / 132 = 20 pixels.
		return (int) (dM.ydpi * 6.f / 132.f);
	}

	public static int getFirstInstallTime() {
		return DeviceInfo.getFirstInstallTime();
	}

	public static String getGameName() {
		return DeviceInfo.getAppName();
	}

	public static String getGameRootPath() {
		File data_dir = GameActivity.instance.getFilesDir();

		return data_dir.getAbsolutePath();
	}

	public static String getMacAddress() {
		// Turns colon separators into hyphens, so "aa:bb:cc" becomes "aa-bb-cc".
		return DeviceInfo.getMacAddress().replace(":", "-");
	}

	/**
	 * Returns "" when there is no connectivity manager, no active available network, or mobile
	 * data is neither connected nor connecting; a connected or connecting wifi link always wins.
	 * Mobile subtypes map to 2g, 3g or 4g.
	 */
	public static String getNetworkType() {
		ConnectivityManager cm = DeviceInfo.getConnectManager();
		if (cm == null) {
			return "";
		}

		NetworkInfo active = cm.getActiveNetworkInfo();
		if (active != null) {
			if (active.isAvailable()) {
				// A wifi link that is connected or connecting wins over mobile.
				NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifi != null) {
					State state = wifi.getState();
					if (state != null) {
						if ((state == State.CONNECTED) || (state == State.CONNECTING)) {
							return "wifi";
						}
					}
				}

				NetworkInfo imsi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (imsi != null) {
					State state = imsi.getState();
					String curDataType = imsi.getSubtypeName();
					if (state != null) {
						// With wifi already ruled out, a mobile link that is not connected or
						// connecting means no usable network.
						if (!((state == State.CONNECTED) || (state == State.CONNECTING))) {
							return "";
						}

						int networkType = imsi.getSubtype();
						switch (networkType) {
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_IDEN: {
								return "2g";
							}
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_HSPAP: {
								return "3g";
							}
							case TelephonyManager.NETWORK_TYPE_LTE: {
								return "4g";
							}
							default: {

								// An unlisted subtype counts as 3g only when its name is TD-SCDMA,
								// WCDMA or CDMA2000, ignoring case; any other name yields "*g".
								if (!curDataType.equalsIgnoreCase("TD-SCDMA")
										&& !curDataType.equalsIgnoreCase("WCDMA")
										&& !curDataType.equalsIgnoreCase("CDMA2000")) {
									return "*g";
								}

								return "3g";
							}
						}
					}
				}
			}
		}

		return "";
	}

	public static String getOSVersion() {
		return DeviceInfo.getOsVersion();
	}

	public static String getProxyAddr(String url) {
		return DeviceInfo.getProxyAddr(url);
	}

	public static String getSERIAL() {
		return DeviceInfo.getSERIAL();
	}

	public static String getThirdPartyID() {
		// A null third-party ID is reported as an empty string.
		if (DeviceInfo.getThirdPartyID() != null) {
			return DeviceInfo.getThirdPartyID();
		}
		return "";
	}

	public static String getTimeZone() {
		return DeviceInfo.getTimeZone();
	}

	public static int getTimeZoneDiff() {
		return DeviceInfo.getTimeZoneDiff();
	}

	public static String getUDID() {
		return DeviceInfo.getUdid();
	}

	public static void hideWebview(boolean hide) {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new WebviewHideRunnable(hide));

		synchronized(webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();

				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
	}

	public static void killProcess() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}

	/**
	 * The URL is normalized first, then opened by a runnable posted to GameActivity.handler, so
	 * the caller does not wait for it.
	 */
	public static void openURL(String url) {
		DebugUtil.LogDebug("TFF-CommonUtils", "openURL: "+url);
		String fixedUrl = ExtHttpConnection.normalizeUrl(url);
		GameActivity.handler.post(new UrlOpenRunnable(fixedUrl));
	}

	public static void permissionRequest() {
		PermissionHandler.requestPermission();
	}

	
	public static void requestKeepScreenOn(boolean value) {
		runOnUiThread(new KeepScreenOnRunnable(value));
	}

	/**
	 * Opens a share chooser prefilled with recipient, subject and body, and returns true once the
	 * chooser is started, not once mail is sent.
	 */
	public static boolean sendMail(String to, String subject, String body) {
		Log.e("mailer", "sendMailInJava " + to + " " + body);
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);
		Activity activity = GameActivity.instance;
		activity.startActivity(Intent.createChooser(email, activity.getString(R.string.send_mail_tip)));
		return true;
	}

	public static void setLocale(String language) {
		// Maps the language code through LocaleUtils before the comparison and save in the
		// two-argument overload.
		setLocale(GameActivity.instance, LocaleUtils.mapLanguage(language));
	}

	public static void showAlertView(String title, int count) {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new AlertViewRunnable(count, title));

		synchronized(webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();

				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
	}

	public static void showExitGameDialog() {
		GameActivity.instance.runOnUiThread(new ExitGameDialogRunnable());
	}

	/**
	 * Any exception while queueing the back-key runnable is swallowed.
	 */
	public static void queueBackKey() {
		try {
			queueGlRunnable(new BackKeyRunnable());
		} catch (Exception e) {
		}
	}

	/**
	 * Returns 1 if mobile data is connected, otherwise checks wifi; 0 means neither network is
	 * connected.
	 */
	public static int isNetConnected() {
		int result = 0;
		int networkType = ConnectivityManager.TYPE_MOBILE;
		if (ConnectivityManager.isNetworkTypeValid(networkType)) {
			ConnectivityManager connectMgr = DeviceInfo.getConnectManager();
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(networkType);
			if ((mobNetInfo != null) && (mobNetInfo.isConnected())) {
				result = 1;
			}
		}

		networkType = ConnectivityManager.TYPE_WIFI;
		if ((result == 0) && (ConnectivityManager.isNetworkTypeValid(networkType))) {
			ConnectivityManager connectMgr = DeviceInfo.getConnectManager();
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(networkType);
			if ((mobNetInfo != null) && (mobNetInfo.isConnected())) {
				result = 1;
			}
		}

		return result;
	}

	public static int isReachableWifi() {
		int networkType = ConnectivityManager.TYPE_WIFI;
		if (ConnectivityManager.isNetworkTypeValid(networkType)) {
			ConnectivityManager connectMgr = DeviceInfo.getConnectManager();
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(networkType);
			if ((mobNetInfo != null) && (mobNetInfo.isConnected())) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Unlike queueGlRunnable, these three dereference GameActivity.instance.glView directly, so
	 * the activity and its GL view must exist.
	 */
	public static void queuePauseLua() {
		GameActivity.instance.glView.queueEvent(new PauseLuaRunnable());
	}

	public static void queueResumeLua() {
		GameActivity.instance.glView.queueEvent(new ResumeLuaRunnable());
	}

	public static void queueReleaseJni() {
		GameActivity.instance.glView.queueEvent(new ReleaseJniRunnable());
	}

	public static void moveWebview(int x, int y) {
		callbackDone = false;
		GameActivity.instance.runOnUiThread(new WebviewMoveRunnable(x, y));

		synchronized(webviewLock) {
			while (!callbackDone) {
				try {
					webviewLock.wait();

				} catch (InterruptedException e) {
					DebugUtil.LogException("TFF-CommonUtils", e);
				}
			}
		}
	}

	/**
	 * Generates a fresh random UUID on every call; nothing is stored here.
	 */
	public static String newUDID() {
		return UUID.randomUUID().toString();
	}

	public static String getWebviewLock() {
		return webviewLock;
	}

	public static boolean queueTextEvent(String text) {
		if (GameActivity.instance != null && GameActivity.instance.glView != null) {
			GameActivity.instance.glView.queueEvent(new AihelpMessageRunnable(text));
			return true;
		}
		return false;
	}
	
	public static void onAlertViewCanceled(final int result) {
		callLuaOnAlertViewCanceled(result);
	}

	/**
	 * Only sets the flag; a thread blocked in webviewLock.wait() wakes once the lock is notified,
	 * and then sees the new value.
	 */
	public static boolean setCallbackDone(boolean done) {
		callbackDone = done;
		return done;
	}

	public static void runOnUiThread(Runnable r) {
		GameActivity.instance.runOnUiThread(r);
	}

	/**
	 * Writes the language under KEY_USER_SET_LANGUAGE only when it differs from NativeHelper's
	 * current language; an equal value returns without writing.
	 */
	public static void setLocale(Activity context, String language) {
		String oldLocale = NativeHelper.getLanguage();
		if (language.equals(oldLocale)) {
			return;
		}

		NativeHelper.saveString("KEY_USER_SET_LANGUAGE", language);
	}

	public static boolean saveBitmapToFile(Bitmap bitmap, String url) throws Exception {
		String rootPath = getGameRootPath();
		
		File dir_file = new File(rootPath + DeviceInfo.AUTOUP_SUB_PATH + "/data2");

		// mkdirs also returns false when the directory already exists, so this message appears on
		// every save after the first.
		if (!dir_file.mkdirs()) {
			DebugUtil.LogDebug("TFF-CommonUtils", "Directory not created");
		}

		// The file is written to <files dir><AUTOUP_SUB_PATH>/data2/<url>.png, with url used as
		// the file name as given.
		File file = new File(rootPath + DeviceInfo.AUTOUP_SUB_PATH + "/data2", url + ".png");

		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The stream is always closed, but the return value only shows whether an
				// exception occurred, not whether compress succeeded.
				if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					out.flush();
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Silently drops the runnable when the activity or its GL view is absent.
	 */
	public static void queueGlRunnable(Runnable runnable) {
		if (GameActivity.instance != null && GameActivity.instance.glView != null) {
			GameActivity.instance.glView.queueEvent(runnable);
		}
	}

	public static void queueNamedEvent(String event) {
		queueGlRunnable(new WebviewUrlRunnable(event));
	}
}
