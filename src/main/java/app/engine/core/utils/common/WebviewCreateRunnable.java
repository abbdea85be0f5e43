package app.engine.core.utils.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

/**
 * UI thread: opens the game's web view (one at a time) over the game at x, y with the given size
 * and loads url. Each link the player opens in it also goes to the engine. Like the other web
 * view and alert steps, it ends by waking the engine thread that waits in CommonUtils.
 */
public class WebviewCreateRunnable implements Runnable {
    public static WebView webView = null;

    private final String url;
    private final int width, height, x, y;

    public WebviewCreateRunnable(String url, int width, int height, int x, int y) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.x = x;
        this.y = y;
    }

    /** Wakes the caller waiting on CommonUtils.webviewLock. */
    public static void callbackDone() {
        synchronized (CommonUtils.webviewLock) {
            CommonUtils.setCallbackDone(true);
            CommonUtils.webviewLock.notifyAll();
        }
    }

    @Override
    public void run() {
        try {
            WebviewDestroyRunnable.close();
            webView = new WebView(GameActivity.instance);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String link) {
                    CommonUtils.queueNamedEvent(link);
                    return false;
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
            lp.leftMargin = x;
            lp.topMargin = y;
            GameActivity.instance.getGameLayout().addView(webView, lp);
            webView.loadUrl(url);
        } finally {
            callbackDone();
        }
    }
}
