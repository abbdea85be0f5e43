/*
 * Runs ExtHttpConnection against a local HttpServer and checks what each request reports back to
 * the engine. Requests are built and started on the GL thread through onGl. Each result arrives as
 * one line in NATIVE, read in order by next() as kind, status and payload. The request path
 * chooses the reply: text, echoed JSON, raw bytes, a gzip body, a large file, a slow answer, a
 * body with no Content-Type, or 404 for any other path.
 */
package com.minelor.engine.utils.network;

import static com.minelor.engine.utils.MediaHttpRun.NATIVE;
import static com.minelor.engine.utils.MediaHttpRun.next;
import static com.minelor.engine.utils.MediaHttpRun.onGl;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.minelor.engine.utils.MediaHttpRun;
import com.minelor.project.CustomGameActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHttpRun.HttpNatives.class)
public class ExtHttpConnectionTest {
    // The engine's numbers for ExtHttpMode and ExtHttpFormat.
    static final int NORMAL = 0, NOT_ENCRYPT = 1, DOWNLOAD = 2, UNKNOWN = 0, JSON = 1, TEXT = 2, BINARY = 3;
    /**
     * Binary reply, filled in serve with the first 1500 bytes of FILE.
     */
    static final byte[] BYTES = new byte[1500];
    /**
     * Download payload where byte i holds i % 251, so a shifted or dropped chunk changes the
     * content that is compared at the end.
     */
    static final byte[] FILE = new byte[25000];
    HttpServer server;
    String base;
    /**
     * Counted down by the /slow handler when a request arrives, so a test can wait until the
     * server holds the request before cancelling it.
     */
    CountDownLatch slowAsked = new CountDownLatch(1);

