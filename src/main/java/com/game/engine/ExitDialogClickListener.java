package com.game.engine;

import android.content.DialogInterface;

import com.minelor.engine.GameActivity;

/**
 * OK of the exit dialog (1) and of the fatal error dialogs (2-4): finishes the activity, whose
 * onDestroy releases the engine and ends the process.
 */
public class ExitDialogClickListener implements DialogInterface.OnClickListener {
    private final GameActivity activity;

    public ExitDialogClickListener(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
