/*
 * Builds a dialog entirely in code: a vertical stack of title, content and a horizontal row of two
 * buttons. The setters fill these parts after construction. Nothing here dismisses the dialog, so
 * each button's listener has to close it.
 */
package com.renrovan.aics.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A question with two answers: title, content, left and right button. */
public class TipsDialog extends Dialog {
    private final TextView titleTxt;
    private final TextView contentTxt;
    private final Button leftBtn;
    private final Button rightBtn;

    public TipsDialog(Context context) {
        super(context);
        // Back and outside touches cannot close it, so a dialog with no button listener stays
        // open.
        setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleTxt = new TextView(context);
        contentTxt = new TextView(context);
        LinearLayout buttons = new LinearLayout(context);
        leftBtn = new Button(context);
        rightBtn = new Button(context);
        buttons.addView(leftBtn);
        buttons.addView(rightBtn);
        root.addView(titleTxt);
        root.addView(contentTxt);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence), so the text goes
     * into titleTxt and not into the window title.
     */
    public void setTitle(String title) {
        titleTxt.setText(title);
    }

    public void setContent(String content) {
        contentTxt.setText(content);
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        leftBtn.setText(text);
        leftBtn.setOnClickListener(listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightBtn.setText(text);
        rightBtn.setOnClickListener(listener);
    }
}
