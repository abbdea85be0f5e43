/*
 * Drives Android runtime permission requests for the game activity in two flows. A startup check
 * asks for READ_PHONE_STATE outside the gplay and taptap channels before the game is initialised,
 * and an on-demand camera request reports through stored success and failure runnables. Requests
 * go out through ActivityCompat and come back in onRequestPermissionsResult, told apart by request
 * code. A denial shows a dialog that either retries the matching flow or opens app settings and
 * finishes the activity. onStart and onStop set and clear the granted flag, so services start only
 * after the check passes.
 */
package com.minelor.engine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.minelor.brutalage_test.R;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission flow for the game activity. All state is static and every call goes through
 * GameActivity.instance, so that must be set first.
 */
public class AndroidMPermissionHelper {

    private static final String TAG = "AndroidMPermissionHelper";

    /**
     * Set by onPermissionAllOK and cleared by onStop, so every onStart after a stop runs the
     * permission check again before services start.
     */
    private static boolean g_isPermissionOK = false;
    /**
     * Stays true until the first onPermissionAllOK, so initGameAndStart runs only once
     * per process.
     */
    private static boolean g_GameIsCreateState = true;
    /**
     * Records that onStart arrived before permissions were granted, so onPermissionAllOK can
     * replay onStart once they are.
     */
    private static boolean g_bNeedOnStartCallback = false;

    /**
     * The two request codes keep the startup flow and the camera flow apart when results come back
     * in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private static final int REQUEST_CODE_ASK_CAMREA_PERMISSIONS = 125;

    /**
     * These callbacks are kept across the asynchronous request and cleared after success or a
     * final denial. A second RequestCameraPermissionWithCallback overwrites any pending pair.
     */
    private static Runnable successCallback = null;
    private static Runnable failedCallback = null;

    public static void addPermission(List<String> permissionsList, String permission){
        // Only permissions not yet granted are appended, so an empty list means nothing is left to
        // ask for.
        if (ActivityCompat.checkSelfPermission(GameActivity.instance, permission) != PackageManager.PERMISSION_GRANTED){
            DebugUtil.LogDebug(TAG, "permission:" +permission+ " not Granted!");
            permissionsList.add(permission);
        }
    }

    /**
     * Its answer arrives in onRequestPermissionsResult under
     * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. When nothing is missing, it goes straight to
     * onPermissionAllOK without a request.
     */
    public static void CheckPermissionForAndroid_M(){
        DebugUtil.LogDebug(TAG, "CheckPermissionForAndroid_M Start");
        List<String> permissionsList = new ArrayList<String>();

        if(CommonUtils.getChannel().equals("gplay")) {
        }

        if (CommonUtils.getChannel().equals("gplay")|| CommonUtils.getChannel().equals("taptap")) {

        } else {
            addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE);
        }

