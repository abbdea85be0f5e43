package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

/**
 * Queued on the GL thread when the keyboard closes from the UI side. It tells the engine, then
 * wakes the UI thread, which waits on the shared "" monitor.
 */
public class HideKeyboardNotifyTask implements Runnable {
    private final TextInput ti;

    public HideKeyboardNotifyTask(TextInput ti) {
        this.ti = ti;
    }

    public void run() {
        ti.jniEndEditing();
        ti.jniNotifyKeyboardHidden();
        synchronized ("") {
            ti.isNativeHideKeyboardComplete = true;
            "".notifyAll();
        }
    }
}
