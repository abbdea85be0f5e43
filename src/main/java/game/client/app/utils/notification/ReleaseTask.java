package game.client.app.utils.notification;

import com.minelor.engine.utils.notification.NotificationUtils;

/**
 * Queued on the GL thread by NotificationUtils.destroy: releases the engine's native push side.
 */
public class ReleaseTask implements Runnable {
    public void run() {
        NotificationUtils.release();
    }
}
