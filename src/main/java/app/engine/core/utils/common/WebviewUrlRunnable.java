package app.engine.core.utils.common;

import com.minelor.engine.utils.common.CommonUtils;

/** GL thread: tells the engine which link was opened in the game's web view. */
public class WebviewUrlRunnable implements Runnable {
    private final String event;

    public WebviewUrlRunnable(String event) {
        this.event = event;
    }

    @Override
    public void run() {
        CommonUtils.callLuaHandleWebViewURL(event);
    }
}
