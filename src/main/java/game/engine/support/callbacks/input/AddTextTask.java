package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

import java.nio.charset.StandardCharsets;

/**
 * Run on the UI thread by TextInput.addText: appends without validating, as SetTextTask sets.
 */
public class AddTextTask implements Runnable {
    private final TextInput ti;
    private final byte[] text;

    public AddTextTask(TextInput ti, byte[] text) {
        this.ti = ti;
        this.text = text;
    }

    public void run() {
        String added = TextInput.mEditText.getText() + new String(text, StandardCharsets.UTF_8);
        new SetTextTask(ti, added.getBytes(StandardCharsets.UTF_8)).run();
    }
}
