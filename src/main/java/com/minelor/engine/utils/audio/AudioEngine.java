/*
 * Static facade over one BackgroundMusicPlayer and one EffectsPlayer, which the native engine
 * calls through. init must run first: it creates both players on GameActivity.instance and then
 * registers the native side. Until init runs, or after purge sets the players to null, the other
 * methods would dereference null. purge queues the native release on the GL thread before freeing
 * the Java players. pause stops all effects rather than pausing them, so resume brings back only
 * the music.
 */
package com.minelor.engine.utils.audio;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

import app.engine.core.utils.audio.AudioReleaseEvent;
import app.engine.core.utils.audio.BackgroundMusicPlayer;
import app.engine.core.utils.audio.EffectsPlayer;

public class AudioEngine {
  public static BackgroundMusicPlayer backgroundMusic = null;
  public static EffectsPlayer effects = null;

  public static native void initJNI();

  public static native void releaseJNI();

  /**
   * Releases only the native side; both Java players stay alive and usable.
   */
  public static void release() {
    releaseJNI();
  }

  public static void init() {
    backgroundMusic = new BackgroundMusicPlayer(GameActivity.instance);
    effects = new EffectsPlayer(GameActivity.instance);
    initJNI();
  }
  
  public static float getBackgroundMusicVolume() {
    return backgroundMusic.getVolume();
  }
  
  public static float getEffectsVolume() {
    return effects.getVolume();
  }
  
  public static boolean isBackgroundMusicPlaying() {
    return backgroundMusic.isPlaying();
  }

  public static void pause() {
    backgroundMusic.pause();
    effects.stopAll();
  }

  public static void pauseAllEffects() {
    effects.pauseAll();
  }

  public static void pauseBackgroundMusic() {
    backgroundMusic.pause();
  }

  public static void pauseEffect(int soundId) {
    effects.pause(soundId);
  }

  public static void playBackgroundMusic(String path, boolean loop) {
    backgroundMusic.play(path, loop);
  }

  /**
   * Returns -1 and plays nothing while GameActivity reports notificationsSuspended, so callers
   * must treat -1 as "no sound" before passing it to stopEffect or pauseEffect.
   */
  public static int playEffect(String path, boolean loop) {
    if (GameActivity.instance.notificationsSuspended) {
      return (-1);
    }
    int soundId = effects.play(path, loop);
    DebugUtil.LogInfo("TFF-AudioEngine", "playEffect soundId:" + soundId);
    return soundId;
  }

  public static void preloadBackgroundMusic(String path) {
    backgroundMusic.preload(path);
  }

  public static void preloadEffect(String path) {
    effects.preload(path);
  }

  public static void purge() {
    // The native release runs later on the GL thread, while the Java players below are released
    // and nulled immediately on the calling thread.
    GameActivity.instance.glView.queueEvent(new AudioReleaseEvent());
    backgroundMusic.release();
    effects.release();
    backgroundMusic = null;
    effects = null;
  }

  public static void resume() {
    backgroundMusic.resume();
  }

  public static void resumeAllEffects() {
    effects.resumeAll();
  }

  public static void resumeBackgroundMusic() {
    backgroundMusic.resume();
  }

  public static void resumeEffect(int soundId) {
    effects.resume(soundId);
  }

  public static void rewindBackgroundMusic() {
    backgroundMusic.rewind();
  }

  public static void setBackgroundMusicVolume(float volume) {
    backgroundMusic.setVolume(volume);
  }

  public static void setEffectsVolume(float volume) {
    effects.setVolume(volume);
  }

  public static void stopAllEffects() {
    effects.stopAll();
  }

  public static void stopBackgroundMusic() {
    backgroundMusic.stop();
  }

  public static void stopEffect(int soundId) {
    DebugUtil.LogInfo("TFF-AudioEngine", "stopEffect soundId:" + soundId);
    effects.stop(soundId);
  }

  public static void stopEffectByPath(String path) {
    DebugUtil.LogInfo("TFF-AudioEngine", "stopEffectByPath path:" + path);
    effects.stopByPath(path);
  }

  public static void unloadEffect(String path) {
    effects.unload(path);
  }

  /**
   * Implemented natively; it takes the preloaded path and whether loading succeeded.
   */
  public static native void notifyPreloadFinish(String path, boolean loaded);
}
