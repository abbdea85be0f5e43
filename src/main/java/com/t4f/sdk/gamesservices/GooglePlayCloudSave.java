/*
 * Stores and fetches a byte array in a named Google Play Games saved-game slot, and reports each
 * outcome through OnGamesServicesFinish: 2000 for success, 2001 for failure and 2005 for bad
 * arguments. Both save and load open the slot with creation enabled and the most-recently-modified
 * conflict policy. They then finish inside asynchronous task listeners, so the boolean they return
 * only says whether the request was started. Save writes the bytes and commits them with a fixed
 * description, while load reads the whole contents and hands them back Base64-encoded. Every path
 * reports through notifyCallback, which replaces null strings with empty ones.
 */
package com.t4f.sdk.gamesservices;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

/**
 * Native logic for Google Play saved-games based cloud save.
 */
public class GooglePlayCloudSave {

    /**
     * Result codes sent to the callback; GooglePlayGames uses the same three values, so callers
     * can treat codes from both classes alike.
     */
    private static final int CODE_ARGS_INVALID = 2005;
    private static final int CODE_SUCCEED = 2000;
    private static final int CODE_FAIL = 2001;

    private static final String TAG = "tgsLog:GamesServices";

    /**
     * Returns false only when an argument is null, after reporting 2005; otherwise it returns true
     * at once and delivers the real result later. An empty array passes the check.
     */
    public boolean save(Activity activity, String saveName, byte[] data, OnGamesServicesFinish callback) {
        if (activity == null || saveName == null || data == null) {
            GsLog.d(TAG, "[CloudSave] save invalid args.");
            notifyCallback(CODE_ARGS_INVALID, "Invalid args.", null, callback);
            return false;
        }

        final String slot = saveName;
        GsLog.d(TAG, "[CloudSave] save open slot=%s bytes=%s", slot, data.length);
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
        // Passing true creates the slot when it does not exist yet, so the first save under a new
        // name does not fail to open; on a conflict the service keeps the most recently modified
        // version.
        snapshotsClient.open(slot, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(task -> {
                    // Declared outside the try so the catch block can release a snapshot that was
                    // already opened when an exception was thrown.
                    Snapshot snapshot = null;
                    try {
                        if (!task.isSuccessful() || task.getResult() == null) {
                            String error = task.getException() != null
                                    ? task.getException().toString() : "open failed";
                            GsLog.d(TAG, "[CloudSave] save open failed: %s", error);
                            notifyCallback(CODE_FAIL, error, null, callback);
                            return;
                        }

                        snapshot = task.getResult().getData();
                        if (snapshot == null) {
                            GsLog.d(TAG, "[CloudSave] save snapshot is null.");
                            notifyCallback(CODE_FAIL, "Snapshot is null.", null, callback);
                            return;
                        }

                        if (!snapshot.getSnapshotContents().writeBytes(data)) {
                            GsLog.d(TAG, "[CloudSave] save writeBytes failed.");
                            // The opened snapshot has to be released even though nothing is
                            // committed; discardAndClose drops the failed write.
                            snapshotsClient.discardAndClose(snapshot);
                            notifyCallback(CODE_FAIL, "Write bytes failed.", null, callback);
                            return;
                        }

                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                .setDescription("TGS account sync")
                                .build();
                        // commitAndClose both persists the bytes and closes the snapshot, so no
                        // discard follows. Its result arrives in a second listener, which the
                        // surrounding catch does not cover because it runs after this listener has
                        // returned.
                        snapshotsClient
                                .commitAndClose(snapshot, metadataChange)
                                .addOnCompleteListener(commitTask -> {
                                    if (commitTask.isSuccessful()) {
                                        GsLog.d(TAG, "[CloudSave] save success slot=%s", slot);
                                        notifyCallback(CODE_SUCCEED, "Saved.", null, callback);
                                    } else {
                                        String error = commitTask.getException() != null
                                                ? commitTask.getException().toString() : "commit failed";
                                        GsLog.d(TAG, "[CloudSave] save commit failed: %s", error);
                                        notifyCallback(CODE_FAIL, error, null, callback);
                                    }
                                });
                    } catch (Exception e) {
                        GsLog.d(TAG, "[CloudSave] save listener exception: %s", e);
                        if (snapshot != null) {
                            try { snapshotsClient.discardAndClose(snapshot); } catch (Exception ignore) {}
                        }
                        notifyCallback(CODE_FAIL, String.format("Save exception.e=%s", e), null, callback);
                    }
                });
        // True here only means the open request was issued.
        return true;
    }

    public boolean load(Activity activity, String saveName, OnGamesServicesFinish callback) {
        if (activity == null || saveName == null) {
            GsLog.d(TAG, "[CloudSave] load invalid args.");
            notifyCallback(CODE_ARGS_INVALID, "Invalid args.", null, callback);
            return false;
        }

        final String slot = saveName;
        GsLog.d(TAG, "[CloudSave] load open slot=%s", slot);
        SnapshotsClient snapshotsClient = PlayGames.getSnapshotsClient(activity);
        // Load also opens with creation enabled, so a name that was never saved opens as a newly
        // created slot instead of failing.
        snapshotsClient.open(slot, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful() || task.getResult() == null) {
                        String error = task.getException() != null
                                ? task.getException().toString() : "open failed";
                        GsLog.d(TAG, "[CloudSave] load open failed: %s", error);
                        notifyCallback(CODE_FAIL, error, null, callback);
                        return;
                    }

                    Snapshot snapshot = task.getResult().getData();
                    // The code treats a missing snapshot as an unresolved conflict and reports
                    // failure without reading anything.
                    if (snapshot == null) {
                        GsLog.d(TAG, "[CloudSave] load open returned no data (unresolved conflict), fail.");
                        notifyCallback(CODE_FAIL, "Snapshot conflict unresolved.", null, callback);
                        return;
                    }
                    try {
                        byte[] bytes = snapshot.getSnapshotContents().readFully();
                        // NO_WRAP keeps the Base64 text on a single line so it fits in one
                        // callback string; for example, three bytes become four characters.
                        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                        GsLog.d(TAG, "[CloudSave] load success slot=%s bytes=%s",
                                slot, bytes != null ? bytes.length : 0);
                        notifyCallback(CODE_SUCCEED, "Loaded.", base64, callback);
                    } catch (Exception e) {
                        GsLog.d(TAG, "[CloudSave] load read exception: %s", e);
                        notifyCallback(CODE_FAIL, String.format("Read failed: %s", e), null, callback);
                    } finally {
                        // Runs after both a successful and a failed read; the snapshot was only
                        // read, so it is closed without committing anything.
                        snapshotsClient.discardAndClose(snapshot);
                    }
                });
        return true;
    }

    /**
     * Skips the call when no callback is given and turns null strings into empty ones, so
     * receivers never see null; every save result passes a null extra, which arrives as an empty
     * string.
     */
    private void notifyCallback(int code, String message, String extraMessage, OnGamesServicesFinish callback) {
        if (callback != null) {
            callback.onFinish(code,
                    (message == null) ? "" : message,
                    (extraMessage == null) ? "" : extraMessage);
        }
    }
}
