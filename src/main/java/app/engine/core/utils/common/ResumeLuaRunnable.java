package app.engine.core.utils.common;

import com.minelor.engine.utils.common.CommonUtils;

/** GL thread, when the game screen starts again: resumes the Lua side of the engine. */
public class ResumeLuaRunnable implements Runnable {
    @Override
    public void run() {
        CommonUtils.resumeLua();
    }
}
