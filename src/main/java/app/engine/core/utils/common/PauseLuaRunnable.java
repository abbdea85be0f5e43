package app.engine.core.utils.common;

import com.minelor.engine.utils.common.CommonUtils;

/** GL thread, when the game screen stops: pauses the Lua side of the engine. */
public class PauseLuaRunnable implements Runnable {
    @Override
    public void run() {
        CommonUtils.pauseLua();
    }
}
