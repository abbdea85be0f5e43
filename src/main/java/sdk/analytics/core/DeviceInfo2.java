/*
 * Gathers hardware, system, network and id details for analytics events. init, given the activity,
 * records the screen size, the channel and the application context, and starts the advertising-id
 * fetch; until then the getters that need the context answer "", 0 or "none". All state is static,
 * so the shared instance is only the object init is called on.
 */
package sdk.analytics.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.minelor.engine.utils.system.CPUInfo;
import com.minelor.engine.utils.system.GPUInfo;
import com.minelor.engine.utils.system.MEMInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

// Device and app details for the platform's events. init() keeps the application context; the
// getters never throw and answer "" or 0 for what is unknown.
public class DeviceInfo2 {
    private static final DeviceInfo2 instance = new DeviceInfo2();
    /**
     * Bytes per mebibyte: 64 GiB of storage, 68719476736 bytes, comes out as 65536.
     */
    private static final long MB = 1024 * 1024;
    /**
     * The application context rather than the activity, so this static field does not keep the
     * activity alive after it is destroyed.
     */
    private static Context context;
    private static int screenWidth;
    private static int screenHeight;
    private static String marketType = "";
    /**
     * Volatile because the background thread started in init writes it while other threads may
     * read it.
     */
    private static volatile String googleAid = "";

    public static DeviceInfo2 sharedInstance() {
        return instance;
    }

    // The channel comes from the manifest's TChannel meta-data. The advertising id is fetched on
    // its own thread because the Play services call blocks; it stays "" when that fails.
    public void init(Activity activity) {
        context = activity.getApplicationContext();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                marketType = info.metaData.getString("TChannel", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.error("DeviceInfo2: no package info", e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    googleAid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    SdkLog.debug("DeviceInfo2: no advertising id (" + e.getMessage() + ")");
                }
            }
        }).start();
    }

    public static String getCpuVendor() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // When the kernel's cpuinfo has no vendor_id line, the loop ends and "" is
                // returned.
                if (line.startsWith("vendor_id")) {
                    // Keeps the text after the first colon, trimmed: "vendor_id\t: X" gives "X".
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getCpuModelName() {
        return CPUInfo.GetCPUName();
    }

    public static int getCpuProcessorCount() {
        return CPUInfo.GetNumberOfCPUCores();
    }

    // kHz
    public static long getCpuMaxFreq() {
        return CPUInfo.GetCPUMaxFreqKHz();
    }

    public static String getCpuArchitecture() {
        // The first listed ABI is the device's preferred one, e.g. arm64-v8a; an empty list gives
        // "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    // Known once the engine's renderer has reported them through GPUInfo.
    public static String getGpuVendor() {
        return GPUInfo.gl_vendor == null ? "" : GPUInfo.gl_vendor;
    }

    public static String getGpuModel() {
        return GPUInfo.gl_renderer == null ? "" : GPUInfo.gl_renderer;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static long getTotalMemoryMB() {
        return MEMInfo.GetTotalMemoryInMB();
    }

    public static long getTotalSpaceMB() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Integer division rounds down, so a partial mebibyte is dropped.
        return stat.getTotalBytes() / MB;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isRoot() {
        // Only checks whether either of the two usual su paths exists; nothing is run.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    public static long getPackageSize() {
        // Size in bytes of the installed APK file; 0 before init.
        return context == null ? 0 : new File(context.getApplicationInfo().sourceDir).length();
    }

    // A random id made on the first call and kept in the app's preferences until it is reinstalled.
    public static synchronized String getUDID() {
        // Nothing can be stored before init, so an early call gives "" rather than making an id;
        // synchronized so two first calls cannot each create one.
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("platform_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the id, so a second call in this process reads the same one back.
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }

    public static String getCurrentDate() {
        // Local time with the zone as a numeric offset such as +0800; the English locale keeps the
        // digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH).format(new Date());
    }

    public static String getMarketType() {
        return marketType;
    }

    public static String getAndroidId() {
        // Returns "" before init.
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMacAddress() {
        try {
            // With no wlan0 interface this is null, and the NullPointerException that follows
            // lands in the catch, so the answer is "".
            NetworkInterface wifi = NetworkInterface.getByName("wlan0");
            StringBuilder mac = new StringBuilder();
            for (byte b : wifi.getHardwareAddress()) {
                // Each byte becomes two uppercase hex digits with colons between: bytes 0x0A and
                // 0xFF give "0A:FF", and a negative byte prints as its unsigned value.
                mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGoogleAid() {
        return googleAid;
    }

    public static String getNetworkType() {
        // No context yet also ends in "none".
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return "none";
        }
        // Every connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    // No HMS SDK is integrated, so there is no Huawei OAID.
    public static String getHWOAID() {
        return "";
    }

    // Proportional set size of this process.
    public static long getRunningAppMemoryMB() {
        // getPss answers in kilobytes, so 204800 becomes 200.
        return Debug.getPss() / 1024;
    }

    public static String getVersionName() {
        try {
            // Before init the context is null, and the exception it causes is caught, giving "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
