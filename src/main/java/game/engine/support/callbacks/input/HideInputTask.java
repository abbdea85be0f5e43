package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

/**
 * Posted to the UI thread by TextInput.hide, which waits on the shared "" monitor until it is done.
 */
public class HideInputTask implements Runnable {
    private final TextInput ti;

    public HideInputTask(TextInput ti) {
        this.ti = ti;
    }

    public void run() {
        TextInput.imeManager.hideSoftInputFromWindow(TextInput.mEditText.getWindowToken(), 0);
        ti.releaseSelf();
        synchronized ("") {
            ti.isUIComplete = true;
            "".notifyAll();
        }
    }
}
