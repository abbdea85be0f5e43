package com.minelor.engine.utils.firebase;

import static com.minelor.engine.EngineRun.CALLS;
import static com.minelor.engine.EngineRun.await;
import static com.minelor.engine.EngineRun.fromEngine;
import static com.minelor.engine.EngineRun.start;
import static org.junit.Assert.assertTrue;

import com.minelor.engine.EngineRun;
import com.minelor.engine.utils.sdk.SignInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class, SignInEngine.Firebase.class})
public class FireBaseUtilsTest {

    @Test
    public void spendTypeWithoutRemoteConfigIsUnknown() throws Exception {
        start(true);
        assertTrue(CALLS.contains("FireBaseUtils.initJNI"));

        fromEngine(() -> {
            FireBaseUtils.GetUserSpendType();
            return null;
        });
        // the fetch fails, so the in-app defaults answer
        assertTrue(await("OnGetUserSpendType -1", 1));
        fromEngine(() -> {
            FireBaseUtils.refreshUserSpend();
            return null;
        });
        assertTrue(await("OnGetUserSpendType -1", 2));
    }
}
