/*
 * Drives one shared Android EditText that native code uses for text entry, handing work between
 * the calling thread, the UI thread and the GL thread. The constructor schedules InitInputTask,
 * and show() blocks until isInitComplete is true. show() then posts ShowInputTask, waits on the ""
 * monitor for isUIComplete, and attaches the keyboard and text listeners. The text watcher
 * callbacks check each edit against numeric type, range and a UTF-8 byte limit, and put originStr
 * back when an edit is rejected. The Done key, the back key or a hidden keyboard all close the
 * input through closeInputFromUIThread, which waits for the GL thread to confirm.
 */
package com.minelor.engine.utils.input;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyRelativeLayout;

import game.engine.support.callbacks.input.SoftKeyboardWatcher;
import game.engine.support.callbacks.input.ReleaseNativeTask;
import game.engine.support.callbacks.input.KeyboardShownTask;
import game.engine.support.callbacks.input.InitInputTask;
import game.engine.support.callbacks.input.HideKeyboardNotifyTask;
import game.engine.support.callbacks.input.ShowInputTask;
import game.engine.support.callbacks.input.ShowKeyboardTask;
import game.engine.support.callbacks.input.HideInputTask;
import game.engine.support.callbacks.input.SetSizeTask;
import game.engine.support.callbacks.input.SetPosTask;
import game.engine.support.callbacks.input.AddTextTask;
import game.engine.support.callbacks.input.SetTextTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * mEditText, isShowed, imeManager and clipManager are static, so every instance shares one view
 * and one shown flag.
 */
public class TextInput implements TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener, View.OnKeyListener, SoftKeyboardWatcher.Listener, MyRelativeLayout.IMEBackKeyListener {
    public static final boolean DEBUG = true;
    public static final boolean DEBUG_EDIT_ACTION = true;
    public static final boolean DEBUG_INIT_INFO = true;
    public static final boolean DEBUG_KEYBOARD_ACTION = true;
    public static final boolean DEBUG_TEXT_INPUT = true;
    public static final int EXTRA_BOTTOM_PADDING = 15;
    /**
     * Applied in sp when the view is first created; setFontSize replaces it in pixels whenever
     * fontSize is at least 0.
     */
    public static final int FIXED_FONT_SIZE = 22;
    public static final String TAG = "TFF-TextInput";
    public static final boolean USE_EXTRA_BOTTOM_PADDING = false;
    public static final boolean USE_SYS_DEFAULT_KEYBOARD_ADJUST = false;
    public static ClipboardManager clipManager = null;
    public static InputMethodManager imeManager = null;
    public static boolean isShowed = false;
    public static Timer keyboardTimer = null;
    public static TimerTask keyboardTimerTask = null;
    public static EditText mEditText = null;
    /**
     * Every "" literal is interned to one object, so this field and the other block fields are the
     * same monitor that synchronized ("") uses.
     */
    public final String hideBlock = "";
    public volatile boolean isInitComplete = false;
    public boolean isKBChangedFromSetPos = false;
    public boolean isKBChangedFromSetSize = false;
    /**
     * Set by show() so that the first visible-keyboard event is treated as the one show() asked
     * for.
     */
    public boolean isKBChangedFromShowKeyboard = false;
    /**
     * closeInputFromUIThread clears this before it queues its GL task, then waits on "" until it
     * becomes true.
     */
    public volatile boolean isNativeHideKeyboardComplete = false;
    public volatile boolean isUIComplete = false;
    public boolean isMultiLine = false;
    /**
     * While true, the watcher callbacks ignore changes, so programmatic setText or revertText
     * calls don't go through the filtering again.
     */
    public boolean isTextChangeFromSelfOp = false;
    public final String setPosBlock = "";
    public final String showBlock = "";
    /**
     * Computed in onTextChanged and read in afterTextChanged for the same edit.
     */
    public volatile boolean textCanChange = false;
    public final String textInputBlock = "";
    public boolean enabled = true;
    public String mInputName = null;
    /**
     * Counted in UTF-8 bytes; 0 or less means no limit.
     */
    public int maxLength = 0;
    /**
     * minRange and maxRange are enforced only while the input type is TYPE_CLASS_NUMBER.
     */
    public int maxRange = 0;
    public int minRange = 0;
    /**
     * Last accepted text. getText returns it, and revertText restores it.
     */
    public String originStr = "";

