package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

/**
 * Posted on the text field by TextInput.show: opens the soft keyboard for it.
 */
public class ShowKeyboardTask implements Runnable {
    private final TextInput ti;

    public ShowKeyboardTask(TextInput ti) {
        this.ti = ti;
    }

    public void run() {
        if (TextInput.mEditText != null && TextInput.imeManager != null) {
            TextInput.imeManager.showSoftInput(TextInput.mEditText, 0);
        }
    }
}
