/*
 * Sets up Firebase and push messaging behind one process-wide singleton. Setup builds
 * FirebaseOptions from an app id, project id and API key, given directly or read from a
 * google-services JSON asset whose client entry matches the app's package name. Token,
 * installation-id and Play services calls need the default FirebaseApp to exist; the last two
 * first try asset-based setup themselves. Each outcome goes to an optional OnFirebasePushFinish
 * callback. Token and incoming message events go to listeners set beforehand, with messages
 * flattened to JSON. On Android 13+ the notification permission flow records in shared preferences
 * that a request was made, so later calls stop prompting.
 */
package com.renrovan.sdk.push.firebase;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FirebasePush {

    private static final String TAG = "TGS-FCM";

    /**
     * The preferences file holds one boolean meaning "a permission request was already made";
     * nothing in this class clears it.
     */
    private static final String SP_NAME = "tgs.firebase.push";
    private static final String SP_KEY_REQUESTED = "isRequested";
    /**
     * Created eagerly; every field below is shared by all callers of getInstance, with no locking.
     */
    private static final FirebasePush sInstance = new FirebasePush();

    /**
     * These request codes go to Activity.requestPermissions; the result is delivered to the host
     * activity's onRequestPermissionsResult, not to this class.
     */
    private static final int REQ_CODE_RATIONALE = 1000;
    private static final int REQ_CODE_DIRECT = 1100;

    /**
     * Kept so repeated calls reuse one dialog; its cancel and dismiss listeners clear this field
     * only if it still points at the dialog that fired.
     */
    private AlertDialog mPermissionAlertDialog;
    private OnFirebasePushChange mMessageChange;
    private OnFirebasePushChange mTokenChange;

    /**
     * Set only by requestPermission; until then the preference helpers do nothing and report "not
     * requested".
     */
    private Context mAppContext;

    // default not enable auto create
    private boolean mAutoInitEnabled = false;

    private FirebasePush() {}

    /**
     * The already-initialized check runs first, so a second call reports success to the callback
     * while returning false. Any missing asset, project id or matching client ends in a failure
     * callback.
     */
    public boolean initial(Context context, OnFirebasePushFinish finish) {
        if (isInitialed()) {
            Log.i(TAG, "initial: already initialized");
            notifyFinish(finish, true, "Already initialed.", null);
            return false;
        }
        if (context == null) {
            Log.e(TAG, "initial: context invalid");
            notifyFinish(finish, false, "Context invalid.", null);
            return false;
        }

        AssetManager assets = context.getAssets();
        if (assets == null) {
            Log.e(TAG, "initial: assets invalid");
            notifyFinish(finish, false, "Assets invalid.", null);
            return false;
        }

        // readAssetJson returns null on any failure, so a missing file and unparsable JSON both
        // fall through to the desktop file, as does an empty object.
        JSONObject json = readAssetJson(assets, "google-services.json");
        if (json == null || json.length() == 0) {
            json = readAssetJson(assets, "google-services-desktop.json");
        }
        if (json == null || json.length() == 0) {
            Log.e(TAG, "initial: google-services.json missing or invalid");
            notifyFinish(finish, false, "google-services.json invalid.", null);
            return false;
        }

        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "initial: package name invalid");
            notifyFinish(finish, false, "Package name invalid.", null);
            return false;
        }

        JSONObject projectInfo = json.optJSONObject("project_info");
        String projectId = projectInfo != null ? projectInfo.optString("project_id") : null;
        if (TextUtils.isEmpty(projectId)) {
            Log.e(TAG, "initial: project id invalid");
            notifyFinish(finish, false, "Project id invalid.", null);
            return false;
        }

        // Both stay null when no client matches the package name; the overload below then rejects
        // the call with "App id invalid.".
        String appId = null;
        String apiKey = null;
        JSONArray clients = json.optJSONArray("client");
        int clientCount = clients != null ? clients.length() : 0;
        // The loop stops at the first client whose package_name equals the app's, even if that
        // client has no non-empty key, leaving apiKey null.
        for (int i = 0; i < clientCount; i++) {
            JSONObject client = clients.optJSONObject(i);
            if (client == null) {
                continue;
            }
            JSONObject clientInfo = client.optJSONObject("client_info");
            if (clientInfo == null) {
                continue;
            }
            JSONObject androidClientInfo = clientInfo.optJSONObject("android_client_info");
            String packageNameInJson = androidClientInfo != null
                    ? androidClientInfo.optString("package_name")
                    : null;
            if (!packageName.equals(packageNameInJson)) {
                continue;
            }

            // optString yields "" for a missing key, which the overload treats as invalid just
            // like null.
            appId = clientInfo.optString("mobilesdk_app_id");
            JSONArray apiKeys = client.optJSONArray("api_key");
            int keyCount = apiKeys != null ? apiKeys.length() : 0;
            for (int j = 0; j < keyCount; j++) {
                JSONObject apiKeyObj = apiKeys.optJSONObject(j);
                String currentKey = apiKeyObj != null ? apiKeyObj.optString("current_key") : null;
                if (!TextUtils.isEmpty(currentKey)) {
                    apiKey = currentKey;
                    break;
                }
            }
            break;
        }

        return initial(context, appId, projectId, apiKey, finish);
    }

    /**
     * Arguments are validated before the already-initialized check, so empty values fail here even
     * when a FirebaseApp already exists.
     */
    public boolean initial(Context context,
                           String appId,
                           String projectId,
                           String apiKey,
                           OnFirebasePushFinish finish) {
        if (context == null) {
            notifyFinish(finish, false, "Context invalid.", null);
            return false;
        }

        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "initial: app id invalid");
            notifyFinish(finish, false, "App id invalid.", null);
            return false;
        }
        if (TextUtils.isEmpty(projectId)) {
            Log.e(TAG, "initial: project id invalid");
            notifyFinish(finish, false, "Project id invalid.", null);
            return false;
        }
        if (TextUtils.isEmpty(apiKey)) {
            Log.e(TAG, "initial: api key invalid");
            notifyFinish(finish, false, "Api key invalid.", null);
            return false;
        }

        if (isInitialed()) {
            Log.i(TAG, "initial: already initialized");
            notifyFinish(finish, true, "Already initialed.", null);
            return false;
        }

        try {
            FirebaseOptions firebaseOptions = new FirebaseOptions.Builder()
                    .setApplicationId(appId)
                    .setProjectId(projectId)
                    .setApiKey(apiKey)
                    .build();

            // This registers the default app that isInitialed looks up; the recheck confirms it
            // can be found before success is reported.
            FirebaseApp.initializeApp(context, firebaseOptions);

            if (!isInitialed()) {
                Log.e(TAG, "initial: FirebaseApp.initializeApp returned but not initialized");
                notifyFinish(finish, false, "Initial failed.", null);
                return false;
            }

            Log.i(TAG, "initial: FirebaseApp initialized");
            notifyFinish(finish, true, "Succeed.", null);
            return true;
        } catch (Throwable err) {
            Log.e(TAG, "initial: exception", err);
            notifyFinish(finish, false, "Exception: " + err.getMessage(), null);
            return false;
        }
    }

    public boolean isInitialed() {
        // FirebaseApp.getInstance throws IllegalStateException when no default app exists; that
        // case maps to false.
        try {
            return FirebaseApp.getInstance() != null;
        } catch (Exception ignore) {
            // catch this exception mean initial failed
            return false;
        }
    }

    // value maybe device token, registration id
    public boolean requestToken(Context context, OnFirebasePushFinish finish) {
        // Unlike the installation-id and dependency calls, this one does not try implicit setup;
        // initial must have succeeded first.
        if (!isInitialed()) {
            Log.e(TAG, "requestToken: not initialized");
            notifyFinish(finish, false, "Not initialed.", null);
            return false;
        }

        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        if (firebaseMessaging == null) {
            Log.e(TAG, "requestToken: FirebaseMessaging null");
            notifyFinish(finish, false, "FirebaseMessaging invalid.", null);
            return false;
        }

        // The current flag is applied before each fetch, so a change through authInitEnabled takes
        // effect on the next requestToken call.
        firebaseMessaging.setAutoInitEnabled(mAutoInitEnabled);
        Task<String> task = firebaseMessaging.getToken();
        if (task == null) {
            notifyFinish(finish, false, "getToken returned null.", null);
            return false;
        }

        // The method returns true as soon as the task is pending; the real outcome arrives later
        // through this listener, where success gives the token as resultValue and then forwards it
        // to the token listener.
        task.addOnCompleteListener(t -> {
            if (t != null && t.isSuccessful()) {
                String token = t.getResult();
                // Only the length is logged, with -1 standing for a null token.
                Log.i(TAG, "requestToken: got token len=" + (token != null ? token.length() : -1));
                notifyFinish(finish, true, "Succeed.", token);
                notifyTokenReceived(token);
            } else {
                String err = (t != null && t.getException() != null)
                        ? t.getException().toString() : "unknown";
                Log.e(TAG, "requestToken: failed " + err);
                notifyFinish(finish, false, "Request failed: " + err, null);
            }
        });
        return true;
    }

    // value is the firebase installation id
    public boolean requestInstanceId(Context context, OnFirebasePushFinish finish) {
        if (!isInitialed()) {
            Log.i(TAG, "requestInstanceId: try implicit init");
            // Implicit setup reads the assets with no callback, so its failure reason is only
            // logged; a null context also ends here.
            initial(context, null);
            if (!isInitialed()) {
                Log.e(TAG, "requestInstanceId: init failed");
                notifyFinish(finish, false, "Initial failed.", null);
                return false;
            }
        }

        FirebaseInstallations installations = FirebaseInstallations.getInstance();
        Task<String> task = installations != null ? installations.getId() : null;
        if (task == null) {
            Log.e(TAG, "requestInstanceId: installations invalid");
            notifyFinish(finish, false, "Installations invalid.", null);
            return false;
        }

        // On success the installation id is the resultValue; on failure the value is null and the
        // task's exception is not reported.
        task.addOnCompleteListener(t -> {
            boolean succeed = t != null && t.isSuccessful();
            String id = succeed ? t.getResult() : null;
            Log.i(TAG, "requestInstanceId: instanceId=" + id);
            notifyFinish(finish, succeed, succeed ? "Succeed" : "Request failed.", id);
        });
        return true;
    }

    // value maybe {"0"=AVAILABLE, "1"=SERVICE_MISSING, "2"=SERVICE_VERSION_UPDATE_REQUIRED}
    public void checkDependencyAvailable(Context context, OnFirebasePushFinish finish) {
        // Setup is attempted before Play services is queried, so a missing or invalid
        // google-services asset fails this check too.
        if (context == null) {
            Log.e(TAG, "checkDependencyAvailable: context invalid");
            notifyFinish(finish, false, "Context invalid", null);
            return;
        }
        if (!isInitialed()) {
            Log.i(TAG, "checkDependencyAvailable: try implicit init");
            initial(context, null);
            if (!isInitialed()) {
                Log.e(TAG, "checkDependencyAvailable: init failed");
                notifyFinish(finish, false, "Initial failed.", null);
                return;
            }
        }

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // If no availability instance is obtained, SERVICE_INVALID is reported; resultValue is
        // always the numeric code as a string and success is true only for SUCCESS.
        int result = availability != null
                ? availability.isGooglePlayServicesAvailable(context)
                : ConnectionResult.SERVICE_INVALID;
        boolean success = (result == ConnectionResult.SUCCESS);
        Log.i(TAG, "checkDependencyAvailable: result=" + result);
        notifyFinish(finish, success, "Checked.", String.valueOf(result));
    }

    /**
     * The activity's application context is stored before the null check because the preference
     * helpers read it (the singleton keeps no activity); a null activity also clears it.
     */
    public boolean requestPermission(Activity activity, OnFirebasePushFinish finish) {
        mAppContext = activity != null ? activity.getApplicationContext() : null;

        if (activity == null) {
            Log.e(TAG, "requestPermission: activity invalid");
            notifyFinish(finish, false, "Activity is invalid.", null);
            return false;
        }

        // Below API 33 POST_NOTIFICATIONS is not a runtime permission, so this reports success
        // without touching the stored flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            Log.i(TAG, "requestPermission: API < 33, skip runtime permission");
            notifyFinish(finish, true, "", null);
            return true;
        }

        // Once the flag is stored, later calls report success without checking whether the
        // permission is actually granted.
        if (getNotificationRequestStatus()) {
            Log.i(TAG, "requestPermission: already requested before");
            notifyFinish(finish, true, "", null);
            return true;
        }

        // Storing the flag here makes later calls short-circuit at the check above.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            Log.i(TAG, "requestPermission: POST_NOTIFICATIONS already granted");
            saveNotificationRequestStatus();
            notifyFinish(finish, true, "Already grand permission.", null);
            return true;
        }

        // This is true after the user has denied the permission before, so an in-app explanation
        // is shown before the system prompt.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            Log.i(TAG, "requestPermission: show rationale dialog");
            // Title, message, listeners and buttons are set again on each call, so a reused dialog
            // binds to this call's callback and activity.
            AlertDialog alertDialog = mPermissionAlertDialog;
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(activity).create();
                mPermissionAlertDialog = alertDialog;
            }
            // With cancelling disabled, back presses and outside touches do not cancel it, so the
            // cancel listener runs only on a programmatic cancel().
            alertDialog.setCancelable(false);
            alertDialog.setTitle(R.string.tgs_str_request_permission);
            alertDialog.setOnCancelListener(dialog -> {
                notifyFinish(finish, false, "Canceled allow permission.", null);
                if (mPermissionAlertDialog == dialog) {
                    mPermissionAlertDialog = null;
                }
            });
            alertDialog.setOnDismissListener(dialog -> {
                if (mPermissionAlertDialog == dialog) {
                    mPermissionAlertDialog = null;
                }
            });
            // The activity's title fills the placeholder in the rationale string.
            String rationale = activity.getString(R.string.tgs_str_push_permission_request_msg,
                    activity.getTitle());
            alertDialog.setMessage(rationale);

            // Success here means the system prompt was requested, not granted; the actual answer
            // goes to the activity under REQ_CODE_RATIONALE.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    activity.getString(R.string.tgs_str_sure),
                    (dialog, which) -> {
                        saveNotificationRequestStatus();
                        // call latest onRequestPermissionsResult
                        activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQ_CODE_RATIONALE);
                        notifyFinish(finish, true, "User accepted, requesting system dialog.", null);
                        dialog.dismiss();
                    });
            // Declining also stores the flag, so this method will not prompt again after a refusal
            // in the custom dialog.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    activity.getString(R.string.tgs_str_cancel),
                    (dialog, which) -> {
                        saveNotificationRequestStatus();
                        notifyFinish(finish, false, "User declined custom dialog.", null);
                        dialog.dismiss();
                    });
            // If the dialog is already visible, a second call only rebinds its listeners and
            // returns true.
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
            return true;
        } else if (activity instanceof AppCompatActivity) {
            Log.i(TAG, "requestPermission: AppCompatActivity, register ActivityResultLauncher");
            // The flag is stored before launching, so even an unanswered prompt counts as
            // requested.
            saveNotificationRequestStatus();
            // Registered with the activity's registry under a key: registerForActivityResult
            // throws once the activity has started, and this is called on a started activity.
            ((AppCompatActivity) activity).getActivityResultRegistry().register(
                    "tgs_push_request_permission",
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        // Only in this branch does the callback report the user's real grant
                        // decision.
                        if (isGranted) {
                            notifyFinish(finish, true, "Grand permission.", null);
                        } else {
                            notifyFinish(finish, false, "Deny grand permission.", null);
                        }
                    }).launch(Manifest.permission.POST_NOTIFICATIONS);
            return true;
        } else {
            // A plain Activity gets the system prompt directly; success is reported at once
            // because the grant result goes to the activity under REQ_CODE_DIRECT.
            Log.i(TAG, "requestPermission: directly request system permission");
            saveNotificationRequestStatus();
            activity.requestPermissions(new String[]{
                            Manifest.permission.POST_NOTIFICATIONS },
                    REQ_CODE_DIRECT);
            notifyFinish(finish, true, "Directly request firebase push permission.", null);
            return true;
        }
    }

    /**
     * apply writes to disk in the background, but the in-memory value is visible at once to
     * getNotificationRequestStatus.
     */
    private void saveNotificationRequestStatus() {
        if (mAppContext == null) {
            return;
        }
        SharedPreferences sp = mAppContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(SP_KEY_REQUESTED, true).apply();
    }

    /**
     * Without a stored context this answers false, the same as "never requested".
     */
    private boolean getNotificationRequestStatus() {
        if (mAppContext == null) {
            return false;
        }
        SharedPreferences sp = mAppContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(SP_KEY_REQUESTED, false);
    }

    /**
     * Returns true for any non-empty token, whether or not a listener is set; null or empty tokens
     * are dropped.
     */
    private boolean notifyTokenReceived(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }

        if (mTokenChange != null) {
            try {
                mTokenChange.onChange(token);
            } catch (Throwable err) {
                Log.e(TAG, "notifyTokenReceived: dispatch failed", err);
            }
        }
        return true;
    }

    /**
     * Produces JSON shaped like {"notification":{"title","body","imageUrl"},"data":{...}}; each
     * top-level key appears only when present, so a message with neither gives "{}". Returns false
     * only for a null message or listener, true otherwise, even if building or dispatch threw.
     */
    public boolean notifyMessageReceived(RemoteMessage message) {
        // Reading the field once keeps the null check and the call on the same listener if it is
        // replaced meanwhile.
        OnFirebasePushChange listener = mMessageChange;
        if (message == null || listener == null) {
            return false;
        }

        try {
            JSONObject root = new JSONObject();

            // build "notification"
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                JSONObject notificationJson = new JSONObject();
                // putOpt skips null values, so a notification without a title or body simply omits
                // that key.
                notificationJson.putOpt("title", notification.getTitle());
                notificationJson.putOpt("body", notification.getBody());
                if (notification.getImageUrl() != null) {
                    // The image Uri is stored in its string form.
                    notificationJson.putOpt("imageUrl", notification.getImageUrl().toString());
                }
                root.put("notification", notificationJson);
            }

            // build "data"
            Map<String, String> data = message.getData();
            if (data != null && !data.isEmpty()) {
                JSONObject dataJson = new JSONObject();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    dataJson.put(entry.getKey(), entry.getValue());
                }
                root.put("data", dataJson);
            }

            listener.onChange(root.toString());
        } catch (JSONException error) {
            Log.e(TAG, "notifyMessageReceived: build json failed", error);
        } catch (Throwable error) {
            Log.e(TAG, "notifyMessageReceived: dispatch failed", error);
        }
        return true;
    }

    /**
     * Single path for result callbacks: a null callback means nobody is told, and exceptions
     * thrown by the callback are logged, never passed to the caller or to a Task.
     */
    private static void notifyFinish(OnFirebasePushFinish finish,
                                     boolean isResultSuccess,
                                     String resultMessage,
                                     String resultValue) {
        if (finish == null) {
            return;
        }
        try {
            finish.onFinish(isResultSuccess, resultMessage, resultValue);
        } catch (Throwable err) {
            Log.e(TAG, "notifyFinish: dispatch failed", err);
        }
    }

    /**
     * Returns null for a null manager, an empty name, a missing asset, a read error or invalid
     * JSON. Lines are joined without separators, which leaves valid JSON unchanged because its
     * tokens never need whitespace between them.
     */
    private static JSONObject readAssetJson(AssetManager assetManager, String fileName) {
        if (assetManager == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        try (InputStream inputStream = assetManager.open(fileName);
             BufferedReader reader =
                     new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return new JSONObject(builder.toString());
        } catch (Throwable error) {
            Log.w(TAG, "readAssetJson failed: " + fileName + " err=" + error);
            return null;
        }
    }

    public static FirebasePush getInstance() { return sInstance; }

    // value true to automatic init when requestToken
    // value false not auto init
    public boolean authInitEnabled(boolean enabled) {
        // Returns true only when the value changes; the flag reaches FirebaseMessaging only at the
        // next requestToken.
        if (enabled != mAutoInitEnabled) {
            mAutoInitEnabled = enabled;
            return true;
        }
        return false;
    }

    /**
     * Replaces any earlier listener and always returns true; passing null stops forwarding, and
     * notifyMessageReceived then returns false.
     */
    public boolean setMessageReceivedListener(OnFirebasePushChange listener) {
        mMessageChange = listener;
        return true;
    }

    /**
     * Passing null stops token forwarding; notifyTokenReceived still returns true for a non-empty
     * token.
     */
    public boolean setTokenUpdateListener(OnFirebasePushChange listener) {
        mTokenChange = listener;
        return true;
    }
}
