/*
 * Runs the Unity player activity with three additions. Before the superclass starts, it deletes
 * the il2cpp folder under the app's external files directory, depending on the version code saved
 * in preferences. It passes the launching intent and each new intent to the DeviceInfo singleton.
 * It also replaces the main thread's uncaught-exception handler, so an UnsatisfiedLinkError
 * relaunches the activity and exits the process. The stopped flag, set by onStart and onStop,
 * decides whether that relaunch happens.
 */
package com.minelor.framework.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.minelor.framework.utils.DeviceInfo;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainPlayerActivity extends UnityPlayerActivity implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler prevExceptionHandler;
    /**
     * Starts true, so a link error raised before onStart, such as inside super.onCreate, exits
     * without a relaunch.
     */
    private boolean stopped = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both steps run before super.onCreate, so the cache is gone and the handler is installed
        // before the superclass's setup runs.
        checkFirstRun();
        customUncaughtExceptionHandler();
        super.onCreate(savedInstanceState);
        DeviceInfo.GetInstance().HandleIntent(getIntent());
    }

    private void customUncaughtExceptionHandler() {
        Thread currentThread = Thread.currentThread();
        // Kept so that errors other than UnsatisfiedLinkError still reach the handler that was
        // there before.
        prevExceptionHandler = currentThread.getUncaughtExceptionHandler();
        currentThread.setUncaughtExceptionHandler(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the same intent on every resume; HandleIntent only overwrites fields with
        // non-empty values, so repeated parsing is harmless.
        DeviceInfo.GetInstance().HandleIntent(getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent is not replaced here, so onResume keeps re-reading the original launch intent.
        DeviceInfo.GetInstance().HandleIntent(intent);
    }

    // Called from onCreate; clears the IL2CPP cache and records the current version code
    private void checkFirstRun() {
        // Get the version number of this apk
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without a version code, nothing is cleared or stored.
            return;
        }

        SharedPreferences prefs = getSharedPreferences("T4FFrameworkPrefs", MODE_PRIVATE);
        int lastRunVersion = prefs.getInt("version_code", -1);

        // Taken together, the branches clear the cache in every case except when the stored code
        // is larger than the current one: stored 12 with current 12 or 13 clears, while stored 14
        // with current 13 does not.
        if (versionCode == lastRunVersion)
            // Normal run
        {
            clearUnityIL2CPPCache();
        } else if (lastRunVersion == -1)
            // First time run;
        {
            clearUnityIL2CPPCache();
        } else if (versionCode > lastRunVersion) {
            // First time run after apk upgrade
            clearUnityIL2CPPCache();
        }

        // save this versionCode to shared preference
        prefs.edit().putInt("version_code", versionCode).apply();
    }

    private void clearUnityIL2CPPCache() {
        try {
            File dir = new File(this.getExternalFilesDir(null), "il2cpp");
            // Only a directory is deleted; a missing folder is left alone, and a SecurityException
            // from the file calls is swallowed.
            if (dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (SecurityException ignore) {
        }
    }

    private void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete fails on a non-empty directory; listFiles returns
        // null on an I/O error, and then the delete below just fails silently.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    deleteRecursive(child);
        }

        fileOrDirectory.delete();
    }

    // A missing native library restarts the activity in a new process
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Any other throwable goes to the saved handler, or to the thread group when none was set,
        // which keeps the normal crash handling.
        boolean isUnsatisfiedLinkError = (e instanceof UnsatisfiedLinkError);
        if (isUnsatisfiedLinkError) {
            restartActivityInNewProcess();
        } else {
            if (prevExceptionHandler != null) {
                prevExceptionHandler.uncaughtException(t, e);
            } else if (t.getThreadGroup() != null) {
                t.getThreadGroup().uncaughtException(t, e);
            }
        }
    }

    private void restartActivityInNewProcess() {
        if (!stopped) {
            MainPlayerActivity.this.startActivity(MainPlayerActivity.this.getIntent());
        }
        // Exits even when stopped, so a link error in the background ends the process with no
        // relaunch; when visible, the intent is started first.
        System.exit(0);
    }
}
