package game.engine.support.callbacks.input;

import android.view.ViewGroup;

import com.minelor.engine.utils.input.TextInput;

/**
 * Run on the UI thread by TextInput.setSize with the scaled size.
 */
public class SetSizeTask implements Runnable {
    private final int w;
    private final int h;

    public SetSizeTask(TextInput ti, int w, int h) {
        this.w = w;
        this.h = h;
    }

    public void run() {
        ViewGroup.LayoutParams lp = TextInput.mEditText.getLayoutParams();
        lp.width = w;
        lp.height = h;
        TextInput.mEditText.setLayoutParams(lp);
    }
}
