package examples;

import static com.minelor.engine.utils.MediaHttpRun.next;
import static com.minelor.engine.utils.MediaHttpRun.onGl;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.EditText;
import android.widget.VideoView;

import com.minelor.engine.utils.MediaHttpRun;
import com.minelor.engine.utils.audio.AudioEngine;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.engine.utils.video.VideoEngine;
import com.minelor.project.CustomGameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

/**
 * Starts the game and makes the engine's media, text input and HTTP calls on its GL thread, as the
 * native engine does; prints what the screen shows and what reaches the engine (MediaHttpRun's
 * shadows stand in for the engine's JNI side). The HTTP server is a local one started here.
 * mvn -q -Pexample test -Dtest=MediaHttpExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaHttpRun.AudioNatives.class, MediaHttpRun.InputNatives.class, MediaHttpRun.HttpNatives.class})
public class MediaHttpExample {

    @Test
    public void run() throws Exception {
        ActivityController<CustomGameActivity> game = MediaHttpRun.startGame();
        CustomGameActivity activity = game.get();
        System.out.println("game started, GL view: " + activity.glView);

        String music = MediaHttpRun.wav("music.wav").getPath();
        // MediaInfo(100, 0) gives the music a duration of 100 ms and no preparation delay, so
        // prepare finishes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(100, 0));
        System.out.println("music playing after play: " + onGl(() -> { AudioEngine.playBackgroundMusic(music, true); return AudioEngine.isBackgroundMusicPlaying(); }));
        System.out.println("music playing after stop: " + onGl(() -> { AudioEngine.stopBackgroundMusic(); return AudioEngine.isBackgroundMusicPlaying(); }));
        // Prints the playing state after a play request with an empty path and no looping.
        System.out.println("music playing after play of \"\": " + onGl(() -> { AudioEngine.playBackgroundMusic("", false); return AudioEngine.isBackgroundMusicPlaying(); }));
        String effect = MediaHttpRun.wav("click.wav").getPath();
        // Prints the stream id that playEffect returns before SoundPool has reported the load.
        System.out.println("effect stream id while it loads: " + onGl(() -> AudioEngine.playEffect(effect, false)));
        // The SoundPool reports the load (a device does so by itself); the effect then plays.
        SoundPool pool = ReflectionHelpers.getField(
                ReflectionHelpers.<Object[]>getField(AudioEngine.effects, "mSoundPlayerPool")[0], "mSoundPool");
        shadowOf(pool).notifyPathLoaded(effect, true);
        // next() returns the engine call that the load completion produced; wasPathPlayed shows
        // whether the effect then played.
        System.out.println("engine got: " + next() + ", effect played: " + shadowOf(pool).wasPathPlayed(effect));
        System.out.println("effect stream id once loaded: " + onGl(() -> AudioEngine.playEffect(effect, false)));
        // Preloads an empty path; the line below prints what that sends to the engine.
        onGl(() -> { AudioEngine.preloadEffect(""); return null; });
        System.out.println("engine got: " + next());

        File movie = new File(activity.getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(movie)) {
            // Only the path matters to the shadowed VideoView, so 64 zero bytes are enough for a
            // file to exist.
            out.write(new byte[64]);
        }
        onGl(() -> { VideoEngine.playMovie(movie.getPath(), true); return null; });
        // Takes the VideoView as the last child of the game layout, the view that playMovie added
        // most recently.
        VideoView video = (VideoView) activity.getGameLayout().getChildAt(activity.getGameLayout().getChildCount() - 1);
        System.out.println("video on the game layout: " + shadowOf(video).getVideoPath() + ", playing: " + video.isPlaying());
        game.pause();
        System.out.println("video playing with the game in the background: " + video.isPlaying());
        game.resume();
        System.out.println("video playing with the game back: " + video.isPlaying());
        // Calls the completion listener directly, as the end of playback would; isMovieFinished
        // shows whether the engine took note.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        System.out.println("movie finished at its end: " + onGl(VideoEngine::isMovieFinished));

        TextInput input = onGl(() -> new TextInput("name", "TextField", "ASCIICapable", "hi".getBytes(), 0, 0, 200, 40, true, 128, 20, -1));
        onGl(() -> { input.setPos(100, 300); input.setMaxLength(5); input.show(); return null; });
        // Moves the main looper on 200 ms, so work posted by show(), delayed or not, runs before
        // the field and the keyboard are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        EditText field = TextInput.mEditText;
        System.out.println("text field shown: " + field.isShown() + " at " + field.getX() + "," + field.getY()
                + ", keyboard: " + shadowOf(TextInput.imeManager).isSoftInputVisible());
        field.append("abc");
        field.append("d");
        // "hi" plus "abc" plus "d" would be 6 characters against a limit of 5, so the printed text
        // shows what the limit kept.
        System.out.println("typed \"abc\", then \"d\" after \"hi\" with max length 5: " + new String(onGl(input::getText)));
        onGl(() -> { input.hide(); return null; });
        System.out.println("text field shown after hide: " + field.isShown() + ", keyboard: " + shadowOf(TextInput.imeManager).isSoftInputVisible());
        System.out.println("engine got: " + MediaHttpRun.NATIVE);
        MediaHttpRun.NATIVE.clear();

        // Port 0 picks a free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean json = ex.getRequestURI().getPath().equals("/json");
            // /json answers {"ok":true}; every other path gets 15000 zero bytes, so the file
            // length printed after the download can be checked against 15000.
            byte[] body = json ? "{\"ok\":true}".getBytes() : new byte[15000];
            ex.getResponseHeaders().add("Content-Type", json ? "application/json" : "application/octet-stream");
            // Passing body.length sets a fixed Content-Length; 0 would switch HttpServer to
            // chunked encoding.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "127.0.0.1:" + server.getAddress().getPort();
        File file = new File(activity.getFilesDir(), "dl/file.bin");
        onGl(() -> {
            ExtHttpConnection json = new ExtHttpConnection(base + "/json", "json");
            json.setRequestMethod("post");
            json.setRequestMode(1);
            json.setRequsetFormat(1);
            json.setRequestBody("a=1");
            json.setHasCommonCallBack(true);
            json.start();
            return null;
        });
        System.out.println("engine got: " + next());
        onGl(() -> {
            ExtHttpConnection download = new ExtHttpConnection(base + "/file", "download");
            download.setRequestMode(2);
            download.setLocalPath(file.getPath());
            download.setHasCommonCallBack(true);
            download.setHasProgressCallBack(true);
            download.start();
            return null;
        });
        // Prints each call recorded for the engine in turn and stops after the first one starting
        // with "download", which is printed too, or when next() returns null.
        for (String call = next(); call != null; call = call.startsWith("download") ? null : next()) {
            System.out.println("engine got: " + call);
        }
        System.out.println("downloaded file: " + file.length() + " bytes");
        // A malformed URL; the next line prints what the constructor sends to the engine.
        onGl(() -> new ExtHttpConnection("http://[bad", "bad"));
        System.out.println("engine got: " + next());
        // Stops at once, with no wait for open exchanges.
        server.stop(0);

        onGl(() -> { ExtHttpConnection.openURL("example.org/news"); return null; });
        // Robolectric records the intent that openURL starts, so its action and data show how a
        // URL with no scheme was turned into a browser request.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        System.out.println("openURL started: " + browser.getAction() + " " + browser.getDataString());
    }
}
