package game.engine.media.video.player;

import com.minelor.engine.utils.video.VideoEngine;

/**
 * Run on the UI thread by VideoEngine.playMovie once the file is known to exist.
 */
public class PlayMovieTask implements Runnable {
    private final String fileName;
    private final boolean isStartFromBegin;

    public PlayMovieTask(String fileName, boolean isStartFromBegin) {
        this.fileName = fileName;
        this.isStartFromBegin = isStartFromBegin;
    }

    public void run() {
        VideoPlayer player = VideoEngine.getPlayer();
        if (player != null) {
            player.playMovie(fileName, isStartFromBegin);
        }
    }
}
