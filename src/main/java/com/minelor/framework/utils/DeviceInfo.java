/*
 * Holds process-wide device state in a lazily created singleton. Init sets the app's internal
 * files path and an external path, and HandleIntent fills the push fields from intent extras. The
 * path accessors return an empty string until Init has run.
 */
package com.minelor.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    public DeviceInfo() {
    }

    public static DeviceInfo GetInstance() {
        // Created on first use with no paths set; Init must be called separately before HomePath
        // and ExternalPath become non-empty.
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
        }

        return mDeviceInfo;
    }

    public String HomePath() {
        return EnsureString(mHomePath);
    }

    public String ExternalPath() {
        return EnsureString(mExternalPath);
    }

    /**
     * Empty until an intent carries non-empty values; later intents only replace them with
     * non-empty values and never clear them.
     */
    public String PushId = "";
    public String PushGoto = "";

    public void Init(Activity it) {
        InitPaths(it);
    }

    private void InitPaths(Activity it) {
        mHomePath = it.getFilesDir().getAbsolutePath();

        // Below Android 10, the shared external storage root is used; from 10 on, it is the first
        // app-specific external files directory, or empty when none is reported.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // deprecated in Android 10
            mExternalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            File[] files = it.getExternalFilesDirs("");
            if (files != null && files.length > 0) {
                mExternalPath = files[0].getAbsolutePath();
            } else {
                mExternalPath = "";
            }
        }

        // Creates both directories; a false result from mkdirs is not reported, and only
        // exceptions are logged.
        EnsurePathExists(mHomePath);
        EnsurePathExists(mExternalPath);

        Log.i(TAG, "HomePath = " + mHomePath + " ExternalPath = " + mExternalPath);
    }

    private void EnsurePathExists(String path) {
        try {
            File file = new File(path);
            file.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void HandleIntent(Intent intent) {
        Log.i(TAG, "HandleIntent");
        if (intent == null) {
            return;
        }

        try {
            String extension = intent.getStringExtra("extension");
            if (extension != null && !extension.isEmpty()) {
                JSONObject jsonObject = new JSONObject(extension);
                // getString throws when a key is missing, so an extension that lacks either PushId
                // or Goto updates neither field; for example, {"PushId":"7"} changes nothing.
                String pushId = jsonObject.getString("PushId");
                String pushGoto = jsonObject.getString("Goto");
                if (!pushId.isEmpty()) {
                    PushId = pushId;
                }

                if (!pushGoto.isEmpty()) {
                    PushGoto = pushGoto;
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a missing key is logged, and the previous values stay.
            e.printStackTrace();
        }
    }

    private String EnsureString(String info) {
        return info == null ? "" : info;
    }

    private String mHomePath;
    private String mExternalPath;

    private static DeviceInfo mDeviceInfo;
}
