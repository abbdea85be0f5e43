package app.engine.core.utils.common;

import com.minelor.engine.GameActivity;

/** UI thread: shows the exit confirmation (dialog 1). */
public class ExitGameDialogRunnable implements Runnable {
    @Override
    public void run() {
        GameActivity.instance.showDialog(1);
    }
}
