package com.minelor.engine;

import com.minelor.engine.utils.common.CommonUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The engine's side of the push-token and expansion-file natives: records each call. */
@Implements(CommonUtils.class)
public class PushEngine {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    @Implementation protected static void sendGCMTokenToGS(String token, boolean refreshed) { CALLS.add("token " + token); }
    @Implementation protected static void addExpansionFiles(String path) { CALLS.add("file " + path); }
    @Implementation protected static void expansionDownloadStateChanged(int state) { CALLS.add("state " + state); }

    /** Waits, with the UI thread running, until call has reached the engine. */
    public static boolean await(String call) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            EngineRun.idle();
            if (CALLS.contains(call)) {
                return true;
            }
        }
        return false;
    }
}
