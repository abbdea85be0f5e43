/*
 * Wraps one HttpURLConnection per request, from setup to a result delivered through
 * CommonUtils.queueGlRunnable. The static init must run first, because the constructor configures
 * each connection through the shared ConnectionHelper. A caller then sets method, body, mode,
 * format and timeout and calls start, which launches a ConnectionThread and schedules a
 * TimeoutTask. A response stream handed to readBody or readDownload, through readBodyFor or
 * readDownloadFor, is read under the aborted flag, ends the timeout via finish, and is decoded by
 * format and mode into queued progress, result or error callbacks. The volatile canceled, finished
 * and aborted flags are shared between the caller's thread, the ConnectionThread and the timer
 * thread.
 */
package com.minelor.engine.utils.network;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import app.engine.network.http.support.BinaryCallback;
import app.engine.network.http.support.ConnectionHelper;
import app.engine.network.http.support.ConnectionThread;
import app.engine.network.http.support.DownloadFinishedCallback;
import app.engine.network.http.support.DownloadProgressCallback;
import app.engine.network.http.support.ErrorCallback;
import app.engine.network.http.support.ExtHttpFormat;
import app.engine.network.http.support.ExtHttpMode;
import app.engine.network.http.support.JsonCallback;
import app.engine.network.http.support.ProgressCallback;
import app.engine.network.http.support.TextCallback;
import app.engine.network.http.support.TimeoutTask;
import app.engine.network.http.support.UrlOpenRunnable;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

public class ExtHttpConnection {
    /**
     * Shared by every instance and null until init runs, so a constructor call before init fails
     * at configure.
     */
    public static ConnectionHelper connectionHelper;
    /**
     * Stays null if the constructor's URL parse or open fails; the setters dereference it
     * directly.
     */
    public HttpURLConnection urlConnection;
    public String connectionName = "";
    /**
     * Volatile because these flags are written on one thread, such as the caller's, the timer's or
     * the ConnectionThread, and read on another; aborted stops the read loops after the current
     * chunk.
     */
    public volatile boolean canceled = false;
    public volatile boolean finished = false;
    /**
     * Read by setTimeOut and parseContent, so setRequestMode must come before setTimeOut for the
     * timeout to follow the chosen mode.
     */
    public ExtHttpMode requestMode = ExtHttpMode.EXT_HTTP_MODE_NORMAL;
    /**
     * EXT_HTTP_UNKNOWN makes readBody detect the format from the Content-Type header.
     */
    public ExtHttpFormat requestFormat = ExtHttpFormat.EXT_HTTP_UNKNOWN;
    public int statusCode = 0;
    public boolean hasAuthCallBack = false;
    public boolean hasProgressCallBack = false;
    public boolean hasCommonCallBack = false;
    public String requestBody = "";
    /**
     * Milliseconds; 0 or less means startTimeoutTimer schedules nothing.
     */
    public int timeOut = 0;
    public Timer timeoutTimer = null;
    public TimerTask timeoutTask = null;
    public volatile boolean aborted = false;
    /**
     * Target file for readDownload; it must be set before a download response is read.
     */
    public String localPath;

    /**
     * Must run before any ExtHttpConnection is constructed.
     */
    public static void init() {
        connectionHelper = new ConnectionHelper();

        initJNI();
    }

    public static void openURL(String url) {
        url = normalizeUrl(url);
        // The normalized URL is opened by a UrlOpenRunnable posted to GameActivity.handler, not on
        // the calling thread.
        GameActivity.handler.post(new UrlOpenRunnable(url));
    }

