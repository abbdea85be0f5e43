/*
 * Carries every argument the engine gives for a new text field to the UI thread. run() builds the
 * field through initInput, then marks it done under the TextInput's own monitor.
 */
package game.engine.support.callbacks.input;

import com.minelor.engine.utils.input.TextInput;

/**
 * Run on the UI thread from the TextInput constructor. Wakes show(), which waits on the instance.
 */
public class InitInputTask implements Runnable {
    /**
     * Every value is final and captured at construction, so the UI thread uses exactly what the
     * caller passed.
     */
    private final TextInput ti;
    private final String instName;
    private final String type;
    private final String keyboardType;
    private final byte[] text;
    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final boolean enabled;
    private final int alpha;
    private final int fontSize;
    private final int fontColor;

    public InitInputTask(TextInput ti, String instName, String type, String keyboardType, byte[] text, int x, int y, int w, int h, boolean enabled, int alpha, int fontSize, int fontColor) {
        this.ti = ti;
        this.instName = instName;
        this.type = type;
        this.keyboardType = keyboardType;
        this.text = text;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.enabled = enabled;
        this.alpha = alpha;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
    }

    public void run() {
        ti.initInput(instName, type, keyboardType, text, x, y, w, h, enabled, alpha, fontSize, fontColor);
        // The flag is set inside the lock and after initInput. A waiter that checks isInitComplete
        // under the same lock therefore cannot miss the wake-up, and it finds the field already
        // built.
        synchronized (ti) {
            ti.isInitComplete = true;
            ti.notifyAll();
        }
    }
}
