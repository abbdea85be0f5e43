/*
 * Collects device, memory, screen, locale, app and path facts into one shared DeviceInfo and
 * serves them through static getters. init must run after GameActivity.instance exists; initSelf
 * fetches the activity, connectivity and telephony services and then fills fields in a fixed
 * order, with initMemInfo relying on the ActivityManager fetched before it. The advertising ID is
 * filled later by a background thread, so adid and getDeviceInfo can change after init returns.
 * purge drops the shared instance; afterwards only getScreenWidth and getScreenHeight check for
 * null.
 */
package com.minelor.engine.utils.system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;

import com.appsflyer.AppsFlyerLib;
import com.minelor.brutalage_test.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.network.NetUtils;

import com.game.engine.PermissionHandler;
import com.game.engine.platform.jni.NativeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    public final static String TAG = "TFF-DeviceInfo";

    // os system
    public int screenWidth;
    public int screenHeight;
    public String osVersion; //系统版本
    public String deviceVersion; //手机品牌和型号

    // mem
    public long totalMem;
    /**
     * heapSize holds ActivityManager.getMemoryClass, which is in megabytes, while totalMem,
     * availMem and threshold are byte counts.
     */
    public int heapSize;
    public long availMem;
    public long threshold;
    // display
    public float widthScale;
    /**
     * Both scales are screen pixels divided by the stage size chosen in initScreenInfo; they stay
     * 1.0 until it runs.
     */
    public float heightScale;
    // netWork
    public String macAddress;
    public String androidId;
    public String udid;
    /**
     * Written by the thread started in initPhoneInfo and read from other threads, hence volatile;
     * it stays "" until that lookup succeeds.
     */
    public volatile String adid;
    public String deviceid;

    public String proxyAddr;
    public long cpuMaxFreq;   //cpu Max freq in Khz

    // country & language
    public String language;
    public String country;
    public String timeZone;
    /**
     * Raw UTC offset in seconds, without daylight saving; -1 until initSysInfo runs.
     */
    public int timeZoneDiff;

    // app info
    public String packageName;
    public String versionName;
    public int versionCode;
    public String appName;
    /**
     * Whole seconds since the epoch, held as an int.
     */
    public int firstInstallTime;

    // paths
    public String docPath;
    public String appPath;
    public String cachePath;
    public String homePath;
    public String tempPath;
    public String externalPathRoot;

    public static final boolean DEBUG_SYS_INFO = false;
    public static final boolean DEBUG_PHONE_INFO = true;
    public static final boolean DEBUG_MEM_INFO = false;
    public static final boolean DEBUG_APP_INFO = false;
    public static final boolean DEBUG_PATH = false;
    /**
     * Appended to the game root in initPaths, so they must be set before init; with the default ""
     * appPath, docPath and cachePath all equal the root.
     */
    public static String APP_SUB_PATH = "";
    public static String DOC_SUB_PATH = "";
    public static String AUTOUP_SUB_PATH = "";

    /**
     * Design resolution; initScreenInfo replaces these defaults.
     */
    public float STAGE_WIDTH = 960;
    public float STAGE_HEIGHT = 640;

    public ActivityManager activityManager = null;
    public ConnectivityManager connectManager = null;
    public TelephonyManager telephonyManager = null;
    /**
     * Created at class load, but its fields hold only placeholders until init is called.
     */
    public static DeviceInfo mDeviceInfo = new DeviceInfo();
    public int devicePerformanceLevel;

    public String thirdPartyID;

    /**
     * Identifier fields start as "", which the equals checks in getDeviceInfo depend on; locale
     * and path fields start as null, so their getters return null before init.
     */
    public DeviceInfo() {
        activityManager = null;
        connectManager = null;
        telephonyManager = null;
        STAGE_WIDTH = 960;
        STAGE_HEIGHT = 640;
        osVersion = "";
        deviceVersion = "";

        cpuMaxFreq = 0;
        proxyAddr = "";
        macAddress = "";
        androidId = "";
        udid = "";
        adid = "";
        deviceid = "";
        devicePerformanceLevel = 0;//设备性能等级
        totalMem = 0;
        heapSize = 0;
        availMem = 0;
        threshold = 0;
        widthScale = 1.0f;
        heightScale = 1.0f;
        language = null;
        country = null;
        timeZone = null;
        timeZoneDiff = -1;
        packageName = "";
        versionName = "";
        versionCode = 0;
        appName = "";
        firstInstallTime = 0;
        // paths
        docPath = null;
        appPath = null;
        cachePath = null;
        homePath = null;
        tempPath = null;
        externalPathRoot = null;

        thirdPartyID = null;
    }


    /**
     * Calling it again overwrites the same instance's fields.
     */
    public static void init() {
        mDeviceInfo.initSelf(GameActivity.instance);
    }

    /**
     * The three services are fetched before the init steps because initMemInfo calls
     * activityManager.
     */
    private void initSelf(Activity instance) {
        activityManager = (ActivityManager) instance
                .getSystemService(Context.ACTIVITY_SERVICE);
        connectManager = (ConnectivityManager) instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) instance
                .getSystemService(Context.TELEPHONY_SERVICE);

        initPhoneInfo();
        initMemInfo();
        initScreenInfo();
        initSysInfo();
        initAppInfo();
        initPaths();
    }

    /**
     * getRawOffset is in milliseconds, so UTC+8 gives 28800000 / 1000 = 28800 seconds.
     */
    private void initSysInfo() {
        HashMap<String, Object> sysInfo = new HashMap<String, Object>();
        sysInfo.put("language", NativeHelper.getSystemLanguage());
        sysInfo.put("country", Locale.getDefault().getCountry());
        sysInfo.put("timeZone", TimeZone.getDefault().getID());
        sysInfo.put("timeZoneDiff",
                TimeZone.getDefault().getRawOffset() / 1000);

        language = (String) sysInfo.get("language");
        country = (String) sysInfo.get("country");
        timeZone = (String) sysInfo.get("timeZone");
        timeZoneDiff = (Integer) sysInfo.get("timeZoneDiff");
    }

    private void initAppInfo() {
        appName = GameActivity.instance.getString(R.string.app_name);
        packageName = GameActivity.instance.getPackageName();
        PackageManager pm = GameActivity.instance.getPackageManager();

        try {
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);

            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
            // Long division by 1000 gives whole seconds, e.g. 1500000000123 ms becomes 1500000000,
            // which fits in an int.
            firstInstallTime = (int)Math.floor(pinfo.firstInstallTime / 1000);

        } catch (PackageManager.NameNotFoundException e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    /**
     * appPath, docPath and cachePath sit under the game root from CommonUtils; homePath and
     * tempPath are the app's private files and cache directories.
     */
    private void initPaths() {
        String externalPath = CommonUtils.getGameRootPath();

        appPath = externalPath + APP_SUB_PATH;
        docPath = externalPath + DOC_SUB_PATH;
        cachePath = externalPath + AUTOUP_SUB_PATH;

        homePath = GameActivity.instance.getFilesDir().getAbsolutePath();
        tempPath = GameActivity.instance.getCacheDir().getAbsolutePath();

        externalPathRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

        // mkdirs results are ignored, so a directory that cannot be made leaves only its path
        // string; existing directories are left as they are.
        ensurePathExists(appPath);
        ensurePathExists(docPath);
        ensurePathExists(cachePath);
        ensurePathExists(homePath);
        ensurePathExists(tempPath);
        ensurePathExists(externalPathRoot);
    }

    /**
     * Fills identity and hardware fields. The advertising ID is requested on its own thread, so
     * this method returns before adid is known.
     */
    private void initPhoneInfo() {
        osVersion = android.os.Build.VERSION.RELEASE;
        String cpuvendor = getCpuVendor();
        // Brand, model, product and vendor joined by underscores, with the vendor text exactly as
        // getCpuVendor returns it, including any spaces after the colon.
        deviceVersion = String.format("%s_%s_%s_%s",
                Build.BRAND, Build.MODEL, Build.PRODUCT, cpuvendor);
        cpuMaxFreq = CPUInfo.GetCPUMaxFreqKHz();
        // Empty when no http.proxyHost system property is set.
        proxyAddr = System.getProperty("http.proxyHost") != null ? System.getProperty("http.proxyHost") : "";
        DebugUtil.LogInfo(TAG, "proxyAddr = " + proxyAddr);
        macAddress = getMac_Address();
        androidId = Settings.Secure.getString(GameActivity.instance.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // makeUDID hashes androidId, so this must stay after the assignment above.
        udid = makeUDID();
        devicePerformanceLevel = DevicePerformanceLevel.GetDeviceLevel();

        // AdvertisingIdClient.getAdvertisingIdInfo must not be called on the main thread, so it
        // runs here; any failure leaves adid as "".
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameActivity.instance);
                    adid = adInfo.getId();
                }catch (Exception e){
                }
            }
        }).start();

        if (DEBUG_PHONE_INFO) {
            DebugUtil.LogVerbose(TAG, String.format("osVersion: %s", osVersion));
            DebugUtil.LogVerbose(TAG, String.format("deviceVersion: %s", deviceVersion));
            DebugUtil.LogVerbose(TAG, String.format("CPU max frequence: %d", cpuMaxFreq));
            DebugUtil.LogVerbose(TAG, String.format("Mac Address: %s", macAddress));
            DebugUtil.LogVerbose(TAG, String.format("UDID: %s", udid));
            DebugUtil.LogVerbose(TAG, String.format("CPU_ABI: %s", Build.CPU_ABI));
            DebugUtil.LogVerbose(TAG, String.format("CPU_ABI2: %s", Build.CPU_ABI2));
        }

        // The AppsFlyer ID for this install, read after all other fields.
        thirdPartyID = AppsFlyerLib.getInstance().getAppsFlyerUID(GameActivity.instance);
    }

    /**
     * Returns the text after the first colon on the first line containing vendor_id, with '|'
     * changed to '-'. It returns the string "null" when no such line exists or reading fails, and
     * "" when /proc/cpuinfo does not exist.
     */
    private String getCpuVendor() {
        String cpuvendor = "";
        File fcpuinfo = new File("/proc/cpuinfo");
        if (fcpuinfo.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(
                        new File("/proc/cpuinfo")));
                String str = "";
                while (true) {
                    str = br.readLine();
                    if (str != null) {
                        if (str.contains("vendor_id")) {
                            // The limit of 2 keeps later colons, and the whitespace after the
                            // colon stays: "vendor_id\t: abc" gives " abc".
                            cpuvendor = str.split(":", 2)[1];
                            break;
                        }
                    } else {
                        // no vendor_id line found
                        cpuvendor = null;
                        break;
                    }
                }
                br.close();
            } catch (Exception e) {
                return "null";
            }
        }
        if (cpuvendor != null)
            return cpuvendor.replace('|', '-');
        else
            return "null";
    }

    static public String getMacAddress() {
        return mDeviceInfo.macAddress;
    }

    /**
     * Returns "unknown" on API 8 and below or when a lookup throws. When the permission check
     * passes it calls Build.getSerial; otherwise it reads the static SERIAL field by reflection.
     */
    @SuppressLint("MissingPermission")
    static public String getSERIAL() {
        String result = "unknown";
        if (Build.VERSION.SDK_INT > 8) {
            try {
                if (PermissionHandler.canUseGetSerial()) {
                    result = Build.getSerial();
                } else {
                    Object serialObject = Build.class.getField("SERIAL").get(
                            null);
                    result = serialObject.toString();
                }
                DebugUtil.LogDebug(TAG, "Serial: " + result);
            } catch (Exception ex) {
                DebugUtil.LogException(TAG, ex);
            }
        }
        return result;
    }

    private String getMac_Address() {
        WifiManager wifiManager = (WifiManager) GameActivity.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Returns "" when there is no connection info or no MAC address.
        if (wifiInfo == null || wifiInfo.getMacAddress() == null) {
            DebugUtil.LogDebug(TAG, String.format("wifiInfo == null? %s, wifiInfo.getMacAddress() == null? %s",
                    wifiInfo == null, wifiInfo == null || wifiInfo.getMacAddress() == null));
            return "";
        }
        return wifiInfo.getMacAddress();

    }

    /**
     * Requires activityManager from initSelf. getMemoryInfo fills availMem and threshold, the
     * free-memory level at which the system counts memory as low.
     */
    private void initMemInfo() {
        HashMap<String, Long> memInfo = new HashMap<String, Long>();
        memInfo.put("totalMem", MEMInfo.GetTotalMemoryInB());
        memInfo.put("heapSize", new Long(activityManager.getMemoryClass()));

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        memInfo.put("availMem", mi.availMem);
        memInfo.put("threshold", mi.threshold);

        totalMem = memInfo.get("totalMem");
        heapSize = memInfo.get("heapSize").intValue();
        availMem = memInfo.get("availMem");
        threshold = memInfo.get("threshold");
    }

    /**
     * Picks a stage from the ratio of the longer side to the shorter: 1.99 or more gives 1386x640,
     * above 1.5 gives 1136x640, and 1.5 or less gives 1024x768, swapped for portrait. For
     * 2340x1080 landscape the ratio is about 2.17, so the stage is 1386x640 and the scales are
     * 2340/1386 ≈ 1.688 and 1080/640 = 1.6875.
     */
    @SuppressWarnings("deprecation")
    private void initScreenInfo() {
        Display display = GameActivity.instance.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // A square screen counts as portrait and gets a 768x1024 stage.
        boolean isLandscape = screenWidth > screenHeight;

        float screenRatio = isLandscape ? screenWidth / (float)screenHeight : screenHeight / (float)screenWidth;
        if (screenRatio >= 1.99f) {
            DebugUtil.LogInfo(TAG, "se");
            STAGE_WIDTH = isLandscape ? 1386 : 640;
            STAGE_HEIGHT = isLandscape ? 640 : 1386;
        } else if (screenRatio > 1.5f && screenRatio < 1.99f) {
            STAGE_WIDTH = isLandscape ? 1136 : 640;
            STAGE_HEIGHT = isLandscape ? 640 : 1136;
        } else {
            STAGE_WIDTH = isLandscape ? 1024 : 768;
            STAGE_HEIGHT = isLandscape ? 768 : 1024;
        }
        widthScale = screenWidth / STAGE_WIDTH;
        heightScale = screenHeight /STAGE_HEIGHT;

        DebugUtil.LogVerbose(TAG, String.format("Screen size: %d x %d, widthScale: %f, heightScale: %f",
                screenWidth, screenHeight, widthScale, heightScale));
    }

    /**
     * mkdirs also creates missing parents; an exception, such as the NullPointerException from a
     * null path, is logged rather than thrown.
     */
    private void ensurePathExists(String dir) {
        try {
            File file = new File(dir);
            file.mkdirs();
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    // Access to instance data
    public static ActivityManager getActivityManager() {
        return mDeviceInfo.activityManager;
    }

    public static ConnectivityManager getConnectManager() {
        return mDeviceInfo.connectManager;
    }

    public static String getOsVersion() {
        return mDeviceInfo.osVersion;
    }

    public static String getDeviceVersion()
    {
        return mDeviceInfo.deviceVersion;
    }

    public static long getCpuMaxFreq()
    {
        return mDeviceInfo.cpuMaxFreq;
    }

    public static String getProxyAddr(String host)
    {
        return mDeviceInfo.proxyAddr;
    }

    public static long getTotalMem() {
        return mDeviceInfo.totalMem;
    }

    public static int getHeapSize() {
        return mDeviceInfo.heapSize;
    }

    public static long getAvailMem() {
        return mDeviceInfo.availMem;
    }

    public static long getThreshold() {
        return mDeviceInfo.threshold;
    }

    public static float getWidthScale() {
        return mDeviceInfo.widthScale;
    }

    public static float getHeightScale() {
        return mDeviceInfo.heightScale;
    }

    /**
     * With 1.688 and 1.6875 this returns 1.688, and getMinScale returns 1.6875.
     */
    public static float getMaxScale() {
        return mDeviceInfo.widthScale > mDeviceInfo.heightScale ? mDeviceInfo.widthScale : mDeviceInfo.heightScale;
    }

    public static float getMinScale() {
        return mDeviceInfo.widthScale > mDeviceInfo.heightScale ? mDeviceInfo.heightScale : mDeviceInfo.widthScale;
    }

    public static String getLanguage() {
        return mDeviceInfo.language;
    }

    public static String getCountry() {
        return mDeviceInfo.country;
    }

    public static String getTimeZone() {
        return mDeviceInfo.timeZone;
    }

    public static int getTimeZoneDiff() {
        return mDeviceInfo.timeZoneDiff;
    }

    public static String getPackageName() {
        return mDeviceInfo.packageName;
    }

    public static String getVersionName() {
        return mDeviceInfo.versionName;
    }

    public static int getVersionCode() {
        return mDeviceInfo.versionCode;
    }

    public static String getAppName() {
        return mDeviceInfo.appName;
    }

    public static int getFirstInstallTime() {
        return mDeviceInfo.firstInstallTime;
    }

    public static String getDocPath() {
        return mDeviceInfo.docPath;
    }

    public static String getAppPath() {
        return mDeviceInfo.appPath;
    }

    public static String getCachePath() {
        return mDeviceInfo.cachePath;
    }

    public static String getHomePath() {
        return mDeviceInfo.homePath;
    }

    public static String getTempPath() {
        return mDeviceInfo.tempPath;
    }

    public static String getExternalPath() {
        return mDeviceInfo.externalPathRoot;
    }

    public static String getUdid() {
        return mDeviceInfo.udid;
    }

    public static String getAndroidId() {
        return mDeviceInfo.androidId;
    }

    public static String getAdid() {
        return mDeviceInfo.adid;
    }

    /**
     * Guarded, so it returns 0 after purge instead of throwing.
     */
    public static int getScreenWidth() {
        return mDeviceInfo != null ? mDeviceInfo.screenWidth : 0;
    }

    public static int getScreenHeight() {
        return mDeviceInfo != null ? mDeviceInfo.screenHeight : 0;
    }

    public static TelephonyManager getTelephonyManager() {
        return mDeviceInfo.telephonyManager;
    }

    public static int getDevicePerformanceLevel() {
        return mDeviceInfo.devicePerformanceLevel;
    }

    public static String getThirdPartyID() {
        return mDeviceInfo.thirdPartyID;
    }

    /**
     * Builds an ID with a one-digit source prefix: "3" plus the advertising ID when known, else
     * "4" plus the Android ID, else "5" plus deviceid, else "1" plus the MAC address. Before the
     * background lookup finishes, the same device gets its "4" form and later its "3" form.
     */
    public static String getDeviceInfo(){
        if (!mDeviceInfo.adid.equals("")) {
            return "3" + mDeviceInfo.adid;
        }

        if (!mDeviceInfo.androidId.equals("")) {
            return  "4" + mDeviceInfo.androidId;
        }

        if (!mDeviceInfo.deviceid.equals("")) {
            return  "5" + mDeviceInfo.deviceid;
        }

        return "1" + mDeviceInfo.macAddress;
    }

    public static String getDeviceId() {
        return mDeviceInfo.deviceid;
    }

    // UDID is the MD5 of the Android ID followed by the serial number
    private String makeUDID() {
        String serialno = getSERIAL();
        return NetUtils.md5Encode(androidId + serialno);
    }


    /**
     * Drops the dots and parses the rest: "1.2.3" gives 123. Any other non-digit character makes
     * parseInt throw NumberFormatException.
     */
    public static int getVersionNumber() {
        final String version = mDeviceInfo.versionName.replace(".", "");
        return Integer.parseInt(version);
    }

    /**
     * Nothing here recreates the instance, so a later init throws NullPointerException when it
     * dereferences mDeviceInfo.
     */
    static public void purge() {
        if(mDeviceInfo != null){
            mDeviceInfo.activityManager = null;
            mDeviceInfo = null;
        }
    }
}
