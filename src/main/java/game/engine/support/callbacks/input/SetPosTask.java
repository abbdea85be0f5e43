package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

/**
 * Run on the UI thread by TextInput.setPos, which passes y before x.
 */
public class SetPosTask implements Runnable {
    private final int y;
    private final int x;

    public SetPosTask(TextInput ti, int y, int x) {
        this.y = y;
        this.x = x;
    }

    public void run() {
        TextInput.mEditText.setX(x);
        TextInput.mEditText.setY(y);
    }
}
