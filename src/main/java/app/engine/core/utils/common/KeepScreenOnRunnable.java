package app.engine.core.utils.common;

import android.view.WindowManager;

import com.minelor.engine.GameActivity;

/** UI thread: keeps the screen on while the game wants it, or lets it turn off again. */
public class KeepScreenOnRunnable implements Runnable {
    private final boolean keepOn;

    public KeepScreenOnRunnable(boolean keepOn) {
        this.keepOn = keepOn;
    }

    @Override
    public void run() {
        if (keepOn) {
            GameActivity.instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            GameActivity.instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
