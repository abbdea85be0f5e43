/*
 * Connects Firebase Remote Config to native code through static methods. init() stores the remote
 * config instance and then calls initJNI(); GetUserSpendType() applies settings and defaults to
 * that stored instance and starts a fetch whose completion goes to FetchCompleteListener.
 * refreshUserSpend() and postSpendTask() queue a SpendTypeTask on the GL thread, and
 * OnGetUserSpendType is the native entry that takes the resulting type as an int.
 */
package com.minelor.engine.utils.firebase;

import com.minelor.engine.utils.common.CommonUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import game.engine.support.callbacks.firebase.FetchCompleteListener;
import game.engine.support.callbacks.firebase.SpendTypeTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder of the Firebase remote config, plus the native hooks. GetUserSpendType does
 * nothing until init() has run.
 */
public class FireBaseUtils {

    public static FirebaseRemoteConfig remoteConfig;

    public static void init() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        initJNI();
    }

    public static void GetUserSpendType() {
        if (remoteConfig == null) {
            return;
        }
        // Both keys start as "local_unknown". The result is reported to FetchCompleteListener when
        // the fetch completes.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        // The builder sets no options, so these settings carry the library defaults.
        remoteConfig.setConfigSettings(configSettings);

        Map<String, Object> defaultMap = new HashMap<>();
        defaultMap.put("user_will_spend", "local_unknown");
        defaultMap.put("user_will_churn", "local_unknown");
        remoteConfig.setDefaults(defaultMap);
        // A zero cache expiration asks for fresh values on every call instead of reusing cached
        // ones.
        remoteConfig.fetch(0L).addOnCompleteListener(new FetchCompleteListener());
    }

    public static FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public static void refreshUserSpend() {
        postSpendTask();
    }

    public static void postSpendTask() {
        // Any exception from queueing is caught here, so callers never see it.
        try {
            CommonUtils.queueGlRunnable(new SpendTypeTask());
        } catch (Exception e) {}
    }

    public static native void initJNI();

    public static native void OnGetUserSpendType(int type);
}
