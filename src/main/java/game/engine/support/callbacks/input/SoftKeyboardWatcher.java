package game.engine.support.callbacks.input;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window for the soft keyboard: when the visible part of the window is more
 * than 15% shorter than the window, the keyboard is taken as shown with the difference as its
 * height. The listener hears each change, on the UI thread.
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface Listener {
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    private static Listener listener = null;
    private final View root;
    private boolean visible = false;

    private SoftKeyboardWatcher(View root) {
        this.root = root;
    }

    public static void attach(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new SoftKeyboardWatcher(root));
    }

    public static void setListener(Listener l) {
        listener = l;
    }

    public void onGlobalLayout() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getHeight() - frame.bottom;
        boolean shown = height > root.getHeight() * 0.15f;
        if (shown != visible) {
            visible = shown;
            Listener l = listener;
            if (l != null) {
                l.onSoftKeyBoardChange(shown ? height : 0, shown);
            }
        }
    }
}
