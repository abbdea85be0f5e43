package game.engine.support.callbacks.input;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.input.TextInput;

/**
 * Queued on the GL thread when the keyboard shows: tells the engine its height and the height of
 * the GL view before the keyboard changed it.
 */
public class KeyboardShownTask implements Runnable {
    private final TextInput ti;
    private final int height;

    public KeyboardShownTask(TextInput ti, int height) {
        this.ti = ti;
        this.height = height;
    }

    public void run() {
        ti.jniNotifyKeyboardShown(height, GameActivity.instance.getGLViewHeightOriginal());
    }
}
