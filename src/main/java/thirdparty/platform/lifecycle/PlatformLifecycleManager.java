package thirdparty.platform.lifecycle;

import android.app.Activity;
import android.content.Intent;

import sdk.analytics.core.PlatformSdkManager;
import sdk.analytics.core.SdkLog;

// CustomGameActivity's SDK lifecycle calls, handed to the trackers' lifecycle in
// PlatformSdkManager. They do not go through EventTracker, whose events GameActivity already sends;
// the manager passes a step that GameActivity has already reported only once.
public class PlatformLifecycleManager {
    public static void onCreateSdk(Activity activity) {
        SdkLog.debug("[PlatformLifecycleManager] onCreateSdk " + activity);
    }

    // The trackers are created by the first of EventTracker.onCreate and this call.
    public static void initSdk(Activity activity) {
        PlatformSdkManager.getInstance().onCreate(activity);
    }

    public static void onActivityResultSdk(int requestCode, int resultCode, Intent data) {
        PlatformSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onStopSdk(Activity activity) {
        PlatformSdkManager.getInstance().onStop();
    }

    public static void onDestroySdk(Activity activity) {
        PlatformSdkManager.getInstance().onDestroy();
    }

    // The trackers have no use for a new intent.
    public static void onNewIntentSdk(Intent intent) {
        SdkLog.debug("[PlatformLifecycleManager] onNewIntentSdk " + intent);
    }

    public static void onPauseSdk(Activity activity) {
        PlatformSdkManager.getInstance().onPause();
    }

    // A restarted activity starts again.
    public static void onRestartSdk(Activity activity) {
        PlatformSdkManager.getInstance().onStart();
    }

    public static void onResumeSdk(Activity activity) {
        PlatformSdkManager.getInstance().onResume();
    }
}
