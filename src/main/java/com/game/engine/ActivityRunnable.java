package com.game.engine;

import com.minelor.engine.AndroidMPermissionHelper;
import com.minelor.engine.GameActivity;

/**
 * GameActivity.runnable: the create step of the start, run by GameLifecycle.onCreate. It checks
 * the permissions, and the helper starts the game once they are OK.
 */
public class ActivityRunnable implements Runnable {
    public ActivityRunnable(GameActivity activity) {
    }

    @Override
    public void run() {
        AndroidMPermissionHelper.CheckPermissionForAndroid_M();
    }
}
