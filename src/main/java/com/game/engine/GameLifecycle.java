package com.game.engine;

import com.minelor.engine.AndroidMPermissionHelper;
import com.minelor.engine.GameActivity;

/**
 * GameActivity's lifecycle front of the permission flow in AndroidMPermissionHelper: once the
 * permissions are OK the helper calls initGameAndStart (once per process) and, on each start,
 * onStartServices.
 */
public class GameLifecycle {
    public static void onCreate() {
        GameActivity.instance.runnable.run();
    }

    public static void onStart() {
        AndroidMPermissionHelper.onStart();
    }

    public static void onStop() {
        AndroidMPermissionHelper.onStop();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndroidMPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
