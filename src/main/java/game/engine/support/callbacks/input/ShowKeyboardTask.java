package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

/**
 * Posted on the text field by TextInput.show: opens the soft keyboard for it.
 */
public class ShowKeyboardTask implements Runnable {
    public ShowKeyboardTask(TextInput ti) {
    }

    public void run() {
        if (TextInput.mEditText != null && TextInput.imeManager != null) {
            TextInput.imeManager.showSoftInput(TextInput.mEditText, 0);
        }
    }
}
