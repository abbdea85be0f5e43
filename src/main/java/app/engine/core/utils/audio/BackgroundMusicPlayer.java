/*
 * Keeps one MediaPlayer's state in step with the engine's music calls. preload opens and prepares
 * a path, and play goes through preload and then starts from position 0. pause, resume and stop
 * set mPaused and mStopped, so each call acts only from a state MediaPlayer accepts. A null
 * mPlayer means nothing is loaded: release resets all fields, and a failed open calls it.
 */
package app.engine.core.utils.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.minelor.engine.utils.system.DebugUtil;

/**
 * The background music of AudioEngine: one MediaPlayer for the current path. As in SoundPlayer, a
 * path with a leading "/" is a file and anything else an asset. A path that cannot be opened leaves
 * no player, so the music calls do nothing until another path plays.
 */
public class BackgroundMusicPlayer {
    private static final String TAG = "TFF-BackgroundMusic";
    private Context mContext;
    private MediaPlayer mPlayer = null;
    private String mPath = null;
    private boolean mPaused = false;
    /**
     * True after stop(); MediaPlayer must be prepared again before it can start, which play does.
     */
    private boolean mStopped = false;
    /**
     * Kept across players and applied after each prepare, so a volume set before any music plays
     * still takes effect.
     */
    private float mVolume = 0.5f;

    public BackgroundMusicPlayer(Context context) {
        mContext = context;
    }

    public void preload(String path) {
        // Same path already open: the player is kept, so play on the current music restarts it
        // without reopening the file.
        if (mPlayer != null && path.equals(mPath)) {
            return;
        }
        release();
        mPath = path;
        mPlayer = new MediaPlayer();
        try {
            if (path.startsWith("/")) {
                mPlayer.setDataSource(path);
            } else {
                AssetFileDescriptor fd = mContext.getAssets().openFd(path);
                mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            mPlayer.prepare();
            mPlayer.setVolume(mVolume, mVolume);
        } catch (Exception e) {
            DebugUtil.LogErr(TAG, "can not open background music " + path);
            DebugUtil.LogException(TAG, e);
            release();
        }
    }

    public void play(String path, boolean loop) {
        preload(path);
        if (mPlayer == null) {
            return;
        }
        try {
            if (mStopped) {
                mPlayer.prepare();
                mStopped = false;
            }
            mPlayer.setLooping(loop);
            // seekTo(0) makes play start from the beginning even if the same path was paused
            // mid-track.
            mPlayer.seekTo(0);
            mPlayer.start();
            mPaused = false;
        } catch (Exception e) {
            DebugUtil.LogException(TAG, e);
        }
    }

    public void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPaused = true;
        }
    }

    public void resume() {
        if (mPlayer != null && mPaused) {
            mPlayer.start();
            mPaused = false;
        }
    }

    public void stop() {
        if (mPlayer != null && !mStopped) {
            mPlayer.stop();
            mStopped = true;
            mPaused = false;
        }
    }

    public void rewind() {
        if (mPlayer != null) {
            // The path matches the open one, so preload keeps the player and play restarts it with
            // its current looping flag.
            play(mPath, mPlayer.isLooping());
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        // Clamped to 0..1; for example 1.5 becomes 1 and -0.2 becomes 0.
        mVolume = Math.max(0f, Math.min(1f, volume));
        if (mPlayer != null) {
            mPlayer.setVolume(mVolume, mVolume);
        }
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPath = null;
        mPaused = false;
        mStopped = false;
    }
}
