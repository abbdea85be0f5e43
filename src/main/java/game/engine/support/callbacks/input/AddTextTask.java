package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

import java.nio.charset.Charset;

/**
 * Run on the UI thread by TextInput.addText: appends without validating, and takes the result as
 * the accepted text.
 */
public class AddTextTask implements Runnable {
    private final TextInput ti;
    private final byte[] text;

    public AddTextTask(TextInput ti, byte[] text) {
        this.ti = ti;
        this.text = text;
    }

    public void run() {
        if (TextInput.mEditText != null) {
            ti.isTextChangeFromSelfOp = true;
            TextInput.mEditText.append(new String(text, Charset.forName("UTF-8")));
            ti.originStr = TextInput.mEditText.getText().toString();
            ti.isTextChangeFromSelfOp = false;
            TextInput.mEditText.setSelection(ti.originStr.length());
        }
    }
}
