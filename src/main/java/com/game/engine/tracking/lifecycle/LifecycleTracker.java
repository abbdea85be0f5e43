package com.game.engine.tracking.lifecycle;

import android.os.SystemClock;

import com.minelor.engine.utils.system.DebugUtil;

/**
 * Session bookkeeping of the game screen: when it was paused and resumed.
 */
public class LifecycleTracker {
    private static final String TAG = "TFF-LifecycleTracker";
    private static LifecycleTracker instance = null;

    public long pauseTime = 0;
    public long resumeTime = 0;

    public static LifecycleTracker getInstance() {
        if (instance == null) {
            instance = new LifecycleTracker();
        }
        return instance;
    }

    public void init() {
        DebugUtil.LogInfo(TAG, "init");
    }

    public void onPause() {
        pauseTime = SystemClock.elapsedRealtime();
        DebugUtil.LogInfo(TAG, "onPause");
    }

    public void onResume() {
        resumeTime = SystemClock.elapsedRealtime();
        DebugUtil.LogInfo(TAG, "onResume, paused for " + (pauseTime > 0 ? resumeTime - pauseTime : 0) + " ms");
    }
}
