/*
 * Gives SoundPlayerMgr the method names AudioEngine calls. Each method forwards to one inherited
 * method with the same arguments and result, so the rules on paths, stream ids and volume are
 * those of SoundPlayerMgr.
 */
package app.engine.core.utils.audio;

import android.content.Context;

import com.minelor.engine.utils.audio.SoundPlayerMgr;

/**
 * The effects player of AudioEngine: the pool of SoundPlayers in SoundPlayerMgr, under the short
 * names AudioEngine calls.
 */
public class EffectsPlayer extends SoundPlayerMgr {
    public EffectsPlayer(Context context) {
        super(context);
    }

    /**
     * Returns what playEffect returns, the stream id that pause, resume and stop take.
     */
    public int play(String path, boolean loop) {
        return playEffect(path, loop);
    }

    public int preload(String path) {
        return preloadEffect(path);
    }

    public void unload(String path) {
        unloadEffect(path);
    }

    public void pause(int streamId) {
        pauseEffect(streamId);
    }

    public void resume(int streamId) {
        resumeEffect(streamId);
    }

    public void stop(int streamId) {
        stopEffect(streamId);
    }

    public void stopByPath(String path) {
        stopEffectByPath(path);
    }

    public void pauseAll() {
        pauseAllEffects();
    }

    public void resumeAll() {
        resumeAllEffects();
    }

    public void stopAll() {
        stopAllEffects();
    }

    public float getVolume() {
        return getEffectsVolume();
    }

    public void setVolume(float volume) {
        setEffectsVolume(volume);
    }

    /**
     * release empties the whole pool through purge.
     */
    public void release() {
        purge();
    }
}