    // Adds an http:// prefix when the url has no known scheme.
    public static String normalizeUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://") || url.startsWith("onemobile://")) {
            return url;
        } else {
            return String.format("http://%s", url);
        }
    }

    public static ConnectionHelper getConnectionHelper() {
        return connectionHelper;
    }

    // Static accessors used by the connection's helper classes.
    public static void finishConnection(ExtHttpConnection conn) {
        conn.finish();
    }

    public static HttpURLConnection getUrlConnection(ExtHttpConnection conn) {
        return conn.urlConnection;
    }

    public static String getRequestBody(ExtHttpConnection conn) {
        return conn.requestBody;
    }

    public static ExtHttpMode getRequestMode(ExtHttpConnection conn) {
        return conn.requestMode;
    }

    public static String getLocalPath(ExtHttpConnection conn) {
        return conn.localPath;
    }

    public static int getStatusCode(ExtHttpConnection conn) {
        return conn.statusCode;
    }

    public static boolean getFinished(ExtHttpConnection conn) {
        return conn.finished;
    }

    public static boolean isAborted(ExtHttpConnection conn) {
        return conn.aborted;
    }

    public static boolean getHasCommonCallBack(ExtHttpConnection conn) {
        return conn.hasCommonCallBack;
    }

    public static int getTimeOut(ExtHttpConnection conn) {
        return conn.timeOut;
    }

    public static void reportErrorFor(ExtHttpConnection conn, String errorMsg) {
        conn.reportError(errorMsg);
    }

    public static void readBodyFor(ExtHttpConnection conn, int totalSize, InputStream is) throws IOException {
        conn.readBody(totalSize, is);
    }

    public static void readDownloadFor(ExtHttpConnection conn, int totalSize, InputStream is, int statusCode) throws IOException {
        conn.readDownload(totalSize, is, statusCode);
    }

    /**
     * Returns its argument so a caller can assign and use the value in one expression; setAborted
     * does the same.
     */
    public static int setStatusCode(ExtHttpConnection conn, int statusCode) {
        conn.statusCode = statusCode;
        return statusCode;
    }

    public static boolean setAborted(ExtHttpConnection conn, boolean aborted) {
        conn.aborted = aborted;
        return aborted;
    }

    public static native void initJNI();

    /**
     * On a malformed URL or an open failure, the exception is logged and its message passed to
     * jniLuaLError, and no connection name is stored.
     */
    public ExtHttpConnection(String url, String connectionName) {
        url = normalizeUrl(url);
        try {
            URL javaUrl = new URL(url);
            urlConnection = (HttpURLConnection) javaUrl.openConnection();
            urlConnection.setUseCaches(false);

            connectionHelper.configure(urlConnection);
            this.connectionName = connectionName;
        } catch (MalformedURLException malformedURLException) {
            DebugUtil.LogException("TFF-ExtHttpConnection", malformedURLException);
            jniLuaLError(malformedURLException.getMessage());
        } catch (IOException ioException) {
            DebugUtil.LogException("TFF-ExtHttpConnection", ioException);
            jniLuaLError(ioException.getMessage());
        }
    }

    /**
     * Errors from disconnect are ignored. canceled is set before the disconnect, so reportError
     * skips its error log for the failure the disconnect causes.
     */
    public void cancle() {
        canceled = true;
        try {
            urlConnection.disconnect();
        } catch (Exception e) {
        }

        // Logged after the disconnect; the method and URL are still readable from the disconnected
        // connection.
        DebugUtil.LogWarn("TFF-ExtHttpConnection", String.format("Canceling connection: Method: %s, URL: %s", urlConnection.getRequestMethod(), urlConnection.getURL().toExternalForm()));
    }

    public boolean isCanceled() {
        return this.canceled;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Marks the request done and tears down the timeout so the TimeoutTask cannot fire afterwards;
     * safe to call twice because both fields are nulled.
     */
    public final void finish() {
        this.finished = true;

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            // purge drops cancelled tasks from the timer queue before the timer reference is
            // released.
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    public void setHasAuthCallBack(boolean hasAuthCallBack) {
        this.hasAuthCallBack = hasAuthCallBack;
    }

    public void setHasCommonCallBack(boolean hasCommonCallBack) {
        this.hasCommonCallBack = hasCommonCallBack;
    }

    public void setHasProgressCallBack(boolean hasProgressCallBack) {
        this.hasProgressCallBack = hasProgressCallBack;
    }

    public void setHeaderValue(String header, String value) {
        urlConnection.setRequestProperty(header, value);
    }

    public void setLocalPath(String path) {
        localPath = path;
    }

    /**
     * Only takes effect for POST, so setRequestMethod must be called first; other methods ignore
     * the body. The fixed length counts bytes in the platform default charset, e.g. 5 for "hello".
     */
    public void setRequestBody(String body) {
        if (urlConnection.getRequestMethod().equals("POST")) {
            urlConnection.setDoOutput(true);
            urlConnection.setFixedLengthStreamingMode(body.getBytes().length);
            requestBody = body;
        }
    }

    /**
     * The method is upper-cased, so "post" becomes "POST", which setRequestBody then matches. An
     * invalid method only prints a stack trace and leaves the previous method.
     */
    public void setRequestMethod(String method) {
        try {
            urlConnection.setRequestMethod(method.toUpperCase());
        } catch (ProtocolException protocolException) {
            protocolException.printStackTrace();
        }
    }

    public void setRequestMode(int mode) {
        requestMode = ExtHttpMode.fromValue(mode);
    }

    public void setRequsetFormat(int type) {
        requestFormat = ExtHttpFormat.fromValue(type);
    }

    /**
     * The seconds are truncated before scaling, e.g. 2.7 gives 2000 ms and 0.5 gives 0, which
     * disables the timer. Download mode always gets 0; other modes leave timeOut unchanged.
     */
    public void setTimeOut(double timeout) {
        switch (requestMode) {
            case EXT_HTTP_MODE_NORMAL: {
                this.timeOut = ((int) timeout) * 1000;
                break;
            }
            case EXT_HTTP_MODE_NOT_ENCRYPT: {
                this.timeOut = ((int) timeout) * 1000;
                break;
            }
            case EXT_HTTP_MODE_DOWNLOAD: {
                this.timeOut = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * The worker thread is started before the timer, so the timeout counts from just after the
     * thread starts.
     */
    public void start() {
        new ConnectionThread(this, connectionName).start();
        startTimeoutTimer();
    }

    public final void startTimeoutTimer() {
        if (timeOut > 0) {
            // The timer thread is a daemon, so a pending timeout does not keep the process alive.
            timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);
            timeoutTask = new TimeoutTask(this);
            timeoutTimer.schedule(timeoutTask, timeOut);
        }
    }

    /**
     * An empty body is reported as an error before any format handling.
     */
    public final void parseContent(byte[] content) {
        if (content.length == 0) {
            reportError("Connection Get Null Content");
            return;
        } else {
            String str;
            String resultContent;
            switch (requestFormat) {
                case EXT_HTTP_JSON: {
                    str = "";
                    try {
                        // Zipped JSON outside NOT_ENCRYPT mode first goes through
                        // NetUtils.compressBytes and is then gunzipped; unzipped JSON outside that
                        // mode goes through aesDefaultDecrypt instead of plain UTF-8 decoding.
                        if (isZipped()) {
                            byte[] bytes;
                            if (requestMode == ExtHttpMode.EXT_HTTP_MODE_NOT_ENCRYPT) {
                                bytes = content;
                            } else {
                                bytes = NetUtils.compressBytes(content);
                            }
                            resultContent = decompressGzip(bytes);
                            if (resultContent != null) {
                                str = resultContent;
                            }
                        } else {
                            if (requestMode == ExtHttpMode.EXT_HTTP_MODE_NOT_ENCRYPT) {
                                str = new String(content, "UTF-8");
                            } else {
                                str = NetUtils.aesDefaultDecrypt(content);
                            }
                        }
                    } catch (Exception exception) {
                        DebugUtil.LogException("TFF-ExtHttpConnection", exception);
                    }

                    // Any exception, or a null from decompressGzip, leaves str empty, so every
                    // decoding failure ends here as an error instead of a JSON callback.
                    if (str.length() == 0) {
                        reportError("Connection get null json, maybe AES Decryption Error");
                    } else {
                        notifyJson(str);
                    }
                    break;
                }
                // Text never reports an error: a failed gunzip yields an empty string, and other
                // exceptions fall back to the platform default charset.
                case EXT_HTTP_TEXT: {
                    resultContent = "";
                    try {
                        if (isZipped()) {
                            String decompressedContent = decompressGzip(content);
                            if (decompressedContent != null) {
                                resultContent = decompressedContent;
                            }
                        } else {
                            resultContent = new String(content, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException encodingException) {
                        DebugUtil.LogWarn("TFF-ExtHttpConnection", "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
                        resultContent = new String(content);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        resultContent = new String(content);
                    }
                    notifyText(resultContent);
                    break;
                }
                case EXT_HTTP_BINARY:
                    notifyBinary(content);
                    break;
                // Reached only for EXT_HTTP_UNKNOWN; readBody always replaces UNKNOWN through
                // detectFormat before calling this.
                default:
                    reportError("Error format");
            }
        }
    }

    /**
     * Inflates the whole body in 1024-byte chunks and decodes it as UTF-8. Returns null on any
     * exception, including input that is not gzip.
     */
    public static String decompressGzip(byte[] data) {
        try {
            String unGzipString = null;

            ByteArrayInputStream is = new ByteArrayInputStream(data);
            GZIPInputStream gzipInputStream = new GZIPInputStream(is);
            byte[] buffer = new byte[1024];

            int i;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((i = gzipInputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, i);
            }
            gzipInputStream.close();
            baos.flush();
            byte[] retbyte = baos.toByteArray();
            baos.close();

            unGzipString = new String(retbyte, "UTF-8");
            return unGzipString;
        } catch (Exception e) {
            DebugUtil.LogException("TFF-ExtHttpConnection", e);
            return null;
        }
    }

    // The server marks gzip-compressed bodies with a "Zip: zip" header.
    public final boolean isZipped() {
        String zip = urlConnection.getHeaderField("Zip");
        if (zip == null) {
            return false;
        } else {
            // Exact, case-sensitive match, so a header value of "ZIP" counts as not zipped.
            if (zip.equals("zip")) {
                DebugUtil.LogDebug("TFF-ExtHttpConnection", "isZip");
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Matching is by prefix, so "application/json; charset=utf-8" selects JSON; anything
     * unmatched, including the empty string readBody passes when the header is absent, becomes
     * TEXT.
     */
    public final void detectFormat(String contentType) {
        if (contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
            requestFormat = ExtHttpFormat.EXT_HTTP_TEXT;
        } else if (contentType.startsWith("application/json") || contentType.startsWith("text/json") || contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
            requestFormat = ExtHttpFormat.EXT_HTTP_JSON;
        } else if (contentType.startsWith("image/") || contentType.startsWith("audio/") || contentType.startsWith("application/octet-stream")) {
            requestFormat = ExtHttpFormat.EXT_HTTP_BINARY;
        } else {
            requestFormat = ExtHttpFormat.EXT_HTTP_TEXT;
        }
    }

    /**
     * Collects the whole body in memory in 1024-byte reads; the aborted flag is checked after each
     * read, so an abort drops the remaining data.
     */
    public final void readBody(int totalSize, InputStream is) throws IOException {
        byte[] tempBytes = new byte[1024];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        while (true) {
            int len = is.read(tempBytes);
            if (len == -1 || aborted)
                break;

            os.write(tempBytes, 0, len);
            if (hasProgressCallBack) {
                // Each progress callback receives a copy of all bytes received so far, not only
                // the latest chunk.
                notifyProgress(os.toByteArray(), totalSize);
            }
        }

        // Success ends the timeout before the content is parsed. The format is detected from
        // Content-Type only when none was set; a response without one is text. Parsing and
        // callbacks happen only when hasCommonCallBack is set.
        if (!aborted) {
            finish();
            if (hasCommonCallBack) {
                if (requestFormat.equals(ExtHttpFormat.EXT_HTTP_UNKNOWN)) {
                    String contentType = urlConnection.getHeaderField("Content-Type");
                    detectFormat(contentType != null ? contentType : "");
                    byte[] content = os.toByteArray();
                    parseContent(content);
                } else {
                    byte[] content = os.toByteArray();
                    parseContent(content);
                }
            }
        }

        os.close();
        is.close();
    }

    /**
     * Writes the body to localPath in 10240-byte chunks, creating missing parent directories. The
     * FileOutputStream replaces any existing content. A status other than 200 writes nothing, yet,
     * unless aborted, still finishes the connection and reports the download as finished.
     */
    public final void readDownload(int totalSize, InputStream is, int statusCode) throws IOException {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            int downloadSize = 0;
            File file = new File(this.localPath);
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] tempBytes = new byte[10240];
            try {
                while (true) {
                    int len = is.read(tempBytes);

                    if (len == -1 || aborted) {
                        break;
                    }
                    downloadSize += len;
                    bos.write(tempBytes, 0, len);
                    if (hasProgressCallBack) {
                        notifyDownloadProgress(downloadSize, totalSize);
                    }
                }
            } finally {
                // The file stream is closed in finally so a failed read does not leave it open; an
                // aborted download leaves a partial file.
                bos.close();
            }
        }
        is.close();

        if (!aborted) {
            finish();

            if (hasCommonCallBack && !aborted) {
                notifyDownloadFinished();
            }
        }
    }

    /**
     * Queues the error callback on the GL thread unless no GameActivity instance exists or
     * notifications are suspended, in which case the error is only logged.
     */
    public final void reportError(String errorMessage) {
        if (!canceled) {
            DebugUtil.LogErr("TFF-ExtHttpConnection", "Connection failed without initiative cancellation, errorMsg: " + errorMessage);
        }

        if (GameActivity.instance == null || GameActivity.instance.notificationsSuspended)
            return;

        CommonUtils.queueGlRunnable(new ErrorCallback(this, errorMessage));
    }

    public final void notifyDownloadFinished() {
        CommonUtils.queueGlRunnable(new DownloadFinishedCallback(this));
    }

    public final void notifyBinary(byte[] content) {
        CommonUtils.queueGlRunnable(new BinaryCallback(this, content));
    }

    public final void notifyText(String content) {
        CommonUtils.queueGlRunnable(new TextCallback(this, content));
    }

    public final void notifyProgress(byte[] content, int totalSize) {
        // Integer arithmetic truncates the percentage, e.g. 1023 of 2048 bytes gives 102300 / 2048
        // = 49; an unknown size, 0 or less, reports 0.
        float progress = totalSize > 0 ? (100 * content.length / totalSize) : 0;
        CommonUtils.queueGlRunnable(new ProgressCallback(this, progress, content));
    }

    public final void notifyDownloadProgress(int downloadedSize, int totalSize) {
        float progress = totalSize > 0 ? (100 * downloadedSize / totalSize) : 0;
        CommonUtils.queueGlRunnable(new DownloadProgressCallback(this, progress));
    }

    public final void notifyJson(String content) {
        CommonUtils.queueGlRunnable(new JsonCallback(this, content));
    }

    /**
     * Used by the constructor to pass a setup failure to native code.
     */
    public native void jniLuaLError(String errorMsg);

    public native void jniCallLuaTextCallback(int stateId, String content);

    public native void jniCallLuaJsonCallback(int stateId, String content);

    public native void jniCallLuaProgressCallback(float progress, byte[] content);

    public native void jniCallLuaDownloadCallback(int stateId, String content);

    public native void jniCallLuaBinaryCallback(int stateId, byte[] content);

    public native void jniCallLuaErrorCallback(int stateId, String content);
}
