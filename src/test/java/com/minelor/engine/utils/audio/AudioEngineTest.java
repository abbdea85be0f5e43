/*
 * Calls AudioEngine's static music and effect methods on the GL thread, as the engine does, and
 * checks player state and the preload callbacks that AudioNatives records. Robolectric's shadows
 * stand in for playback: the media player needs media info registered for the path, and a
 * SoundPool load only completes when the test calls notifyPathLoaded.
 */
package com.minelor.engine.utils.audio;

import static com.minelor.engine.utils.MediaHttpRun.next;
import static com.minelor.engine.utils.MediaHttpRun.onGl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.MediaHttpRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHttpRun.AudioNatives.class)
public class AudioEngineTest {

    @Test
    public void backgroundMusicPlaysPausesResumesAndStops() throws Exception {
        MediaHttpRun.start();
        String path = MediaHttpRun.wav("music.wav").getPath();
        // Registers media info with a 100 ms duration and no preparation delay, so opening the
        // file succeeds at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(100, 0));

        assertTrue(onGl(() -> { AudioEngine.playBackgroundMusic(path, true); return AudioEngine.isBackgroundMusicPlaying(); }));
        assertFalse(onGl(() -> { AudioEngine.pauseBackgroundMusic(); return AudioEngine.isBackgroundMusicPlaying(); }));
        assertTrue(onGl(() -> { AudioEngine.resumeBackgroundMusic(); return AudioEngine.isBackgroundMusicPlaying(); }));
        assertFalse(onGl(() -> { AudioEngine.stopBackgroundMusic(); return AudioEngine.isBackgroundMusicPlaying(); }));
        // After a stop, rewind is expected to leave the music playing again.
        assertTrue(onGl(() -> { AudioEngine.rewindBackgroundMusic(); return AudioEngine.isBackgroundMusicPlaying(); }));
        // A volume of 1.5 reads back as 1.0, and the delta of 0 requires that exact value.
        assertEquals(1f, onGl(() -> { AudioEngine.setBackgroundMusicVolume(1.5f); return AudioEngine.getBackgroundMusicVolume(); }), 0f);
        // A path that cannot be opened leaves nothing playing.
        assertFalse(onGl(() -> { AudioEngine.playBackgroundMusic("", false); return AudioEngine.isBackgroundMusicPlaying(); }));
    }

    @Test
    public void effectsPreloadPlayAndStopThroughThePool() throws Exception {
        GameActivity activity = MediaHttpRun.start();
        String path = MediaHttpRun.wav("click.wav").getPath();
        onGl(() -> { AudioEngine.preloadEffect(path); return null; });
        // Reaches into the first player's SoundPool by reflection, since only that pool's shadow
        // can report loads and playbacks.
        SoundPool pool = ReflectionHelpers.getField(
                ReflectionHelpers.<Object[]>getField(AudioEngine.effects, "mSoundPlayerPool")[0], "mSoundPool");
        // Robolectric's pool never finishes a load by itself, so this call fires the load
        // listener, which should end in the preload callback.
        shadowOf(pool).notifyPathLoaded(path, true);
        assertEquals("preload " + path + " true", next());

        int id = onGl(() -> AudioEngine.playEffect(path, false));
        // The first effect played is expected to get stream id 1.
        assertEquals(1, id);
        assertTrue(shadowOf(pool).wasPathPlayed(path));
        onGl(() -> { AudioEngine.stopEffect(id); AudioEngine.stopAllEffects(); return null; });
        // While this flag is set, playEffect returns -1 without playing anything.
        activity.notificationsSuspended = true;
        assertEquals(-1, (int) onGl(() -> AudioEngine.playEffect(path, false)));
        activity.notificationsSuspended = false;

        // An empty path cannot be loaded: the engine hears so at once.
        onGl(() -> { AudioEngine.preloadEffect(""); return null; });
        // There are two spaces because the empty path sits between "preload" and "false".
        assertEquals("preload  false", next());
    }

    @Test
    public void effectPlayedWhileItLoadsPlaysOnceLoaded() throws Exception {
        GameActivity activity = MediaHttpRun.start();
        String path = MediaHttpRun.wav("click.wav").getPath();
        // Playing an effect before its load completes returns -1 and plays nothing yet.
        assertEquals(-1, (int) onGl(() -> { AudioEngine.preloadEffect(path); return AudioEngine.playEffect(path, true); }));
        SoundPool pool = ReflectionHelpers.getField(
                ReflectionHelpers.<Object[]>getField(AudioEngine.effects, "mSoundPlayerPool")[0], "mSoundPool");
        assertFalse(shadowOf(pool).wasPathPlayed(path));
        shadowOf(pool).notifyPathLoaded(path, true);
        assertEquals("preload " + path + " true", next());
        // Once loaded, the deferred play runs with loop -1, SoundPool's value for repeating
        // forever, because it was requested with looping on.
        assertEquals(-1, shadowOf(pool).getPathPlaybacks(path).get(0).loop);

        // A path that a player never loaded has nothing to unload.
        new SoundPlayer(activity).unloadEffect(path);
    }
}
