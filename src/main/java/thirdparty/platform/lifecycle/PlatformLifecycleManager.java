package thirdparty.platform.lifecycle;

import android.app.Activity;
import android.content.Intent;

import sdk.analytics.core.PlatformSdkManager;

// CustomGameActivity's SDK lifecycle calls, for the trackers in PlatformSdkManager. GameActivity
// already hands them the create, each lifecycle step and most activity results through
// EventTracker; what is left are the results it keeps for GooglePlusClient and the cancelled
// Facebook login result (64206) that CustomGameActivity keeps from it.
public class PlatformLifecycleManager {
    public static void onCreateSdk(Activity activity) {
    }

    public static void initSdk(Activity activity) {
    }

    public static void onActivityResultSdk(int requestCode, int resultCode, Intent data) {
        boolean keptForGoogle = requestCode >= 9001 && requestCode <= 9006 && requestCode != 9004;
        boolean keptFromGameActivity = requestCode == 64206 && resultCode == 0 && data == null;
        if (keptForGoogle || keptFromGameActivity) {
            PlatformSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onStopSdk(Activity activity) {
    }

    public static void onDestroySdk(Activity activity) {
    }

    public static void onNewIntentSdk(Intent intent) {
    }

    public static void onPauseSdk(Activity activity) {
    }

    public static void onRestartSdk(Activity activity) {
    }

    public static void onResumeSdk(Activity activity) {
    }
}
