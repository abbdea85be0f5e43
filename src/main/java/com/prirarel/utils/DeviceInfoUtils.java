/*
 * Gathers device and SIM details through one shared instance. The constructor reads model, OS
 * version, language, CPU type, total memory and screen size once, and the matching getters just
 * return those cached values. Identifier lookups (Android id, subscriber id, SIM serial and
 * country, phone number, IMEI, Wi-Fi MAC) run on every call and return "" unless MiddleUtils
 * reports that the user agreed to the protocol; the telephony ones also need READ_PHONE_STATE.
 * OAID is fetched through an optional plugin that answers through an IResultListener.
 */
package com.prirarel.utils;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.prirarel.bean.AppInfo;
import com.prirarel.listener.IResultListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoUtils {
    private final static String TAG = "sdkTgs.diu";
    private static volatile DeviceInfoUtils instance = null;
    /**
     * Static and overwritten by every getInstance call, so setScreenParams uses the first caller's
     * context while getWifiMacAddress uses the most recent one.
     */
    private static Context mContext;
    /**
     * Read buffer for the /proc files, of which only the first line is ever read.
     */
    private final int BUFFER_SIZE = 8 * 1024;
    /**
     * getAppInfoList returns this list itself, so changes a caller makes to it show up in
     * getAppInfo.
     */
    List<AppInfo> mAppInfoList = new ArrayList<>();
    private String deviceId = "";
    private String deviceName = "";
    private String OSName = "";
    private String OSVersion = "";
    private String OSVersionName = "";
    private String OSLanguage = "";
    private String cpuType = "";
    private long totalMemory = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Each reader below catches its own errors, so one unreadable source leaves its field at the
     * default without stopping the rest; mContext must be set first, which getInstance does before
     * constructing.
     */
    private DeviceInfoUtils() {
        try {
            deviceName = Build.MODEL;
            OSName = "Android";
            // SDK_INT gives the API level as digits, while RELEASE gives the user-visible version
            // string.
            OSVersion = String.valueOf(Build.VERSION.SDK_INT);
            OSVersionName = String.valueOf(Build.VERSION.RELEASE);
            Locale locale = Locale.getDefault();
            OSLanguage = locale.getLanguage();
            cpuType = readCpuType();
            totalMemory = readTotalMemory();
            setScreenParams();
        } catch (Exception e) {

        }


    }

    /**
     * The context is stored before the null check, so every call updates mContext even after the
     * instance exists.
     */
    public static DeviceInfoUtils getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            synchronized (DeviceInfoUtils.class) {
                if (instance == null) {
                    instance = new DeviceInfoUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Consent is checked against MiddleUtils' init activity rather than the passed context, which
     * only supplies the content resolver; any exception returns "".
     */
    public String getAndroidId(Context context) {
        try {
            if (!MiddleUtils.getInstance().getIsAgreeProtocol(MiddleUtils.getInstance().getInitActivity())) {
                Log.d("sdkTgs", "gIAP...adid return");
                return "";
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d("sdkTgs", "gIAP...adid " + androidId);
            return androidId;
        } catch (Exception ex) {
            Log.d("sdkTgs", "gIAP...adid ex");
            return "";
        }
    }

    public String getSubscriberId(Context context) {
        try {
            // Permission is checked before consent; either one failing returns "", as does any
            // exception thrown by the telephony call.
            if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            if (!MiddleUtils.getInstance().getIsAgreeProtocol(context)) {
                Log.d("sdkTgs", "gIAP...subid return");
                return "";
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String subId = tm.getSubscriberId();
                Log.d("sdkTgs", "gIAP...subid " + subId);
                return subId;
            }
        } catch (Exception ex) {
            Log.d("sdkTgs", "gIAP...subid ex");
            return "";
        }
    }

    public String getSimSerialNumber(Context context) {
        try {
            if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            if (!MiddleUtils.getInstance().getIsAgreeProtocol(context)) {
                Log.d("sdkTgs", "gIAP...simsn return");
                return "";
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simSerialNum = tm.getSimSerialNumber();
                Log.d("sdkTgs", "gIAP...simsn " + simSerialNum);
                return simSerialNum;
            }
        } catch (Exception ex) {
            Log.d("sdkTgs", "gIAP...simsn ex");
            return "";
        }
    }

    public String getSimCountryIso(Context context) {
        try {
            if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            if (!MiddleUtils.getInstance().getIsAgreeProtocol(context)) {
                Log.d("sdkTgs", "gIAP...simciso return");
                return "";
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simCountryIso = tm.getSimCountryIso();
                Log.d("sdkTgs", "gIAP...simciso " + simCountryIso);
                return simCountryIso;
            }
        } catch (Exception ex) {
            Log.d("sdkTgs", "gIAP...simciso ex");
            return "";
        }
    }

    /**
     * Whatever getLine1Number gives, including null or empty, is returned as is, unlike getImei,
     * which turns an empty id into "".
     */
    public String getMobileNumber(Context context) {
        try {
            if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            if (!MiddleUtils.getInstance().getIsAgreeProtocol(context)) {
                Log.d("sdkTgs", "gIAP...pnum return");
                return "";
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String pnum = tm.getLine1Number();
                Log.d("sdkTgs", "gIAP...pnum " + pnum);
                return pnum;
            }
        } catch (Exception ex) {
            Log.d("sdkTgs", "gIAP...pnum ex");
            return "";
        }
    }

    public String getImei(Context context) {
        try {
            if (!PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            if (!MiddleUtils.getInstance().getIsAgreeProtocol(context)) {
                Log.d("sdkTgs", "gIAP...imei return");
                return "";
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null device id throws in trim and the catch turns that into ""; an id of only
                // spaces trims to empty and also yields "".
                String imei = tm.getDeviceId().trim();
                Log.d("sdkTgs", "gIAP...imei " + imei);
                if (TextUtils.isEmpty(imei)) {
                    return "";
                } else {
                    return imei;
                }
            }
        } catch (Exception ex) {
            Log.d("sdkTgs", "gIAP...imei ex");
            return "";
        }
    }

    /**
     * Reaches the hidden SystemProperties.get(key, default) by reflection; an absent property
     * yields "unknown", and a failed reflective call leaves the string "null".
     */
    private String getSerialNo() {
        String sn = "null";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            // get is static, so the receiver argument is ignored and passing the class object
            // works.
            sn = (String) method.invoke(clazz, "ro.serialno", "unknown");
        } catch (Exception ex) {
        }
        return sn;
    }

    public String getWifiMacAddress() {
        try {
            // Consent uses MiddleUtils' init activity, while the Wi-Fi service comes from the
            // static mContext.
            if (!MiddleUtils.getInstance().getIsAgreeProtocol(MiddleUtils.getInstance().getInitActivity())) {
                Log.d("sdkTgs", "gIAP...macadd return");
                return "";
            }
            WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                String macAdd = info.getMacAddress();
                Log.d("sdkTgs", "gIAP...macadd " + macAdd);
                // A null or empty address becomes ""; a missing Wi-Fi service also falls through
                // to the final "".
                if (TextUtils.isEmpty(macAdd)) {
                    return "";
                } else {
                    return macAdd;
                }
            }
        } catch (Exception ex) {
            Log.d("sdkTgs", "gIAP...macadd ex");
        }
        return "";
    }

    /**
     * Example: the first line "Processor\t: AArch64 Processor rev 4" splits on whitespace into six
     * tokens, and dropping the first two rejoins the rest as "AArch64 Processor rev 4". A first
     * line with two or fewer tokens, or any read error, gives "".
     */
    public String readCpuType() {
        String line = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, BUFFER_SIZE);
            String text = br.readLine();
            String[] array = text.split("\\s+");
            // skip the first two tokens (field name and ':')
            for (int i = 2; i < array.length; i++) {
                line += array[i];
                if (i < array.length - 1) {
                    line += " ";
                }
            }
            br.close();
        } catch (Exception ignore) {
        }
        return line;

    }

    /**
     * Reads through mContext; any failure leaves both dimensions at 0.
     */
    private void setScreenParams() {
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } catch (Exception ignore) {
        }
    }

    /**
     * Takes the second token of the first line of /proc/meminfo, so "MemTotal:  3870000 kB" gives
     * 3870000, in the kB unit the file states; any read or parse failure gives 0.
     */
    private long readTotalMemory() {
        long TotalMemory = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, BUFFER_SIZE);
            String text = br.readLine();
            String[] array = text.split("\\s+");
            TotalMemory = Integer.valueOf(array[1]);
            br.close();
        } catch (Exception ignore) {
            TotalMemory = 0;
        }
        return TotalMemory;
    }

    public void getOAID(Context context, IResultListener listener) {
        getOaid(context, listener);
    }

    // looked up by reflection so the OAID plugin stays optional
    private void getOaid(Context context, IResultListener listener) {
        // The plugin method must be static with exactly (Context, IResultListener) parameters; on
        // success the plugin decides when to call the listener.
        try {
            Log.d("sdkTgs.diu", "getOaid request");
            Class<?> clazz = Class.forName("com.hu.plugin.oaid.Utils");
            Method method = clazz.getDeclaredMethod("getOaid", Context.class, IResultListener.class);
            method.invoke(clazz, context, listener);
        } catch (final Exception e) {
            Log.d("sdkTgs.diu", "getOaid...ex");
            // Any failure, including an absent plugin class, reports "" once so a caller waiting
            // on the listener still gets an answer; a null listener gets nothing.
            if (listener != null) {
                listener.onRet("");
            }
        }
    }

    //以下是获取信息
    public JSONArray getAppInfo() {
        // Each entry becomes an object with name, pkg and size; an entry whose conversion throws
        // is skipped, so the array can be shorter than the list.
        JSONArray array = new JSONArray();
        for (int i = 0; i < mAppInfoList.size(); i++) {
            try {
                JSONObject object = new JSONObject();
                object.put("name", mAppInfoList.get(i).getAppName());
                object.put("pkg", mAppInfoList.get(i).getPackageName());
                object.put("size", mAppInfoList.get(i).getApkSize());
                array.put(object);
            } catch (Exception e) {
            }
        }
        return array;
    }

    public List<AppInfo> getAppInfoList() {
        return mAppInfoList;
    }

    public String getCpuType() {
        return cpuType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getOSLanguage() {
        return OSLanguage;
    }

    public String getOSName() {
        return OSName;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public String getOSVersionName() {
        return OSVersionName;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public long getTotalMemory() {
        return totalMemory;
    }
}
