/*
 * Tests full-screen movie playback through VideoEngine in a started game. playMovie puts a
 * VideoView on the game layout, isMovieFinished tells the engine whether playback is over, and
 * completion takes the view away again. Calls the engine would make run on the GL thread through
 * MediaHttpRun.onGl. Lifecycle changes go through the activity controller, and completion is
 * triggered through ShadowVideoView's listener.
 */
package com.minelor.engine.utils.video;

import static com.minelor.engine.utils.MediaHttpRun.onGl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import com.minelor.engine.utils.MediaHttpRun;
import com.minelor.engine.utils.view.MyRelativeLayout;
import com.minelor.project.CustomGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {

    /**
     * Looks only at the layout's direct children and returns the first VideoView, or null when
     * none is attached; tests use this to tell whether a movie is on screen.
     */
    static VideoView videoOn(MyRelativeLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof VideoView) {
                return (VideoView) child;
            }
        }
        return null;
    }

    @Test
    public void moviePlaysFullScreenToItsEndAndStopsInTheBackground() throws Exception {
        ActivityController<CustomGameActivity> game = MediaHttpRun.startGame();
        MyRelativeLayout layout = game.get().getGameLayout();
        File movie = new File(game.get().getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(movie)) {
            // The file only has to exist on disk; the shadowed view never decodes its 64 zero
            // bytes.
            out.write(new byte[64]);
        }
        // The engine polls in the same GL step that asked for the movie.
        assertFalse(onGl(() -> { VideoEngine.playMovie(movie.getPath(), true); return VideoEngine.isMovieFinished(); }));
        VideoView view = videoOn(layout);
        ShadowVideoView video = shadowOf(view);
        assertEquals(movie.getPath(), video.getVideoPath());
        assertTrue(view.isPlaying());
        assertFalse(onGl(VideoEngine::isMovieFinished));

        // Pausing the activity pauses the view and resuming starts it again, so playback follows
        // the activity lifecycle.
        game.pause();
        assertFalse(view.isPlaying());
        game.resume();
        assertTrue(view.isPlaying());

        // The end of the media, as the view reports it.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(onGl(VideoEngine::isMovieFinished));
        // Once completion is handled, moviePlaying is cleared and the VideoView is gone from the
        // layout.
        assertFalse(VideoEngine.moviePlaying);
        assertNull(videoOn(layout));
    }

    @Test
    public void missingOrEmptyPathPlaysNothing() throws Exception {
        CustomGameActivity activity = MediaHttpRun.start();
        // Neither an empty path nor a path with no file puts a view on screen, whichever flag is
        // passed. A movie that never started counts as finished, so the engine does not wait on
        // it.
        onGl(() -> { VideoEngine.playMovie("", true); VideoEngine.playMovie("/no/such/movie.mp4", false); return null; });
        assertNull(videoOn(activity.getGameLayout()));
        assertTrue(onGl(VideoEngine::isMovieFinished));
    }
}
