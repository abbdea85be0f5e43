/*
 * Wraps the Play Games achievements client. Each public method checks its arguments, starts one
 * asynchronous client task and returns true once the task is started; the outcome arrives later
 * through an optional OnGamesServicesFinish. Invalid arguments are reported synchronously with
 * code 2005 and a false return. Task results use 2000 or 2001: describe turns a task exception
 * into the message, and notifyCallback replaces a null message or extra with an empty string. Only
 * loadAchievements returns data, as pipe-separated lines in extra.
 */
package com.t4f.sdk.gamesservices;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;

public class GooglePlayAchievement {

    private static final String TAG = "tgsLog:GamesServices";

    /**
     * Same values as the shared Codes constants CODE_SUCCEED, CODE_FAIL and CODE_ARGS_INVALID.
     */
    private static final int CODE_SUCCEED = 2000;

    private static final int CODE_FAIL = 2001;

    private static final int CODE_ARGS_INVALID = 2005;

    /**
     * On success finish gets 2000 with "Unlocked."; on failure it gets 2001 with the exception
     * text, or "unlock failed" when the task has no exception.
     */
    public boolean unlock(Activity activity, String achievementId, OnGamesServicesFinish finish) {
        if (activity == null || TextUtils.isEmpty(achievementId)) {
            notifyCallback(CODE_ARGS_INVALID, "Invalid args.", null, finish);
            return false;
        }
        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        // Task listeners added without an executor run on the main thread, so finish is called
        // there for task results, while argument errors call it on the caller's thread.
        client.unlockImmediate(achievementId).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                GsLog.d(TAG, "[Achievement] unlock success: %s", achievementId);
                notifyCallback(CODE_SUCCEED, "Unlocked.", null, finish);
            } else {
                String msg = describe(task.getException(), "unlock failed");
                GsLog.d(TAG, "[Achievement] unlock failed: %s err=%s", achievementId, msg);
                notifyCallback(CODE_FAIL, msg, null, finish);
            }
        });
        return true;
    }

    /**
     * steps must be at least 1; 0 or a negative count is rejected before any client call.
     */
    public boolean increment(Activity activity, String achievementId, int steps, OnGamesServicesFinish finish) {
        if (activity == null || TextUtils.isEmpty(achievementId) || steps <= 0) {
            notifyCallback(CODE_ARGS_INVALID, "Invalid args.", null, finish);
            return false;
        }
        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.incrementImmediate(achievementId, steps).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // The task's Boolean tells whether this call unlocked the achievement; a null
                // result counts as not unlocked. For example, at 4 of 5 steps, increment by 1 can
                // give true, and extra becomes "unlocked"; otherwise extra is empty.
                boolean unlocked = Boolean.TRUE.equals(task.getResult());
                GsLog.d(TAG, "[Achievement] increment success: %s +%s unlocked=%s", achievementId, steps, unlocked);
                notifyCallback(CODE_SUCCEED, "Incremented.", unlocked ? "unlocked" : "", finish);
            } else {
                String msg = describe(task.getException(), "increment failed");
                GsLog.d(TAG, "[Achievement] increment failed: %s err=%s", achievementId, msg);
                notifyCallback(CODE_FAIL, msg, null, finish);
            }
        });
        return true;
    }

    /**
     * Uses the same lower bound as increment, so a value of 0 is rejected here rather than sent to
     * the client.
     */
    public boolean setSteps(Activity activity, String achievementId, int steps, OnGamesServicesFinish finish) {
        if (activity == null || TextUtils.isEmpty(achievementId) || steps <= 0) {
            notifyCallback(CODE_ARGS_INVALID, "Invalid args.", null, finish);
            return false;
        }
        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.setStepsImmediate(achievementId, steps).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Same unlocked handling as increment: extra is "unlocked" or empty.
                boolean unlocked = Boolean.TRUE.equals(task.getResult());
                GsLog.d(TAG, "[Achievement] setSteps success: %s = %s unlocked=%s", achievementId, steps, unlocked);
                notifyCallback(CODE_SUCCEED, "Steps set.", unlocked ? "unlocked" : "", finish);
            } else {
                String msg = describe(task.getException(), "setSteps failed");
                GsLog.d(TAG, "[Achievement] setSteps failed: %s err=%s", achievementId, msg);
                notifyCallback(CODE_FAIL, msg, null, finish);
            }
        });
        return true;
    }

    /**
     * Same callback pattern as unlock, with "Revealed." on success.
     */
    public boolean reveal(Activity activity, String achievementId, OnGamesServicesFinish finish) {
        if (activity == null || TextUtils.isEmpty(achievementId)) {
            notifyCallback(CODE_ARGS_INVALID, "Invalid args.", null, finish);
            return false;
        }
        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.revealImmediate(achievementId).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                GsLog.d(TAG, "[Achievement] reveal success: %s", achievementId);
                notifyCallback(CODE_SUCCEED, "Revealed.", null, finish);
            } else {
                String msg = describe(task.getException(), "reveal failed");
                GsLog.d(TAG, "[Achievement] reveal failed: %s err=%s", achievementId, msg);
                notifyCallback(CODE_FAIL, msg, null, finish);
            }
        });
        return true;
    }

    public boolean showAchievementsUI(Activity activity, OnGamesServicesFinish finish) {
        if (activity == null) {
            notifyCallback(CODE_ARGS_INVALID, "Activity is null.", null, finish);
            return false;
        }
        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.getAchievementsIntent().addOnCompleteListener(task -> {
            // A successful task with a null intent is treated as a failure.
            if (task.isSuccessful() && task.getResult() != null) {
                final int RC_ACHIEVEMENTS_UI = 9001;
                try {
                    final Intent intent = task.getResult();
                    // Launched on the UI thread.
                    activity.runOnUiThread(() -> activity.startActivityForResult(intent, RC_ACHIEVEMENTS_UI));
                    GsLog.d(TAG, "[Achievement] Achievements UI opened.");
                    // Success here means the launch call returned without throwing; nothing from
                    // the opened screen is reported.
                    notifyCallback(CODE_SUCCEED, "Opened.", null, finish);
                } catch (final Exception e) {
                    GsLog.d(TAG, "[Achievement] startActivity failed: %s", e);
                    notifyCallback(CODE_FAIL, e.toString(), null, finish);
                }
            } else {
                String msg = describe(task.getException(), "getAchievementsIntent failed");
                GsLog.d(TAG, "[Achievement] getAchievementsIntent failed: %s", msg);
                notifyCallback(CODE_FAIL, msg, null, finish);
            }
        });
        return true;
    }

    /**
     * Load the player's achievements ({@code stale} flag is only logged).
     * Returns one line per achievement, each followed by a {@code \n}
     * terminator, delivered via {@link OnGamesServicesFinish}:
     * {@code "id|name|state|currentSteps|totalSteps\n"}.
     *
     * @param forceReload passed to {@code AchievementsClient.load}
     */
    public boolean loadAchievements(Activity activity, boolean forceReload, OnGamesServicesFinish finish) {
        if (activity == null) {
            notifyCallback(CODE_ARGS_INVALID, "Activity is null.", null, finish);
            return false;
        }

        AchievementsClient client = PlayGames.getAchievementsClient(activity);
        client.load(forceReload).addOnSuccessListener(annotatedData -> {
            // Declared outside the try so the finally block can release it on every path.
            AchievementBuffer buffer = null;
            try {
                buffer = annotatedData.get();
                // A null buffer is treated as zero achievements, giving "Loaded 0" and an empty
                // extra.
                int count = (buffer != null) ? buffer.getCount() : 0;
                GsLog.d(TAG, "[Achievement] loadAchievements ok, count=%s, stale=%s",
                        count, annotatedData.isStale());

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    Achievement a = buffer.get(i);
                    // Non-incremental achievements report 0 for both step fields.
                    int currentSteps = 0;
                    int totalSteps = 0;
                    if (a.getType() == Achievement.TYPE_INCREMENTAL) {
                        currentSteps = a.getCurrentSteps();
                        totalSteps = a.getTotalSteps();
                    }
                    // Newlines, carriage returns and pipes become spaces so a name cannot split a
                    // record or a field; for example "Big|Win\n" becomes "Big Win ".
                    String safeName = a.getName() == null ? ""
                            : a.getName().replace('\n', ' ').replace('\r', ' ').replace('|', ' ');
                    // One record per achievement; an incremental one at 3 of 10 steps gives
                    // "id|name|state|3|10\n", where state is the raw getState integer.
                    sb.append(a.getAchievementId()).append('|')
                            .append(safeName).append('|')
                            .append(a.getState()).append('|')
                            .append(currentSteps).append('|')
                            .append(totalSteps).append('\n');
                }
                notifyCallback(CODE_SUCCEED, String.format("Loaded %s", count), sb.toString(), finish);
            } catch (Exception e) {
                GsLog.d(TAG, "[Achievement] loadAchievements parse exception: %s", e);
                notifyCallback(CODE_FAIL, String.format("Parse achievements exception.e=%s", e), null, finish);
            } finally {
                // Releasing the buffer frees the loaded data even after a parse failure.
                if (buffer != null) {
                    buffer.release();
                }
            }
        }).addOnFailureListener(e -> {
            GsLog.d(TAG, "[Achievement] loadAchievements failed: %s", e);
            notifyCallback(CODE_FAIL, e.toString(), null, finish);
        });
        return true;
    }

    /**
     * Returns the exception's toString, or the fallback text when the task has no exception.
     */
    private String describe(Exception e, String fallback) {
        return e != null ? e.toString() : fallback;
    }

    /**
     * Does nothing when finish is null; a null msg or extra is sent as an empty string, so
     * listeners never receive null.
     */
    private void notifyCallback(int code, String msg, String extra, OnGamesServicesFinish finish) {
        if (finish == null) {
            return;
        }
        finish.onFinish(code, msg == null ? "" : msg, extra == null ? "" : extra);
    }
}
