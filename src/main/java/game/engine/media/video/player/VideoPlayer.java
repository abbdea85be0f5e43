package game.engine.media.video.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

/**
 * A full-screen VideoView on the game layout. A movie is finished once it has played to its end,
 * failed or been stopped; before the first movie nothing plays, which counts as finished too.
 */
public class VideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "TFF-VideoPlayer";
    private final Activity mActivity;
    private VideoView mVideoView = null;
    private String mPath = null;
    private int mPosition = 0;
    private volatile boolean mFinished = true;

    public VideoPlayer(Activity activity) {
        mActivity = activity;
    }

    public void playMovie(String path, boolean isStartFromBegin) {
        if (mVideoView == null) {
            mVideoView = new VideoView(mActivity);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnErrorListener(this);
            GameActivity.instance.getGameLayout().addView(mVideoView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (isStartFromBegin || !path.equals(mPath)) {
            mPosition = 0;
        }
        mPath = path;
        mFinished = false;
        mVideoView.setVideoPath(path);
        mVideoView.seekTo(mPosition);
        mVideoView.start();
    }

    public void pausePlayback() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    public void startPlayback() {
        if (mVideoView != null && !mFinished && !mVideoView.isPlaying()) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    public void stopPlayback() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        close();
    }

    // The view leaves the game layout once the movie is over, so the game shows again.
    private void close() {
        mFinished = true;
        mPosition = 0;
        if (mVideoView != null) {
            ViewGroup parent = (ViewGroup) mVideoView.getParent();
            if (parent != null) {
                parent.removeView(mVideoView);
            }
            mVideoView = null;
        }
    }

    // VideoEngine clears it on the engine's thread when the engine asks for a movie.
    public void setPlaybackFinished(boolean finished) {
        mFinished = finished;
    }

    public boolean isPlaybackFinished() {
        return mFinished;
    }

    public void onCompletion(MediaPlayer mp) {
        DebugUtil.LogInfo(TAG, mPath + " finished");
        close();
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        DebugUtil.LogErr(TAG, mPath + " can not be played, what: " + what + ", extra: " + extra);
        close();
        return true;
    }
}
