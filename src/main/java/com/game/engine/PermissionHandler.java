package com.game.engine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

/**
 * The runtime permission that the engine asks for (CommonUtils.checkPermission and
 * permissionRequest): READ_PHONE_STATE, which also lets DeviceInfo read the serial number. The
 * answer goes back to the engine through CommonUtils.onPermissionRequest on the GL thread.
 */
public class PermissionHandler {
    /** Differs from AndroidMPermissionHelper's 124 and 125, which see the same results. */
    public static final int REQUEST_CODE = 126;
    public static final String PERMISSION = Manifest.permission.READ_PHONE_STATE;

    public static boolean hasPermission() {
        return GameActivity.instance.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission() {
        GameActivity.instance.requestPermissions(new String[]{PERMISSION}, REQUEST_CODE);
    }

    public static boolean canUseGetSerial() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasPermission();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        final boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        CommonUtils.queueGlRunnable(new Runnable() {
            @Override
            public void run() {
                CommonUtils.onPermissionRequest(granted);
            }
        });
    }
}
