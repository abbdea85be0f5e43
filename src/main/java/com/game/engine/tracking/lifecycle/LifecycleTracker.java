/*
 * A lazily created single instance that only writes info log lines under one fixed tag, one per
 * screen event, and keeps no other state.
 */
package com.game.engine.tracking.lifecycle;

import com.minelor.engine.utils.system.DebugUtil;

/**
 * Logs the game screen's session: started, paused, resumed.
 */
public class LifecycleTracker {
    private static final String TAG = "TFF-LifecycleTracker";
    private static LifecycleTracker instance = null;

    /**
     * The instance is built on first call and returned unchanged afterwards.
     */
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
        DebugUtil.LogInfo(TAG, "onPause");
    }

    public void onResume() {
        DebugUtil.LogInfo(TAG, "onResume");
    }
}
