package app.engine.core.utils.audio;

import com.minelor.engine.utils.audio.AudioEngine;

/**
 * Queued on the GL thread by AudioEngine.purge: releases the engine's native audio side.
 */
public class AudioReleaseEvent implements Runnable {
    public void run() {
        AudioEngine.release();
    }
}
