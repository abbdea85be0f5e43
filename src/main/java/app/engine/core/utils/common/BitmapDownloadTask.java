/*
 * Runs once per image on its own thread. It decodes the body only on HTTP 200 and saves it under
 * md5. It then reports to the engine on every path, so a non-200 status, an image that cannot be
 * decoded, or an exception each end with result false.
 */
package app.engine.core.utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Own thread (CommonUtils.downBitMap): downloads the image at fileName, saves it as
 * "<md5>.png" in the auto-update data2 folder (CommonUtils.saveBitmapToFile) and tells the engine
 * whether that worked.
 */
public class BitmapDownloadTask implements Runnable {
    private final String fileName;
    private final String md5;

    public BitmapDownloadTask(String fileName, String md5) {
        this.fileName = fileName;
        this.md5 = md5;
    }

    @Override
    public void run() {
        boolean result = false;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileName).openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream gives null for data it cannot decode; the short-circuit then skips
                // the save.
                result = bitmap != null && CommonUtils.saveBitmapToFile(bitmap, md5);
            }
        } catch (Exception e) {
            DebugUtil.LogException("TFF-BitmapDownloadTask", e);
        } finally {
            // In finally, so the connection is released on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Outside the try, so every path reports; result is true only if the save succeeded.
        CommonUtils.notifyDownBitMapEnd(fileName, result);
    }
}
