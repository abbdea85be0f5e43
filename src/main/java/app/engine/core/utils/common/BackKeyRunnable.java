package app.engine.core.utils.common;

import com.minelor.engine.utils.common.CommonUtils;

/**
 * GL thread, on the back key: the engine gets it first; when it does not use it (false), the
 * exit dialog asks whether to leave the game.
 */
public class BackKeyRunnable implements Runnable {
    @Override
    public void run() {
        if (!CommonUtils.isBackKeyPressed()) {
            CommonUtils.showExitGameDialog();
        }
    }
}