    public final native void jniEndEditing();

    public final native void jniNotifyKeyboardHidden();

    public final native void jniNotifyKeyboardShown(float keyboardHeight, float viewHeight);

    private native void jniBeginEditing();

    private native boolean jniChangeCharacter(String str, int i, int i2);

    private native void jniDidChange();

    private native boolean jniTextActionUp();

    public static native void releaseJNI();

    public static native void initJNI();

    public TextInput(String instName, String type, String style, byte[] Str, int x, int y, int w, int h, boolean enable, int alpha, int fontSize, int fontColor) throws InterruptedException {
        DebugUtil.LogInfo(TAG, String.format("Init info:\nm_instname: %s, type: %s, keyboardType: %s, content: %s, x: %d, y: %d, w: %d, h: %d, enable: %s, alpha: %d, fontSize: %d, fontColor: %d", instName, type, style, Str, x, y, w, h, enable, alpha, fontSize, fontColor));
        // Cleared so that show() waits for this instance's own initialisation.
        this.isInitComplete = false;
        InitInputTask initInputRunnable = new InitInputTask(this, instName, type, style, Str, x, y, w, h, enable, alpha, fontSize, fontColor);
        // A missing or hidden field is initialised at once; a visible one is initialised after
        // 1000 ms.
        if (mEditText == null || mEditText.getVisibility() == View.INVISIBLE) {
            GameActivity.instance.runOnUiThread(initInputRunnable);
        } else {
            GameActivity.handler.postDelayed(initInputRunnable, 1000);
        }
    }

    public void release() {
        DebugUtil.LogWarn(TAG, String.format("%s release", this.mInputName));
    }

    public void setPos(int x, int y) {
        // Native coordinates are shifted by the GL view's size change; for example, x 300 with a
        // width change of 40 gives 260.
        final int newX = x - GameActivity.instance.getGLViewWidthChange();
        final int newY = y - GameActivity.instance.getGLViewHeightChange();
        DebugUtil.LogDebug(TAG, String.format("setPos, x %d, y %d, newX %d, newY %d", x, y, newX, newY));
        DebugUtil.LogDebug(TAG, "setPos Begin--->>>>");
        // SetPosTask receives y before x.
        GameActivity.instance.runOnUiThread(new SetPosTask(this, newY, newX));
        DebugUtil.LogDebug(TAG, "setPos End--->>>>");
    }

    public void setSize(int w, int h) {
        // Does nothing before any field exists. Otherwise it scales by the device scales and
        // truncates; for example, w 200 at a width scale of 1.5 gives 300.
        if (mEditText != null) {
            final int newW = (int) (w * DeviceInfo.getWidthScale());
            final int newH = (int) (h * DeviceInfo.getHeightScale());
            DebugUtil.LogDebug(TAG, String.format("setSize, w %d, h %d, newW %d, newH %d", w, h, newW, newH));
            GameActivity.instance.runOnUiThread(new SetSizeTask(this, newW, newH));
        }
    }

    public void setMaxLength(int val) {
        this.maxLength = val;
    }

    /**
     * Decoded with the platform default charset, which on Android is UTF-8.
     */
    public void setText(byte[] Str) {
        DebugUtil.LogDebug(TAG, String.format("setText: %s", new String(Str)));
        GameActivity.instance.runOnUiThread(new SetTextTask(this, Str));
    }

    public void addText(byte[] Str) {
        DebugUtil.LogDebug(TAG, String.format("addText: %s", new String(Str)));
        GameActivity.instance.runOnUiThread(new AddTextTask(this, Str));
    }

    public String getInputName() {
        return this.mInputName;
    }

    public void show() throws InterruptedException {
        DebugUtil.LogDebug(TAG, String.format("show, mEditText == null? %s", mEditText == null));
        synchronized (this) {
            // Waits on this instance's monitor; the loop re-checks the flag after each wake-up.
            while (!this.isInitComplete) {
                wait();
            }
        }
        this.isUIComplete = false;
        GameActivity.handler.post(new ShowInputTask(this));
        // Holds the shared "" monitor, the same one hide() and closeInputFromUIThread use.
        synchronized ("") {
            while (!this.isUIComplete) {
                "".wait();
            }
        }
        // These steps run only after the view is visible. The keyboard is requested 100 ms later,
        // and the text watchers are attached after native editing has begun.
        isShowed = true;
        this.isKBChangedFromShowKeyboard = true;
        GameActivity.instance.getGameLayout().setImeBackKeyListener(this);
        SoftKeyboardWatcher.setListener(this);
        mEditText.postDelayed(new ShowKeyboardTask(this), 100);
        jniBeginEditing();
        setEditListener();
    }