        if(permissionsList.size() > 0) {
            String[] str_perList = permissionsList.toArray(new String[permissionsList.size()]);
            for(int i = 0; i < str_perList.length; i++)
            {
                DebugUtil.LogDebug(TAG, "permission " + str_perList[i] + " must be request!");
            }
            ActivityCompat.requestPermissions(GameActivity.instance, str_perList, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
        else{
            DebugUtil.LogDebug(TAG, "No Permission Need to Request!!");
            //permission have all been grant,notify Game
            onPermissionAllOK();
        }
    }

    public static void RequestCameraPermissionWithCallback(Runnable successCallback_, Runnable failedCallback_){
        successCallback = successCallback_;
        failedCallback = failedCallback_;
        RequestCameraPermission();
    }

    /**
     * Called alone, for example on a retry from the dialog, it reuses whatever callbacks are
     * already stored, which may be null.
     */
    public static void RequestCameraPermission(){
        List<String> permissionsList = new ArrayList<String>();
        if (ActivityCompat.checkSelfPermission(GameActivity.instance, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            DebugUtil.LogDebug("QRScanUtils", "permission:" + Manifest.permission.CAMERA + " not Granted!");
            permissionsList.add(Manifest.permission.CAMERA);
        }

        if(permissionsList.size() > 0) {
            String[] str_perList = permissionsList.toArray(new String[permissionsList.size()]);
            ActivityCompat.requestPermissions(GameActivity.instance, str_perList, REQUEST_CODE_ASK_CAMREA_PERMISSIONS);
        }
        else{
            // Camera is already granted, so success is reported at once, with no request.
            if(successCallback != null)
                successCallback.run();
            successCallback = null;
            failedCallback = null;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. callbackType 1 retries the
     * startup check, and any other value retries the camera request.
     */
    public static void showMessageOK(String temp, boolean bCanRetry, int callbackType) {
        String message = "";
        if(!bCanRetry)
            message = GameActivity.instance.getResources().getString(R.string.ask_for_permission_again);
        else
            message = GameActivity.instance.getResources().getString(R.string.ask_for_permission);

        if(bCanRetry){
            new AlertDialog.Builder(GameActivity.instance, R.style.MyAlertDialogStyle)
                    .setTitle(R.string.permission_is_denied)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if(callbackType == 1)
                                CheckPermissionForAndroid_M();
                            else
                                RequestCameraPermission();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
        else{
            new AlertDialog.Builder(GameActivity.instance, R.style.MyAlertDialogStyle)
                    .setTitle(R.string.permission_is_denied)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // After a permanent denial, the only path offered is the system settings
                        // screen for this package, and the activity is finished.
                        public void onClick(DialogInterface dialog, int which) {
                            try{
                                String packageName = GameActivity.instance.getPackageName();
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + packageName));
                                GameActivity.instance.startActivity(intent);
                                GameActivity.instance.finish();
                            }catch(Exception e){
                                // If the app details screen cannot be started, this falls back to
                                // the general application list.
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                GameActivity.instance.startActivity(intent);
                                GameActivity.instance.finish();
                            }
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Returns a readable label for the denial message, or an empty string for any permission not
     * listed here.
     */
    public static String getPermissionDesc(String permission) {
        String desc = "";
        if (permission.contentEquals(Manifest.permission.GET_ACCOUNTS)) {
            desc = "Google account";
        } else if (permission.contentEquals(Manifest.permission.READ_PHONE_STATE)) {
            desc = "phone state";
        } else if (permission.contentEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            desc = "external storage";
        }else if (permission.contentEquals(Manifest.permission.CAMERA)) {
            desc = "camera";
        }
        return desc;
	}

    public static void onPermissionAllOK()
    {
        DebugUtil.LogDebug(TAG, "onPermissionAllOK");
        g_isPermissionOK = true;

        // The game is initialised only on the first success. Later successes, such as after onStop
        // and onStart, skip this and only replay onStart.
        if(g_GameIsCreateState)
        {
            DebugUtil.LogDebug(TAG, "g_GameIsCreateState == true");
            g_GameIsCreateState = false;
            GameActivity.instance.initGameAndStart();
        }

        if(g_bNeedOnStartCallback)
        {
            DebugUtil.LogDebug(TAG, "g_bNeedOnStartCallback == true");
            onStart();
        }
    }

    /**
     * Trace of a first launch: onStart runs before any grant and sets the pending flag. No check
     * runs here, because the game is still in its create state. When onPermissionAllOK fires, it
     * initialises the game and calls onStart again, which now starts services.
     */
    public static void onStart(){
        DebugUtil.LogDebug(TAG, "onStartCallBack");
        if(g_isPermissionOK == true) {
            g_bNeedOnStartCallback = false;
            GameActivity.instance.onStartServices();
        }
        else
        {
			g_bNeedOnStartCallback = true;
            // Once the game is initialised, a fresh check runs here, which is how permissions are
            // rechecked after onStop.
            if(!g_GameIsCreateState) {
                CheckPermissionForAndroid_M();
            }
        }
    }

    /**
     * Forces the next onStart to recheck permissions rather than assume they still hold.
     */
    public static void onStop(){
        g_isPermissionOK = false;
    }

    public static void onRequestPermissionsResult(int requestCode,@NonNull String permissions[], @NonNull int[] grantResults){
        DebugUtil.LogDebug(TAG, "onRequestPermissionsResult called !");
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            HashMap<String, Integer> perms = new HashMap<String, Integer>();

            if(CommonUtils.getChannel().equals("gplay")) {
            }

            if (CommonUtils.getChannel().equals("gplay")|| CommonUtils.getChannel().equals("taptap")) {

            } else {
                // READ_PHONE_STATE starts out as denied, and real results overwrite it. If the
                // result arrays are empty (the request was interrupted), it is treated as denied.
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
            }

            // Real results overwrite the preset denied entry, and any extra permissions in the
            // arrays are added alongside it.
            for(int i = 0; i < permissions.length; i++){
                perms.put(permissions[i], grantResults[i]);
                DebugUtil.LogDebug(TAG, "permissions:" +permissions[i] +" " + (grantResults[i]==PackageManager.PERMISSION_GRANTED?"granted":"denied") );
            }

            boolean allGranted = true;

            if(CommonUtils.getChannel().equals("gplay")) {
            }

            // In the gplay and taptap channels nothing is checked, so allGranted stays true and
            // the game proceeds.
            if (CommonUtils.getChannel().equals("gplay")|| CommonUtils.getChannel().equals("taptap")) {

            } else {
                allGranted = (allGranted && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
            }

            if (allGranted) {
                // All Permissions Granted
                DebugUtil.LogDebug(TAG, "All requesting permission granted !!!");
                // proceed ahead with callback function
                onPermissionAllOK();
            } else {
                boolean bCanRetry = false;
                String permissionNeedCheck = "";

                // Every denied entry adds its label. Retry is offered if at least one of them may
                // still be asked again.
                for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                    final String permissionkey = entry.getKey();
                    final Integer val = entry.getValue();

                    if(val != PackageManager.PERMISSION_GRANTED){
                        permissionNeedCheck += String.format(" %s ,", getPermissionDesc(permissionkey));

                        // Android returns true here only if the user denied without choosing not
                        // to be asked again. After a permanent denial it returns false, and the
                        // dialog falls through to settings.
                        if(ActivityCompat.shouldShowRequestPermissionRationale(GameActivity.instance, permissionkey)){
                            bCanRetry = true;
                        }
                    }
                }

                // Here the text always holds at least one entry, because allGranted is false only
                // when READ_PHONE_STATE was denied. Example: " phone state ," is cut at its last
                // comma to " phone state ".
                showMessageOK(permissionNeedCheck.substring(0, permissionNeedCheck.lastIndexOf(',')), bCanRetry,  1);
            }
        }
        else if(requestCode == REQUEST_CODE_ASK_CAMREA_PERMISSIONS){
            HashMap<String, Integer> perms = new HashMap<String, Integer>();
            // CAMERA starts out as denied, and the actual result overwrites it. If the result
            // arrays are empty (the request was interrupted), it is treated as denied.
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);

            for(int i = 0; i < permissions.length; i++){
                perms.put(permissions[i], grantResults[i]);
                DebugUtil.LogDebug(TAG, "permissions:" +permissions[i] +" " + (grantResults[i]==PackageManager.PERMISSION_GRANTED?"granted":"denied") );
            }
            // The map lookup yields an Integer, which is unboxed for the compare. It is never
            // null, because CAMERA was preset.
            boolean cameraGranted = (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            if (cameraGranted) {
                // All Permissions Granted
                DebugUtil.LogDebug(TAG, "CAMERA requesting permission granted !!!");
                if(successCallback != null)
                    successCallback.run();
                successCallback = null;
                failedCallback = null;
            }
            else{
                boolean bCanRetry = false;
                String permissionNeedCheck = "";

                final Integer val = perms.get(Manifest.permission.CAMERA);
                if(val != PackageManager.PERMISSION_GRANTED){
                    permissionNeedCheck += getPermissionDesc(Manifest.permission.CAMERA);
                    if(ActivityCompat.shouldShowRequestPermissionRationale(GameActivity.instance, Manifest.permission.CAMERA)){
                        bCanRetry = true;
                    }
                }
                showMessageOK(permissionNeedCheck, bCanRetry, 2);
                // When retry is possible, the callbacks are kept so the retried request from the
                // dialog can still report. Otherwise failure is reported right away, while the
                // dialog is still shown.
                if(!bCanRetry) {
                    if(failedCallback != null)
                        failedCallback.run();
                    successCallback = null;
                    failedCallback = null;
                }
            }
        }
        return;
    }

}
