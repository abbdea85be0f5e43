package com.minelor.engine.utils.firebase;

import com.minelor.engine.utils.common.CommonUtils;

import d.d.c.o.f_2;
import d.d.c.o.l;
import game.engine.support.callbacks.firebase.FetchCompleteListener;
import game.engine.support.callbacks.firebase.SpendTypeTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Static holder for the instance returned by f_2.b(), plus the native hooks. GetUserSpendType does
 * nothing until init() has run.
 */
public class FireBaseUtils {

    public static f_2 analytics;

    public static void init() {
        analytics = f_2.b();
        initJNI();
    }

    public static void GetUserSpendType() {
        if (analytics == null) {
            return;
        }
        // Both keys start as "local_unknown". The result is reported to FetchCompleteListener when
        // the a(0L) call completes.
        l configSettings = new l.a_2()
                .a();
        analytics.a(configSettings);

        Map<String, Object> defaultMap = new HashMap<>();
        defaultMap.put("user_will_spend", "local_unknown");
        defaultMap.put("user_will_churn", "local_unknown");
        analytics.a(defaultMap);
        analytics.a(0L).addOnCompleteListener(new FetchCompleteListener());
    }

    public static f_2 getAnalytics() {
        return analytics;
    }

    public static void refreshUserSpend() {
        postSpendTask();
    }

    public static void postSpendTask() {
        // Any exception from queueing is swallowed, so a refresh can be lost silently.
        try {
            CommonUtils.queueGlRunnable(new SpendTypeTask());
        } catch (Exception e) {}
    }

    public static native void initJNI();

    public static native void OnGetUserSpendType(int type);
}
