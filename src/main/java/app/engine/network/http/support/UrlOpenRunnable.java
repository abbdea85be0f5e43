package app.engine.network.http.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;

/**
 * Posted to the main handler by ExtHttpConnection.openURL and CommonUtils.openURL: opens the URL
 * in the browser (or the store, for market://).
 */
public class UrlOpenRunnable implements Runnable {
    private final String url;

    public UrlOpenRunnable(String url) {
        this.url = url;
    }

    public void run() {
        try {
            GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            DebugUtil.LogErr("TFF-UrlOpenRunnable", "no activity opens " + url);
        }
    }
}
