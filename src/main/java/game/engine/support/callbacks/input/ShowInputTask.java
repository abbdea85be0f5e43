package game.engine.support.callbacks.input;

import android.view.View;

import com.minelor.engine.utils.input.TextInput;

/**
 * Posted to the UI thread by TextInput.show, which waits on the shared "" monitor until it is done.
 */
public class ShowInputTask implements Runnable {
    private final TextInput ti;

    public ShowInputTask(TextInput ti) {
        this.ti = ti;
    }

    public void run() {
        TextInput.mEditText.setEnabled(ti.enabled);
        TextInput.mEditText.setVisibility(View.VISIBLE);
        TextInput.mEditText.requestFocus();
        TextInput.mEditText.setSelection(TextInput.mEditText.getText().length());
        synchronized ("") {
            ti.isUIComplete = true;
            "".notifyAll();
        }
    }
}
