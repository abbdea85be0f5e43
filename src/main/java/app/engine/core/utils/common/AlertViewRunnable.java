package app.engine.core.utils.common;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.minelor.brutalage_test.R;
import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.common.CommonUtils;

/**
 * UI thread: the engine's alert, titled title, with one button (OK) or two (Yes, No). The index
 * of the button pressed (0 for OK or Yes, 1 for No) goes back to the engine on the GL thread.
 */
public class AlertViewRunnable implements Runnable, DialogInterface.OnClickListener {
    private final int count;
    private final String title;

    public AlertViewRunnable(int count, String title) {
        this.count = count;
        this.title = title;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.instance, R.style.MyAlertDialogStyle);
            builder.setMessage(title);
            builder.setCancelable(false);
            if (count > 1) {
                builder.setPositiveButton(R.string.yes, this);
                builder.setNegativeButton(R.string.no, this);
            } else {
                builder.setPositiveButton(R.string.ok, this);
            }
            builder.create().show();
        } finally {
            WebviewCreateRunnable.callbackDone();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, final int which) {
        final int index = which == DialogInterface.BUTTON_NEGATIVE ? 1 : 0;
        CommonUtils.queueGlRunnable(new Runnable() {
            @Override
            public void run() {
                CommonUtils.onAlertViewCanceled(index);
            }
        });
    }
}
