/*
 * Sets the shared web view to GONE or VISIBLE, does nothing to it when none is open, then wakes
 * the engine thread.
 */
package app.engine.core.utils.common;

import android.view.View;

/** UI thread: hides or shows the game's web view. */
public class WebviewHideRunnable implements Runnable {
    private final boolean hide;

    public WebviewHideRunnable(boolean hide) {
        this.hide = hide;
    }

    @Override
    public void run() {
        if (WebviewCreateRunnable.webView != null) {
            WebviewCreateRunnable.webView.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        // Outside the null check, so the waiting engine thread is woken even when no view is open.
        WebviewCreateRunnable.callbackDone();
    }
}
