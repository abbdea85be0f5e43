/*
 * Checks that the user spend type reaches the engine from the in-app defaults when the remote
 * fetch fails, both on the first request and on a refresh. The shadow classes named in @Config
 * take the place of the engine and SDK sides, and CALLS and await show what the engine was sent.
 */
package com.minelor.engine.utils.firebase;

import static com.minelor.engine.EngineRun.CALLS;
import static com.minelor.engine.EngineRun.await;
import static com.minelor.engine.EngineRun.start;
import static com.minelor.engine.utils.sdk.SignInEngine.engine;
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
    public void spendTypeWithoutRemoteConfigComesFromTheDefaults() throws Exception {
        start(true);
        assertTrue(CALLS.contains("FireBaseUtils.initJNI"));

        engine(FireBaseUtils::GetUserSpendType);
        // the fetch fails, so the in-app defaults answer
        assertTrue(await("OnGetUserSpendType 0", 1));
        // A refresh sends the same reply again, so the wait is now for its second arrival.
        engine(FireBaseUtils::refreshUserSpend);
        assertTrue(await("OnGetUserSpendType 0", 2));
    }
}
