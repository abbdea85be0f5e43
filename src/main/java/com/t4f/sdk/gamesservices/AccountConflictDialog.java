/*
 * Shows a modal two-button dialog and reports the player's choice through OnConflictResolved,
 * where true means the positive button (keepCloud) and false covers everything else. show posts
 * its work to the UI thread and takes each text from a static override set by setStrings, or else
 * from a string resource. A shared flag makes the callback fire exactly once per show call,
 * whether the trigger is a button, a dismissal or an exception while building the dialog.
 */
package com.t4f.sdk.gamesservices;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountConflictDialog {

    private static final String TAG = "tgsLog:GamesServices";

    /**
     * Static overrides shared by every later dialog; null means use the matching string resource.
     */
    private static String sTitleOverride;

    private static String sMessageOverride;

    private static String sYesOverride;

    private static String sNoOverride;

    public interface OnConflictResolved {
        void onResolved(boolean keepCloud);
    }

    /**
     * Returns at once. When activity is non-null, the callback runs later on the UI thread. A null
     * resolved makes the whole call a no-op, with no dialog.
     */
    public static void show(final Activity activity, final String detailsUrl, final String detailsUrlDisplay, final long timeoutMillis, final OnConflictResolved resolved) {
        if (resolved == null) {
            return;
        }
        // Without an activity, the callback fires synchronously on the caller's thread with false.
        if (activity == null) {
            GsLog.d(TAG, "[AccountConflictDialog] Activity null, fallback to keep local.");
            resolved.onResolved(false);
            return;
        }
        activity.runOnUiThread(() -> {
            // Ensures the callback fires only once across buttons, dismiss and failure.
            final AtomicBoolean done = new AtomicBoolean(false);
            try {
                final String title = sTitleOverride != null ? sTitleOverride : activity.getString(R.string.tgs_gs_conflict_title);
                final String message = sMessageOverride != null ? sMessageOverride : activity.getString(R.string.tgs_gs_conflict_message);
                final String yes = sYesOverride != null ? sYesOverride : activity.getString(R.string.tgs_gs_conflict_yes);
                final String no = sNoOverride != null ? sNoOverride : activity.getString(R.string.tgs_gs_conflict_no);
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(yes, (dialog, which) -> {
                            if (done.compareAndSet(false, true)) resolved.onResolved(true);
                        })
                        .setNegativeButton(no, (dialog, which) -> {
                            if (done.compareAndSet(false, true)) resolved.onResolved(false);
                        })
                        .setOnDismissListener(dialog -> {
                            // Also reached after a button press, because a click dismisses the
                            // dialog; by then the flag is already set, so no second callback
                            // follows.
                            if (done.compareAndSet(false, true)) {
                                GsLog.d(TAG, "[AccountConflictDialog] dismissed without choice, fallback to keep local.");
                                resolved.onResolved(false);
                            }
                        })
                        .setCancelable(false)
                        .show();
            } catch (final Exception e) {
                // A failure to load a resource or show the dialog still yields exactly one false
                // callback.
                GsLog.d(TAG, "[AccountConflictDialog] show failed, fallback to keep local: %s", e);
                if (done.compareAndSet(false, true)) {
                    resolved.onResolved(false);
                }
            }
        });
    }

    /**
     * Any null argument restores the resource text for that item. Values are read when a dialog is
     * built, so they affect later show calls only.
     */
    public static void setStrings(final String title, final String message, final String yes, final String no) {
        sTitleOverride = title;
        sMessageOverride = message;
        sYesOverride = yes;
        sNoOverride = no;
    }
}
