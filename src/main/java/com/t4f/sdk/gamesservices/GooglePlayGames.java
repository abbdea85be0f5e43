/*
 * Wraps Google Play Games sign-in for a caller that only sees result codes and strings through
 * OnGamesServicesFinish. init has to run first because it calls PlayGamesSdk.initialize, which the
 * PlayGames clients used by the other methods rely on. checkAuthenticated, loadCurrentPlayer and
 * requestServerSideAccess each start a Play Games task and report from its completion listener, so
 * their results arrive after they return. Messages carry the task's exception text from
 * describeException, and payloads such as the player JSON or the server auth token travel in
 * extraMessage.
 */
package com.t4f.sdk.gamesservices;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

/**
 * Native logic for Google Play Games authentication.
 */
public class GooglePlayGames {

    /**
     * Same values as in GooglePlayCloudSave. In the three activity-based methods a null activity
     * is reported with 2001, not 2005.
     */
    private static final int CODE_ARGS_INVALID = 2005;
    private static final int CODE_SUCCEED = 2000;
    private static final int CODE_FAIL = 2001;

    private static final String TAG = "tgsLog:GamesServices";

    /**
     * Only a null context is rejected; otherwise success is reported synchronously, right after
     * initialization.
     */
    public void init(Context context, OnGamesServicesFinish callback) {
        if (context == null) {
            GsLog.d(TAG, "[SignIn] Fail init google play games while context invalid.");
            notifyNativeCallback(CODE_ARGS_INVALID, "Android context invalid.", null, callback);
            return;
        }
        GsLog.d(TAG, "[SignIn] Initial google play games.");
        PlayGamesSdk.initialize(context);
        notifyNativeCallback(CODE_SUCCEED, "Init succeed", null, callback);
    }

    /*
    * Check the local game account.
    * */
    public boolean checkAuthenticated(Activity activity, OnGamesServicesFinish callback) {
        if (activity == null) {
            GsLog.d(TAG, "[SignIn] Fail check google play games authenticated while activity is null.");
            notifyNativeCallback(CODE_FAIL, "Arg activity is null.", null, callback);
            return false;
        }

        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(activity);
        // Both the client and its task are null-checked. When the task is missing, the failure is
        // still reported but true is returned.
        Task<AuthenticationResult> task = (gamesSignInClient != null) ? gamesSignInClient.isAuthenticated() : null;
        if (task == null) {
            GsLog.d(TAG, "[SignIn] Fail check google play games authenticated while client task is null.%s",
                    gamesSignInClient);
            notifyNativeCallback(CODE_FAIL, "Games sign in client task is null.", null, callback);
            return true;
        }
        return task.addOnCompleteListener(finishTask -> {
            try {
                // getResult throws when the task failed, so a failed check ends in the catch with
                // 2001. After a successful task describeException finds no exception and the
                // message is empty.
                AuthenticationResult result = (finishTask != null) ? finishTask.getResult() : null;
                // A completed check whose isAuthenticated is false counts as failure, so 2000
                // means a signed-in player.
                boolean authed = (result != null && result.isAuthenticated());
                GsLog.d(TAG, "[SignIn] checkAuthenticated result authed=%s %s", authed,
                        describeException(finishTask));
                notifyNativeCallback(authed ? CODE_SUCCEED : CODE_FAIL,
                        describeException(finishTask), null, callback);
            } catch (Exception e) {
                GsLog.d(TAG, "[SignIn] checkAuthenticated exception: %s", e);
                notifyNativeCallback(CODE_FAIL, String.format("Check authenticated exception.e=%s", e), null, callback);
            }
        }) != null;
    }

