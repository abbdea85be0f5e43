/*
 * A dialog button listener that, when pressed, has the stored activity view the stored URI; the
 * dialog and button index are ignored.
 */
package com.game.engine;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.minelor.engine.GameActivity;

/**
 * "Learn more" of dialogs 5 and 6: opens the billing help page.
 */
public class BillingHelpClickListener implements DialogInterface.OnClickListener {
    private final GameActivity activity;
    private final Uri uri;

    public BillingHelpClickListener(GameActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // ACTION_VIEW lets the system pick an app that handles the URI's scheme.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
