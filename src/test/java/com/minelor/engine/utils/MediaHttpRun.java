/*
 * Shared support for the media, input and HTTP tests. startGame() resets shared state and starts
 * the game through EngineRun. onGl() runs work on the game's GL thread while the test thread pumps
 * the main looper. next() takes the lines that the nested shadows append to NATIVE, in the order
 * they arrived. wav() writes a small audio file for the players to open.
 */
package com.minelor.engine.utils;

import static com.minelor.engine.EngineRun.idle;

import com.minelor.engine.EngineRun;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.audio.AudioEngine;
import com.minelor.engine.utils.input.TextInput;
import com.minelor.engine.utils.network.ExtHttpConnection;
import com.minelor.project.CustomGameActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the game as its user starts it and calls into it as the engine does (on the GL thread);
 * the shadows below are the engine's side of the JNI calls and write what reaches it to NATIVE.
 */
public class MediaHttpRun {
    /**
     * The GL, UI and test threads all use this queue: shadows add lines from any thread, and
     * next() polls them in FIFO order.
     */
    public static final BlockingQueue<String> NATIVE = new LinkedBlockingQueue<>();

    public static CustomGameActivity start() throws Exception {
        return startGame().get();
    }

    public static ActivityController<CustomGameActivity> startGame() throws Exception {
        NATIVE.clear();
        // This field is static, so it is cleared here to keep a value from an earlier test in the
        // same JVM out of this game.
        TextInput.mEditText = null;
        ActivityController<CustomGameActivity> game = EngineRun.start(true);
        // A missing GL view means setup never reached the game view, so the test fails here
        // instead of at a later GL call.
        if (game.get().glView == null) {
            throw new AssertionError("the game did not start");
        }
        return game;
    }

    /** Runs call on the GL thread, as the engine's calls come, while the UI thread keeps running. */
    public static <T> T onGl(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        // queueEvent runs the task on the GL thread. Meanwhile the loop below keeps idling the
        // main looper, so work that the call posts to the UI thread can run while the test waits.
        GameActivity.instance.glView.queueEvent(task);
        // Checks every 2 ms and gives up after 20 s.
        for (long end = System.currentTimeMillis() + 20000; !task.isDone(); Thread.sleep(2)) {
            idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the GL thread did not finish");
            }
        }
        // One more idle after the task finishes, so posts made at its end run before the caller
        // checks the result.
        idle();
        // If the call threw, get() rethrows that exception wrapped in an ExecutionException.
        return task.get();
    }

    /** The next call that reached the engine, waiting for it while the UI thread runs. */
    public static String next() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Waits up to 5 ms for a line, then idles the UI thread so callbacks that lead to
            // native calls can run. It returns null after 20 s with nothing received.
            String call = NATIVE.poll(5, TimeUnit.MILLISECONDS);
            if (call != null) {
                return call;
            }
            idle();
        }
        return null;
    }

    /** A tiny valid WAV file: 0.1 s of 8 kHz, 8-bit mono silence. */
    public static File wav(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // 800 bytes is 8000 samples per second times 0.1 s at one byte each. The value 128 is the
        // midpoint, which is silence in unsigned 8-bit PCM.
        byte[] samples = new byte[800];
        Arrays.fill(samples, (byte) 128);
        // A 44-byte canonical RIFF/WAVE header comes before the samples, and WAVE stores its
        // fields little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 + 800 = 836, which is the file length minus 8. The fmt chunk is 16
        // bytes: format 1 (PCM), 1 channel, 8000 Hz, byte rate 8000 × 1 × 1, block align 1, 8
        // bits. The data chunk then holds 800 bytes.
        b.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(samples.length).put(samples);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    @Implements(AudioEngine.class)
    public static class AudioNatives {
        @Implementation
        protected static void notifyPreloadFinish(String path, boolean ok) {
            NATIVE.add("preload " + path + " " + ok);
        }
    }

    @Implements(TextInput.class)
    public static class InputNatives {
        @Implementation
        protected void jniBeginEditing() {
            NATIVE.add("beginEditing");
        }

        @Implementation
        protected void jniEndEditing() {
            NATIVE.add("endEditing");
        }

        @Implementation
        protected void jniNotifyKeyboardHidden() {
            NATIVE.add("keyboardHidden");
        }
    }

    @Implements(ExtHttpConnection.class)
    public static class HttpNatives {
        @Implementation
        protected void jniLuaLError(String msg) {
            NATIVE.add("luaError " + msg);
        }

        @Implementation
        protected void jniCallLuaTextCallback(int status, String content) {
            NATIVE.add("text " + status + " " + content);
        }

        @Implementation
        protected void jniCallLuaJsonCallback(int status, String content) {
            NATIVE.add("json " + status + " " + content);
        }

        @Implementation
        protected void jniCallLuaBinaryCallback(int status, byte[] content) {
            // Arrays.toString writes out the byte values, so tests can compare binary bodies as
            // text.
            NATIVE.add("binary " + status + " " + Arrays.toString(content));
        }

        @Implementation
        protected void jniCallLuaProgressCallback(float progress, byte[] content) {
            // Only the byte count of the content is recorded, and nothing at all when the content
            // is null.
            NATIVE.add("progress " + progress + (content == null ? "" : " " + content.length));
        }

        @Implementation
        protected void jniCallLuaDownloadCallback(int status, String path) {
            NATIVE.add("download " + status + " " + path);
        }

        @Implementation
        protected void jniCallLuaErrorCallback(int status, String msg) {
            NATIVE.add("error " + status + " " + msg);
        }
    }
}