    public boolean loadCurrentPlayer(Activity activity, OnGamesServicesFinish callback) {
        if (activity == null) {
            GsLog.d(TAG, "[SignIn] Fail load google play games current player while activity is null.");
            notifyNativeCallback(CODE_FAIL, "Arg activity is null.", null, callback);
            return false;
        }

        PlayersClient playersClient = PlayGames.getPlayersClient(activity);
        Task<Player> task = (playersClient != null) ? playersClient.getCurrentPlayer() : null;
        if (task == null) {
            GsLog.d(TAG, "[SignIn] Fail load google play games current player while player client task is null.");
            notifyNativeCallback(CODE_FAIL, "Players client task is null.", null, callback);
            return true;
        }
        return task.addOnCompleteListener(finishTask -> {
            try {
                Player player = (finishTask != null) ? finishTask.getResult() : null;
                // The payload is a JSON object with the keys id and name. If put throws a
                // JSONException, or getResult throws for a failed task, the catch reports 2001.
                String playerJson = (player != null)
                        ? new JSONObject()
                        .put("id", player.getPlayerId())
                        .put("name", player.getDisplayName())
                        .toString()
                        : null;
                GsLog.d(TAG, "[SignIn] loadCurrentPlayer result player=%s %s",
                        player != null, describeException(finishTask));
                notifyNativeCallback(player != null ? CODE_SUCCEED : CODE_FAIL,
                        describeException(finishTask), playerJson, callback);
            } catch (Exception e) {
                GsLog.d(TAG, "[SignIn] Exception load google play games current player.e=%s", e);
                notifyNativeCallback(CODE_FAIL, String.format("Exception load current player.e=%s", e), null, callback);
            }
        }) != null;
    }

    public void requestServerSideAccess(Activity activity, String serverClientId, boolean forceRefresh,
                                        OnGamesServicesFinish callback) {
        // The client id is checked before the activity, so a call with both missing reports 2005
        // rather than 2001.
        if (TextUtils.isEmpty(serverClientId)) {
            notifyNativeCallback(CODE_ARGS_INVALID, "Client id invalid.", null, callback);
            return;
        }
        if (activity == null) {
            notifyNativeCallback(CODE_FAIL, "Arg activity is null.", null, callback);
            return;
        }
        GsLog.d(TAG, "[SignIn] Requesting google play games server side access. force=%s", forceRefresh);
        // forceRefresh is passed straight to the service. The method returns nothing, so the
        // caller learns every result only through the callback.
        PlayGames.getGamesSignInClient(activity)
                .requestServerSideAccess(serverClientId, forceRefresh)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        String serverAuthToken = task.getResult();
                        // A successful task with an empty token is still reported as a failure, so
                        // a 2000 result always carries a non-empty token in extraMessage.
                        if (TextUtils.isEmpty(serverAuthToken)) {
                            GsLog.d(TAG, "[SignIn] Google play games server side access succeeded but token is empty.");
                            notifyNativeCallback(CODE_FAIL, "Empty server auth token.", null, callback);
                            return;
                        }
                        GsLog.d(TAG, "[SignIn] Succeed request google play games server side access.");
                        notifyNativeCallback(CODE_SUCCEED, "Succeed.", serverAuthToken, callback);
                    } else {
                        Exception exception = task.getException();
                        GsLog.d(TAG, "[SignIn] Fail request google play games server side access. exception=%s",
                                exception);
                        // The message is "Fail." followed by the exception text, or just "Fail."
                        // when the task has no exception.
                        notifyNativeCallback(CODE_FAIL,
                                String.format("Fail.%s", (exception != null) ? exception.toString() : ""),
                                null, callback);
                    }
                });
    }

    /**
     * Returns an empty string for a null task or one without an exception, so the result can be
     * used directly as a message.
     */
    private String describeException(Task<?> task) {
        if (task == null) {
            return "";
        }
        Exception exception = task.getException();
        return (exception != null) ? exception.toString() : "";
    }

    /**
     * Same contract as the cloud-save helper: a null callback is skipped and null strings become
     * empty.
     */
    private void notifyNativeCallback(int code, String message, String extraMessage, OnGamesServicesFinish callback) {
        if (callback != null) {
            callback.onFinish(code,
                    (message == null) ? "" : message,
                    (extraMessage == null) ? "" : extraMessage);
        }
    }
}
