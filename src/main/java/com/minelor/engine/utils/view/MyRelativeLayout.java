package com.minelor.engine.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The game screen's root layout (R.id.gameLayout). It tells a listener (TextInput) when the back
 * key closes the soft keyboard, which the EditText itself never sees.
 */
public class MyRelativeLayout extends RelativeLayout {
    public interface IMEBackKeyListener {
        void onIMEBackKeyPressed();
    }

    private IMEBackKeyListener imeBackKeyListener = null;

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImeBackKeyListener(IMEBackKeyListener listener) {
        imeBackKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (imeBackKeyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            imeBackKeyListener.onIMEBackKeyPressed();
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
