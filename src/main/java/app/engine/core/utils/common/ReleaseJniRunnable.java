package app.engine.core.utils.common;

import com.minelor.engine.utils.common.CommonUtils;

/** GL thread, when the game screen is destroyed: releases what CommonUtils.init set up. */
public class ReleaseJniRunnable implements Runnable {
    @Override
    public void run() {
        CommonUtils.release();
        CommonUtils.releaseSysmail();
    }
}
