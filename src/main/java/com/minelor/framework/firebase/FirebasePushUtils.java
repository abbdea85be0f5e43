/*
 * Holds one FirebaseCallback for the app and reports the FCM registration token and arriving
 * pushes to it. Init must run first. It stores the callback and reports failure at once when
 * Google Play services is missing, disabled or invalid; otherwise it asks Firebase for the token
 * asynchronously. FirebasePushListener later calls OnNewToken and OnRemotePushArrive on the same
 * singleton, and these reach the callback only after Init has stored one.
 */
package com.minelor.framework.firebase;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebasePushUtils {
    private static final String TAG = "FirebasePushUtils";

    private FirebaseCallback mCallback;

    private static FirebasePushUtils mFirebasePushUtils = null;

    /**
     * Created lazily without synchronization; the instance lives for the whole process.
     */
    public static FirebasePushUtils GetInstance(){
        if(null == mFirebasePushUtils){
            mFirebasePushUtils = new FirebasePushUtils();
        }
        return mFirebasePushUtils;
    }

    public void Init(Activity activity, final FirebaseCallback callback) {
        Log.i(TAG, "FirebasePushUtils Init");
        // Stored before the Play services check, so later token refreshes and pushes still reach
        // the callback even when Init reports failure.
        mCallback = callback;

        // 检测当前设备是否有可用的GooglePlayServices服务
        int GooglePlayServicesCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        Log.i(TAG, "FirebasePushUtils Init isGooglePlayServicesAvailable " + GooglePlayServicesCheck);
        // Other result codes, such as an update being required, do not stop the token request.
        if(GooglePlayServicesCheck == ConnectionResult.SERVICE_MISSING || GooglePlayServicesCheck == ConnectionResult.SERVICE_DISABLED || GooglePlayServicesCheck == ConnectionResult.SERVICE_INVALID){
            Log.w(TAG, "FirebasePushUtils Init Don't Find Available GooglePlayServices");
            callback.OnInit(false, "");
            return;
        }

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "FirebasePushUtils GetToken Failed", task.getException());
                            callback.OnInit(false, "");
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        if(token != null){
                            Log.i(TAG, "FirebasePushUtils GetToken " + token);
                            callback.OnInit(true, token);
                        }else{
                            callback.OnInit(false, "");
                        }
                    }
                });
    }

    public void OnNewToken(String newToken){
        // A token refresh is reported through OnInit with success true, so the callback may
        // receive OnInit more than once.
        if (mCallback != null) {
            mCallback.OnInit(true, newToken);
        }
    }

    public void OnRemotePushArrive(String title, String message, String url, String pushId, String gotoType){

        if (mCallback != null) {
            mCallback.OnRemotePushArrive(title, message, url, pushId, gotoType);
        }


    }
}
