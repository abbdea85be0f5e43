/*
 * Tests the on-screen text field that the engine opens. TextInput is built and changed on the GL
 * thread through onGl, and its shared static EditText is then read and typed into as a user would.
 * Calls that the field makes back to the engine are queued in NATIVE in order, so each test can
 * check which editing callbacks fired and in what sequence.
 */
package com.minelor.engine.utils.input;

import static com.minelor.engine.utils.MediaHttpRun.NATIVE;
import static com.minelor.engine.utils.MediaHttpRun.onGl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.minelor.engine.utils.MediaHttpRun;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.project.CustomGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaHttpRun.InputNatives.class)
public class TextInputTest {

    /**
     * Reads the input method manager through its Robolectric shadow, so a test can see whether the
     * soft keyboard is up.
     */
    static boolean keyboardShown() {
        return shadowOf(TextInput.imeManager).isSoftInputVisible();
    }

    @Test
    public void fieldShowsOnTheGameLayoutTakesTextWithinMaxLengthAndHides() throws Exception {
        CustomGameActivity activity = MediaHttpRun.start();
        TextInput input = onGl(() -> new TextInput("name", "TextField", "ASCIICapable", "hi".getBytes(), 0, 0, 200, 40, true, 128, 20, -1));
        onGl(() -> { input.setPos(100, 300); input.setSize(200, 50); input.setMaxLength(5); input.setText("abc".getBytes()); return null; });
        onGl(() -> { input.show(); return null; });
        // Advances the main looper by 200 ms, so any work that show queued on the main thread has
        // run before the field is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        EditText field = TextInput.mEditText;
        assertSame(activity.getGameLayout(), field.getParent());
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(keyboardShown());
        // The engine's position is offset by the GL view's width and height change, so x = 100
        // lands at 100 minus that change.
        assertEquals(100 - activity.getGLViewWidthChange(), field.getX(), 0f);
        assertEquals(300 - activity.getGLViewHeightChange(), field.getY(), 0f);
        // Heights are scaled by the device height scale; with a scale of 2, a height of 50 becomes
        // 100 pixels.
        assertEquals((int) (50 * DeviceInfo.getHeightScale()), field.getLayoutParams().height);
        assertEquals("abc", field.getText().toString());

        // With a maximum length of 5, "de" fills "abc" to five characters and the following "f" is
        // refused.
        field.append("de");
        field.append("f");
        assertEquals("abcde", new String(onGl(input::getText), "UTF-8"));

        onGl(() -> { input.hide(); return null; });
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertFalse(keyboardShown());
        // Showing and then hiding the field produces exactly these three engine callbacks, in this
        // order.
        assertEquals(Arrays.asList("beginEditing", "endEditing", "keyboardHidden"), new ArrayList<>(NATIVE));
    }

    @Test
    public void numberFieldIsHeldInItsRangeAndDoneClosesItThroughTheEngine() throws Exception {
        CustomGameActivity activity = MediaHttpRun.start();
        TextInput input = onGl(() -> new TextInput("count", "TextField", "NumberPad", "5".getBytes(), 0, 0, 200, 40, true, 128, 20, -1));
        // The engine calls the private setNumRange over JNI.
        ReflectionHelpers.callInstanceMethod(input, "setNumRange", ClassParameter.from(int.class, 1), ClassParameter.from(int.class, 100));
        onGl(() -> { input.show(); return null; });
        EditText field = TextInput.mEditText;
        // In the range 1 to 100, "50" is kept, while another 0 would give 500, which is held at
        // the upper bound 100.
        field.append("0");
        assertEquals("50", field.getText().toString());
        field.append("0");
        assertEquals("100", field.getText().toString());

        // Done, on the UI thread, waits until the GL thread has told the engine.
        NATIVE.clear();
        // The list is checked with no idling, so both callbacks must already be queued when
        // onEditorAction returns.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("endEditing", "keyboardHidden"), new ArrayList<>(NATIVE));
        assertEquals(View.INVISIBLE, field.getVisibility());
        assertFalse(keyboardShown());
    }

    @Test
    public void phoneFieldIsNotClampedLikeANumber() throws Exception {
        MediaHttpRun.start();
        TextInput input = onGl(() -> new TextInput("phone", "TextField", "PhonePad", new byte[0], 0, 0, 200, 40, true, 128, 20, -1));
        onGl(() -> { input.show(); return null; });
        // PhonePad text is kept as typed rather than being clamped into a numeric range.
        TextInput.mEditText.append("5551234");
        assertEquals("5551234", TextInput.mEditText.getText().toString());
    }
}