    public void hide() throws InterruptedException {
        DebugUtil.LogDebug(TAG, String.format("hide, mEditText == null? %s", mEditText == null));
        // Listeners are detached first so that the closing keyboard does not route back into
        // onSoftKeyBoardChange or onIMEBackKeyPressed.
        stopEventLisening();
        this.isUIComplete = false;
        GameActivity.handler.post(new HideInputTask(this));
        synchronized ("") {
            while (!this.isUIComplete) {
                "".wait();
            }
            // Both native notifications run while the "" monitor is still held.
            jniEndEditing();
            jniNotifyKeyboardHidden();
        }
    }

    /**
     * Returns the last accepted text, not the live field content. It returns null only if UTF-8
     * encoding throws.
     */
    public byte[] getText() {
        String ret = this.originStr;
        DebugUtil.LogDebug(TAG, String.format("getText: %s", ret));
        try {
            return ret.getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Must run before imeManager or clipManager are used, for example by onEditorAction or
     * copyStr.
     */
    public static void init() {
        imeManager = (InputMethodManager) GameActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
        clipManager = (ClipboardManager) GameActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        SoftKeyboardWatcher.attach(GameActivity.instance);
        initJNI();
    }

    /**
     * Queues the native release on the GL thread, then drops the timer, the view and the managers.
     * The next initInput creates a new field because mEditText is null.
     */
    public static void purge() {
        GameActivity.instance.glView.queueEvent(new ReleaseNativeTask());
        if (keyboardTimerTask != null) {
            keyboardTimerTask.cancel();
            keyboardTimerTask = null;
        }
        if (keyboardTimer != null) {
            try {
                keyboardTimer.cancel();
            } catch (Exception e) {
            }
            try {
                keyboardTimer.purge();
            } catch (Exception e2) {
            }
            keyboardTimer = null;
        }
        if (mEditText != null) {
            GameActivity.instance.getGameLayout().removeView(mEditText);
            mEditText = null;
        }
        imeManager = null;
        clipManager = null;
    }

    /**
     * Runs on the UI thread and blocks it until the GL side sets isNativeHideKeyboardComplete; an
     * interrupt is logged and the wait continues.
     */
    private void closeInputFromUIThread() {
        stopEventLisening();
        this.isNativeHideKeyboardComplete = false;
        GameActivity.instance.glView.queueEvent(new HideKeyboardNotifyTask(this));
        // Blocks until the GL thread reports that the native side handled the hidden keyboard.
        synchronized ("") {
            // Hides and disables the field while holding the monitor, before the wait begins.
            releaseSelf();
            while (!this.isNativeHideKeyboardComplete) {
                try {
                    "".wait();
                } catch (InterruptedException e) {
                    DebugUtil.LogException(TAG, e);
                }
            }
        }
    }

    private void stopEventLisening() {
        GameActivity.instance.getGameLayout().setImeBackKeyListener(null);
        SoftKeyboardWatcher.setListener(null);
    }

    private void setEditListener() {
        mEditText.setOnFocusChangeListener(this);
        mEditText.setOnKeyListener(this);
        mEditText.setOnEditorActionListener(this);
        mEditText.addTextChangedListener(this);
    }

    /**
     * The self-op flag keeps clear and append from re-entering the watcher logic.
     */
    private void revertText(Editable s) {
        this.isTextChangeFromSelfOp = true;
        s.clear();
        s.append(this.originStr);
        this.isTextChangeFromSelfOp = false;
    }

    /**
     * Clears isShowed first, which makes every watcher callback a no-op, then removes the
     * listeners that setEditListener added and hides the field.
     */
    public final void releaseSelf() {
        DebugUtil.LogWarn(TAG, String.format("%s releaseSelf", this.mInputName));
        isShowed = false;
        mEditText.clearFocus();
        mEditText.setEnabled(false);
        mEditText.setOnFocusChangeListener(null);
        mEditText.setOnKeyListener(null);
        mEditText.setOnEditorActionListener(null);
        mEditText.removeTextChangedListener(this);
        mEditText.setVisibility(View.INVISIBLE);
    }

    /**
     * Calls no native code; it only decides whether the edit may stay. position and range are only
     * logged.
     */
    private void nativeOnTextChanged(String str, int position, int range) throws InterruptedException {
        DebugUtil.LogVerbose(TAG, String.format("nativeOnTextChanged start, str: %s, length: %d, position: %d, range: %d", str, str.length(), position, range));
        this.textCanChange = true;
        // The "\b" deletion marker from onTextChanged is the same interned literal, so the
        // reference test recognises it. For example, inserting "12a" fails [0-9]*, and
        // afterTextChanged then reverts it.
        if (mEditText.getInputType() == InputType.TYPE_CLASS_NUMBER && str != "\b") {
            if (!isNum(str)) {
                this.textCanChange = false;
            }
        }
        DebugUtil.LogVerbose(TAG, "finish nativeOnTextChanged, canTextChange? " + this.textCanChange);
    }

    /**
     * For numeric input, empty text counts as minRange and unparsable text, such as a value beyond
     * int range, counts as 0. Values are clamped: with range 1..99, "150" becomes "99", with the
     * caret at the end. The return skips the length check below.
     */
    private void nativeAfterTextChanged(Editable s) throws InterruptedException {
        int value;
        boolean needFix = false;
        if (mEditText.getInputType() == InputType.TYPE_CLASS_NUMBER) {
            DebugUtil.LogDebug(TAG, "nativeAfterTextChanged TYPE_CLASS_NUMBER");
            String text = mEditText.getText().toString();
            if (text.equals("")) {
                value = this.minRange;
            } else {
                try {
                    value = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    value = 0;
                }
            }
            if (value > this.maxRange) {
                needFix = true;
                value = this.maxRange;
            } else if (value < this.minRange) {
                needFix = true;
                value = this.minRange;
            }
            if (needFix) {
                this.originStr = value + "";
                this.isTextChangeFromSelfOp = true;
                mEditText.setText(this.originStr);
                this.isTextChangeFromSelfOp = false;
                mEditText.setSelection(this.originStr.length());
                return;
            }
        }
        if (!this.textCanChange) {
            revertText(s);
        } else if (this.maxLength <= 0 || getStringLengthInUTF8(s.toString()) <= this.maxLength || getStringLengthInUTF8(this.originStr) > getStringLengthInUTF8(s.toString())) {
            this.originStr = mEditText.getText().toString();
        } else {
            revertText(s);
        }
    }

    /**
     * Returns true at most once after isKBChangedFromSetSize is set, clearing that flag.
     */
    private boolean isUnconcernedAction() {
        boolean isUncocernInput = false;
        if (this.isKBChangedFromSetSize) {
            this.isKBChangedFromSetSize = false;
            isUncocernInput = true;
            DebugUtil.LogInfo(TAG, "onKeyboardStateChanged trim isKBChangedFromSetSize");
        }
        return isUncocernInput;
    }

    public void afterTextChanged(Editable s) {
        DebugUtil.LogWarn(TAG, String.format("%s afterTextChanged, content: %s, isShowed? %s, isFromSelfReverse? %s", this.mInputName, s, isShowed, this.isTextChangeFromSelfOp));
        if (isShowed && !this.isTextChangeFromSelfOp) {
            try {
                nativeAfterTextChanged(s);
            } catch (InterruptedException e) {
                DebugUtil.LogException(TAG, e);
            }
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        DebugUtil.LogWarn(TAG, String.format("%s beforeTextChanged, content: %s, isShowed? %s, isTextChangeFromSelfReverse? %s", this.mInputName, s, isShowed, this.isTextChangeFromSelfOp));
        if (isShowed && !this.isTextChangeFromSelfOp) {
            // Snapshots the text before each user edit, so a later revertText restores exactly
            // this.
            this.originStr = s.toString();
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        DebugUtil.LogWarn(TAG, String.format("%s onTextChanged, content: %s, start: %d, before: %d, count: %d, isShowed? %s, isFromSelfReverse? %s", this.mInputName, s, start, before, count, isShowed, this.isTextChangeFromSelfOp));
        if (isShowed && !this.isTextChangeFromSelfOp) {
            try {
                String changeStr;
                // count 0 means nothing was inserted, which is reported as "\b". Otherwise the
                // substring runs from start to the end of the text; inserting "x" at 1 in "abc"
                // gives "xbc".
                if (count == 0) {
                    changeStr = "\b";
                } else {
                    changeStr = s.toString().substring(start);
                }
                nativeOnTextChanged(changeStr, start, count);
            } catch (InterruptedException e) {
                DebugUtil.LogException(TAG, e);
            }
        }
    }

    /**
     * Never consumes a key, so default handling always follows.
     */
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (!isShowed) {
            return false;
        }
        DebugUtil.LogWarn(TAG, String.format("%s onKey, keyCode: %d", this.mInputName, keyCode));
        return false;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (!isShowed) {
            return false;
        }
        DebugUtil.LogWarn(TAG, String.format("%s onEditorAction, actionId: %d", this.mInputName, actionId));
        // The Done action hides the keyboard and closes the input.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Returning false below still lets the default Done handling run after the input
            // closes.
            imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            closeInputFromUIThread();
        }
        return false;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        DebugUtil.LogWarn(TAG, String.format("%s onFocusChange, hasFocus: %s", this.mInputName, hasFocus));
    }

    private void setNumRange(int min, int max) {
        DebugUtil.LogDebug(TAG, "setNumRange min = " + min + " max = " + max);
        this.minRange = min;
        this.maxRange = max;
    }

    private void setAlpha(int alpha) {
        if (alpha >= 0) {
            // Puts alpha in the top byte over white; for example, 128 gives 0x80FFFFFF.
            mEditText.setBackgroundColor((alpha << 24) | 0xFFFFFF);
        }
    }

    private void setFontSize(int fontSize) {
        if (fontSize >= 0) {
            // Size is in pixels, scaled by height plus 1. For example, 20 at scale 1.5
            // gives 31.0.
            float trueSize = fontSize * DeviceInfo.getHeightScale() + 1.0f;
            DebugUtil.LogDebug(TAG, String.format("HeightScale:%f setFontSize : %d, resize to: %f", DeviceInfo.getHeightScale(), fontSize, trueSize));
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, trueSize);
        }
    }

    private void setFontColor(int fontColor) {
        mEditText.setTextColor(fontColor);
    }

    private void setKeyboardType(String style) {
        // The numeric default is kept for "NumbersAndPunctuation" and "NumberPad". A null or
        // empty style and unknown names fall back to text.
        int InputStyle = InputType.TYPE_CLASS_NUMBER;
        // Each equals test runs only after the earlier names failed, so the first match decides
        // the type.
        if (style != null && style.length() >= 1) {
            if (style.equals("ASCIICapable")) {
                InputStyle = InputType.TYPE_CLASS_TEXT;
            } else if (!style.equals("NumbersAndPunctuation")) {
                if (style.equals("URL")) {
                    InputStyle = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                } else if (!style.equals("NumberPad")) {
                    if (style.equals("PhonePad")) {
                        InputStyle = InputType.TYPE_CLASS_PHONE;
                    } else if (!style.equals("NamePhonePad")) {
                        if (style.equals("EmailAddress")) {
                            InputStyle = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                        } else if (style.equals("Password")) {
                            InputStyle = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        } else {
                            InputStyle = InputType.TYPE_CLASS_TEXT;
                        }
                    } else {
                        InputStyle = InputType.TYPE_CLASS_TEXT;
                    }
                }
            }
        } else {
            InputStyle = InputType.TYPE_CLASS_TEXT;
        }
        if (this.isMultiLine) {
            // The multi-line flag is added only for "TextView" inputs.
            mEditText.setInputType(InputStyle | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        } else {
            mEditText.setInputType(InputStyle);
        }
    }

    /**
     * Creates the shared field once, invisible and 200 px above the top; later calls reuse it at
     * (0, -200) with the new size. The field is left disabled.
     */
    public final void initInput(String instName, String type, String keyboardType, byte[] defValue, int x, int y, int w, int h, boolean enabled, int alpha, int fontSize, int fontColor) {
        this.mInputName = instName;
        this.enabled = enabled;
        if (type.equals("TextView")) {
            this.isMultiLine = true;
        }
        if (mEditText == null) {
            DebugUtil.LogDebug(TAG, String.format("initInput mEditText == null, x=%d,y=%d,w=%d,h=%d", 0, 0, w, h));
            mEditText = new EditText(GameActivity.instance);
            mEditText.setVisibility(View.INVISIBLE);
            mEditText.setPadding(2, 0, 2, 0);
            mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
            lp.leftMargin = 0;
            lp.topMargin = -200;
            GameActivity.instance.getGameLayout().addView(mEditText, lp);
            // NO_EXTRACT_UI stops a full-screen extract editor from covering the game, and
            // ACTION_DONE gives the Done key that onEditorAction handles.
            mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            mEditText.setBackgroundColor(Color.alpha(0));
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FIXED_FONT_SIZE);
        } else {
            DebugUtil.LogDebug(TAG, String.format("initInput mEditText != null, x=%d,y=%d,w=%d,h=%d", 0, 0, w, h));
            mEditText.setX(0.0f);
            mEditText.setY(-200.0f);
            mEditText.requestLayout();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
            lp2.width = w;
            lp2.height = h;
            mEditText.setLayoutParams(lp2);
            mEditText.setVisibility(View.INVISIBLE);
        }
        // Only for this device string is the field placed at the native coordinates.
        if (DeviceInfo.getDeviceVersion().contains("Android_MuMu_cancro")) {
            mEditText.setX(x);
            mEditText.setY(y);
        }
        mEditText.setEnabled(false);
        // The default text is written with the self-op flag set, so the watchers leave it alone.
        this.isTextChangeFromSelfOp = true;
        mEditText.setText(new String(defValue));
        this.isTextChangeFromSelfOp = false;
        setKeyboardType(keyboardType);
        // -1 as an ARGB int is opaque white.
        setFontColor(-1);
        setFontSize(fontSize);
        // Set last, so later edits are compared against the default text.
        this.originStr = new String(defValue);
        DebugUtil.LogDebug(TAG, "init mEditText complete!");
    }

    /**
     * Every visible event queues KeyboardShownTask on the GL thread. The first one after show()
     * marks isKBChangedFromSetPos, and later ones move the field back off screen. A hide event is
     * ignored while the flag set by show() is still pending; any other hide event closes the
     * input.
     */
    public void onSoftKeyBoardChange(final int softKeybardHeight, boolean visible) {
        DebugUtil.LogDebug(TAG, "onSoftKeyBoardChange softKeybardHeight:" + softKeybardHeight + " visible:" + visible);
        if (visible) {
            if (this.isKBChangedFromShowKeyboard) {
                this.isKBChangedFromShowKeyboard = false;
                this.isKBChangedFromSetPos = true;
                DebugUtil.LogDebug(TAG, "onSoftKeyBoardChange isKBChangedFromSetPos == true");
            } else {
                this.isKBChangedFromSetPos = false;
                mEditText.setY(-200.0f);
                DebugUtil.LogDebug(TAG, "onSoftKeyBoardChange isKBChangedFromSetPos == false");
            }
            CommonUtils.queueGlRunnable(new KeyboardShownTask(this, softKeybardHeight));
            return;
        }
        if (this.isKBChangedFromShowKeyboard) {
            DebugUtil.LogDebug(TAG, "isFromShowKeyboard so no close keyboard");
        } else if (this.isKBChangedFromSetPos) {
            DebugUtil.LogDebug(TAG, "isFromShowKeyboardSetPos so close keyboard");
            closeInputFromUIThread();
        } else {
            closeInputFromUIThread();
        }
    }

    /**
     * The empty string matches, so empty text passes.
     */
    public static boolean isNum(String str) {
        return str.matches("[0-9]*");
    }

    public void onIMEBackKeyPressed() {
        imeManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        closeInputFromUIThread();
    }

    /**
     * Uses the default charset, which on Android is UTF-8; for example, "é" counts as 2.
     */
    private int getStringLengthInUTF8(String text) {
        return text.getBytes().length;
    }

    /**
     * Needs init() first, since clipManager is null before it and after purge().
     */
    public static void copyStr(String str) {
        clipManager.setPrimaryClip(ClipData.newPlainText(null, str));
    }
}
