/*
 * Detaches the shared web view from its parent and destroys it, then wakes the waiting engine
 * thread. WebviewCreateRunnable also calls close before opening a new view, so a new view replaces
 * the old one.
 */
package app.engine.core.utils.common;

import android.view.ViewGroup;
import android.webkit.WebView;

/** UI thread: closes the game's web view. */
public class WebviewDestroyRunnable implements Runnable {
    @Override
    public void run() {
        close();
        WebviewCreateRunnable.callbackDone();
    }

    static void close() {
        WebView webView = WebviewCreateRunnable.webView;
        if (webView != null) {
            // Cleared first, so later hide and move calls see null and do nothing.
            WebviewCreateRunnable.webView = null;
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }
}
