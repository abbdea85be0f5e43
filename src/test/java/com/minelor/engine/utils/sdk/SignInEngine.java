/*
 * Robolectric shadows take the place of the native methods of the sign-in, social, Firebase,
 * gyroscope and AiHelp bridges. Each shadow appends one text record to the shared EngineRun.CALLS
 * list, so tests check what reached the engine by matching strings. The engine helper runs a
 * test's calls from an engine thread through EngineRun.fromEngine. Tests then wait for records
 * with EngineRun.await, or let pending work finish with settle.
 */
package com.minelor.engine.utils.sdk;

import static com.minelor.engine.EngineRun.CALLS;

import com.minelor.engine.EngineRun;
import com.minelor.engine.utils.firebase.FireBaseUtils;
import com.minelor.engine.utils.gyro.GyroUtils;
import com.minelor.facebook.FacebookInterface;
import com.minelor.wechat.WechatInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * The engine's side of the sign-in and social bridges' natives: each call that reaches it is
 * recorded in EngineRun.CALLS ("<native> <args>"). Listed in @Config(shadows) beside EngineRun's.
 */
public class SignInEngine {
    /** Runs call as the engine does, from a thread of its own, while the UI thread runs. */
    public static void engine(Runnable call) throws Exception {
        // fromEngine takes a task that returns a value, so the Runnable is wrapped and returns
        // null.
        EngineRun.fromEngine(() -> {
            call.run();
            return null;
        });
    }

    @Implements(FacebookInterface.class)
    public static class Facebook {
        @Implementation protected static void initJNI() { CALLS.add("FacebookInterface.initJNI"); }
        @Implementation protected static void handleFacebookResult(String action, int error, Object result) {
            // Records are built by string concatenation, so a null result prints as the word null.
            // Tests match exactly this text, e.g. "handleFacebookResult FACEBOOK_LOGIN 4 null".
            CALLS.add("handleFacebookResult " + action + " " + error + " " + result);
        }
    }

    @Implements(GooglePlusClient.class)
    public static class Google {
        @Implementation protected static void initJNI() { CALLS.add("GooglePlusClient.initJNI"); }
        @Implementation protected static void handleGooglePlayResult(String action, int error, String arg) {
            // Same format as Facebook's; an empty arg leaves the record ending in a trailing
            // space, which the Google tests match on.
            CALLS.add("handleGooglePlayResult " + action + " " + error + " " + arg);
        }
    }

    @Implements(GoogleGameSupport.class)
    public static class Games {
        @Implementation protected static void initJNI() { CALLS.add("GoogleGameSupport.initJNI"); }
    }

    @Implements(WechatInterface.class)
    public static class Wechat {
        @Implementation protected static void initJNI() { CALLS.add("WechatInterface.initJNI"); }
        @Implementation protected static void handleWechatResult(String action, int code, String[] params) {
            // Arrays.toString renders the params as [a, b], or as null when the array itself is
            // null.
            CALLS.add("handleWechatResult " + action + " " + code + " " + Arrays.toString(params));
        }
    }

    @Implements(FireBaseUtils.class)
    public static class Firebase {
        @Implementation protected static void initJNI() { CALLS.add("FireBaseUtils.initJNI"); }
        /**
         * Only the type number is kept in the record.
         */
        @Implementation protected static void OnGetUserSpendType(int type) { CALLS.add("OnGetUserSpendType " + type); }
    }

    /** The engine takes the gyroscope: InitJNI answers true. */
    @Implements(GyroUtils.class)
    public static class Gyro {
        @Implementation protected static boolean InitJNI() { CALLS.add("GyroUtils.InitJNI"); return true; }
        /**
         * Each float prints in Java's default form, so an axis value of 1 appears as 1.0 in the
         * record.
         */
        @Implementation protected static void OnOSGyroEvent(float x, float y, float z) { CALLS.add("OnOSGyroEvent " + x + " " + y + " " + z); }
    }

    @Implements(AiHelp.class)
    public static class Ai {
        @Implementation protected static void initJNI() { CALLS.add("AiHelp.initJNI"); }
    }
}
