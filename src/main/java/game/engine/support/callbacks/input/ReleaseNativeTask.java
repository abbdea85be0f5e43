package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

/**
 * Queued on the GL thread by TextInput.purge: releases the engine's native text input side.
 */
public class ReleaseNativeTask implements Runnable {
    public void run() {
        TextInput.releaseJNI();
    }
}
