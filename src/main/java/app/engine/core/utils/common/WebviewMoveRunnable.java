/*
 * Moves the shared web view by rewriting the left and top margins of its layout params. Its size
 * stays the same. Then it wakes the waiting engine thread.
 */
package app.engine.core.utils.common;

import android.widget.RelativeLayout;

/** UI thread: moves the game's web view to x, y. */
public class WebviewMoveRunnable implements Runnable {
    private final int x, y;

    public WebviewMoveRunnable(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        if (WebviewCreateRunnable.webView != null) {
            // The cast holds because WebviewCreateRunnable adds the view with
            // RelativeLayout.LayoutParams. Calling setLayoutParams again applies the changed
            // margins.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) WebviewCreateRunnable.webView.getLayoutParams();
            lp.leftMargin = x;
            lp.topMargin = y;
            WebviewCreateRunnable.webView.setLayoutParams(lp);
        }
        WebviewCreateRunnable.callbackDone();
    }
}