    @Before
    public void serve() throws Exception {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) (i % 251);
        }
        System.arraycopy(FILE, 0, BYTES, 0, BYTES.length);
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        // The /zip body is the gzip form of a small JSON object, sent with a "Zip" header rather
        // than Content-Encoding.
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("{\"zip\":true}".getBytes("UTF-8"));
        }
        // Port 0 lets the system choose a free port; base holds host and port without a scheme,
        // and request puts the path after it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String asked = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            int status = 200;
            byte[] body;
            if (path.equals("/text")) {
                ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
                body = ("hello " + ex.getRequestMethod()).getBytes("UTF-8");
            } else if (path.equals("/echo")) {
                ex.getResponseHeaders().add("Content-Type", "application/json");
                body = ("{\"" + ex.getRequestMethod() + "\":\"" + asked + "\"}").getBytes("UTF-8");
            } else if (path.equals("/bin")) {
                ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
                body = BYTES;
            } else if (path.equals("/zip")) {
                ex.getResponseHeaders().add("Zip", "zip");
                body = zipped.toByteArray();
            } else if (path.equals("/file")) {
                body = FILE;
            } else if (path.equals("/slow")) {
                slowAsked.countDown();
                try {
                    // Sleeps 3 s, longer than the 1 s timeout used in the timeout test, so the
                    // client gives up first.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }
                body = "late".getBytes();
            } else if (path.equals("/plain")) {
                body = "no type".getBytes();
            } else {
                status = 404;
                body = "not found".getBytes();
            }
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A cached pool serves each request on its own thread, so a sleeping /slow does not hold
        // up later requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Builds and starts a request on the GL thread, as the engine does. */
    ExtHttpConnection request(String path, String method, String body, int mode, int format, double timeout, boolean progress) throws Exception {
        return onGl(() -> {
            ExtHttpConnection c = new ExtHttpConnection(base + path, "test" + path);
            c.setRequestMethod(method);
            c.setRequestMode(mode);
            c.setRequsetFormat(format);
            c.setTimeOut(timeout);
            c.setRequestBody(body);
            c.setHasCommonCallBack(true);
            c.setHasProgressCallBack(progress);
            return c;
        });
    }

    /**
     * Starts the request on the GL thread and returns it, so a test can cancel it later.
     */
    ExtHttpConnection start(ExtHttpConnection c) throws Exception {
        onGl(() -> { c.start(); return null; });
        return c;
    }

    @Test
    public void textAndJsonRequestsReachTheEngineWithTheirStatus() throws Exception {
        MediaHttpRun.start();
        start(request("/text", "get", "", NOT_ENCRYPT, UNKNOWN, 5, false));
        // The server reports GET for "get", so the method reaches it in upper case.
        assertEquals("text 200 hello GET", next());
        start(request("/echo", "post", "a=1", NOT_ENCRYPT, JSON, 5, false));
        assertEquals("json 200 {\"POST\":\"a=1\"}", next());
        // No Content-Type: the body is text.
        start(request("/plain", "get", "", NOT_ENCRYPT, UNKNOWN, 5, false));
        assertEquals("text 200 no type", next());
        start(request("/gone", "get", "", NOT_ENCRYPT, TEXT, 5, false));
        assertEquals("text 404 not found", next());
        // The encrypted mode needs the engine's key, which the engine stand-in does not give.
        start(request("/echo", "post", "a=1", NORMAL, JSON, 5, false));
        assertEquals("error 200 Connection get null json, maybe AES Decryption Error", next());
    }

    @Test
    public void binaryWithProgressAndZippedBodies() throws Exception {
        MediaHttpRun.start();
        start(request("/bin", "get", "", NOT_ENCRYPT, UNKNOWN, 5, true));
        String call;
        String last = null;
        // Progress lines are read until the first line of another kind, which must be the result;
        // last keeps the final progress line, here 100 percent of 1500 bytes.
        while ((call = next()).startsWith("progress")) {
            last = call;
        }
        assertEquals("progress 100.0 1500", last);
        assertEquals("binary 200 " + Arrays.toString(BYTES), call);
        start(request("/zip", "get", "", NOT_ENCRYPT, TEXT, 5, false));
        assertEquals("text 200 {\"zip\":true}", next());
        start(request("/zip", "get", "", NOT_ENCRYPT, JSON, 5, false));
        assertEquals("json 200 {\"zip\":true}", next());
    }

    @Test
    public void downloadWritesTheFileWithProgress() throws Exception {
        CustomGameActivity activity = MediaHttpRun.start();
        // The folders above the file do not exist yet, so the download has to create them.
        File file = new File(activity.getFilesDir(), "updates/pack/file.bin");
        ExtHttpConnection c = request("/file", "get", "", DOWNLOAD, UNKNOWN, 5, true);
        c.setLocalPath(file.getPath());
        start(c);
        String call;
        String last = null;
        while ((call = next()).startsWith("progress")) {
            last = call;
        }
        // Download progress lines carry only a percentage, while the binary ones also carry the
        // byte count.
        assertEquals("progress 100.0", last);
        assertEquals("download 200 " + file.getPath(), call);
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void timeoutCancelAndBadUrlEndInErrors() throws Exception {
        MediaHttpRun.start();
        start(request("/slow", "get", "", NOT_ENCRYPT, TEXT, 1, false));
        // A timeout of 1 is in seconds and is reported as 1000 ms, with status 0 because no
        // response arrived.
        assertEquals("error 0 Connection timeout after 1000ms", next());
        // The aborted request reports nothing more.
        assertNull(NATIVE.poll(2500, TimeUnit.MILLISECONDS));

        slowAsked = new CountDownLatch(1);
        ExtHttpConnection c = start(request("/slow", "get", "", NOT_ENCRYPT, TEXT, 10, false));
        // Cancelling only after the server holds the request means the cancel hits a connection in
        // flight.
        assertTrue(slowAsked.await(5, TimeUnit.SECONDS));
        onGl(() -> { c.cancle(); return null; });
        assertTrue(next().startsWith("error 0 "));

        // A URL that cannot be parsed is reported as luaError while the connection is built, with
        // no start, so poll needs no wait.
        onGl(() -> new ExtHttpConnection("http://[bad", "bad"));
        assertTrue(NATIVE.poll().startsWith("luaError "));

        // A refused connection ends in one error: its timeout no longer fires.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Closing the socket frees its port, so a connection to that port is refused.
            base = "127.0.0.1:" + closed.getLocalPort();
        }
        start(request("/refused", "get", "", NOT_ENCRYPT, TEXT, 1, false));
        assertTrue(next().startsWith("error 0 java.net.ConnectException"));
        // Waiting 2 s, past the 1 s timeout, confirms that no timeout error follows the refusal.
        assertNull(NATIVE.poll(2000, TimeUnit.MILLISECONDS));
    }

    @Test
    public void openUrlOpensTheBrowser() throws Exception {
        CustomGameActivity activity = MediaHttpRun.start();
        onGl(() -> { ExtHttpConnection.openURL("example.org/news"); return null; });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.org/news", intent.getDataString());
    }
}
