package app.engine.core.utils.common;

import com.minelor.engine.utils.common.CommonUtils;

/** GL thread: hands a customer-service message text to the engine. */
public class AihelpMessageRunnable implements Runnable {
    private final String text;

    public AihelpMessageRunnable(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        CommonUtils.callLuaAihelpMessageArrive(text);
    }
}
