package game.engine.media.video.player;

import com.minelor.engine.utils.video.VideoEngine;

/**
 * Queued on the GL thread by VideoEngine.stopPlayback: releases the engine's native video side.
 */
public class StopPlaybackTask implements Runnable {
    public void run() {
        VideoEngine.release();
    }
}
