package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

import java.nio.charset.Charset;

/**
 * Run on the UI thread by TextInput.setText: replaces the text without validating it, and takes it
 * as the accepted text.
 */
public class SetTextTask implements Runnable {
    private final TextInput ti;
    private final byte[] text;

    public SetTextTask(TextInput ti, byte[] text) {
        this.ti = ti;
        this.text = text;
    }

    public void run() {
        ti.isTextChangeFromSelfOp = true;
        TextInput.mEditText.setText(new String(text, Charset.forName("UTF-8")));
        ti.originStr = TextInput.mEditText.getText().toString();
        ti.isTextChangeFromSelfOp = false;
        TextInput.mEditText.setSelection(ti.originStr.length());
    }
}
