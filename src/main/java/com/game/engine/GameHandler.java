package com.game.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.engine.core.utils.common.KeepScreenOnRunnable;

/**
 * The engine's handler on the main looper (GameActivity.handler). Messages 1004 and 1005, sent by
 * CommonUtils.disableIdleTimer, keep the screen on and let it turn off again.
 */
public class GameHandler extends Handler {
    public static final int MSG_KEEP_SCREEN_ON = 1004;
    public static final int MSG_ALLOW_SCREEN_OFF = 1005;

    public GameHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_KEEP_SCREEN_ON || msg.what == MSG_ALLOW_SCREEN_OFF) {
            new KeepScreenOnRunnable(msg.what == MSG_KEEP_SCREEN_ON).run();
        }
    }
}
