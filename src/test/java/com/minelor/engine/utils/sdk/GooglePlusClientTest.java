/*
 * Drives the Google sign-in and game-services bridge under Robolectric. The SignInEngine shadows
 * replace the engine's natives and record each call they get into EngineRun.CALLS. Each test first
 * starts a game through startGame, which clears both bridge singletons. It then calls the bridge
 * from an engine thread through engine(), and lets the UI thread run with settle or idle. The
 * assertions read the dialogs Robolectric kept, the activities started and the
 * handleGooglePlayResult records.
 */
package com.minelor.engine.utils.sdk;

import static com.minelor.engine.EngineRun.CALLS;
import static com.minelor.engine.EngineRun.await;
import static com.minelor.engine.EngineRun.idle;
import static com.minelor.engine.EngineRun.settle;
import static com.minelor.engine.EngineRun.start;
import static com.minelor.engine.utils.sdk.SignInEngine.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.minelor.engine.EngineRun;
import com.minelor.project.CustomGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class, SignInEngine.Google.class, SignInEngine.Games.class})
public class GooglePlusClientTest {

    /** A new game process: the client starts over. */
    private static CustomGameActivity startGame() throws Exception {
        // Both singletons are cleared before start, so the started activity gets new ones rather
        // than a client an earlier test left behind.
        GooglePlusClient.instance = null;
        GoogleGameSupport.instance = null;
        return start(true).get();
    }

    private static long googleResults() {
        // Counts every recorded handleGooglePlayResult, whatever action or error it carries; zero
        // means no result reached the engine.
        return CALLS.stream().filter(call -> call.startsWith("handleGooglePlayResult")).count();
    }

    @Test
    public void loginWithoutPlayServicesShowsTheErrorOnlyWhenAsked() throws Exception {
        CustomGameActivity activity = startGame();
        assertTrue(CALLS.contains("GooglePlusClient.initJNI"));
        assertTrue(CALLS.contains("GoogleGameSupport.initJNI"));

        // With argument 0 the missing-services error stays silent: no dialog, no login and an
        // empty token.
        engine(() -> GooglePlusClient.SigninGooglePlusJNI(0));
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(GooglePlusClient.GetIsLoginedJNI());
        assertEquals("", GooglePlusClient.GetUserToken());

        // With argument 1 the same error is shown, as an AlertDialog whose message names the
        // missing services.
        engine(() -> GooglePlusClient.SigninGooglePlusJNI(1));
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("Google Play services, which are missing"));

        // a sign-in screen that comes back OK reconnects; the failure, without a resolution, is
        // shown in this mode, and cancelling it stops further resolving
        activity.onActivityResult(9001, Activity.RESULT_OK, null);
        settle();
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failure != dialog && failure.isShowing());
        failure.cancel();
        idle();
        // shouldResolve is read from the live instance. Its false value, with no result records,
        // shows what cancelling the failure dialog left behind.
        assertFalse(GooglePlusClient.getInstance().shouldResolve);
        assertEquals(0, googleResults());
    }

    @Test
    public void cancelledSignInScreenAnswersCancelled() throws Exception {
        CustomGameActivity activity = startGame();
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        // The record ends right after the space before the arg, so the arg sent back was an empty
        // string; a null arg would have printed null.
        assertTrue(await("handleGooglePlayResult GOOGLEPLUS_LOGIN 1 ", 1));
        // Signing out after the cancelled screen leaves the client reporting not logged in.
        engine(GooglePlusClient::SignoutGooglePlusJNI);
        assertFalse(GooglePlusClient.GetIsLoginedJNI());
    }

    @Test
    public void achievementsAndLeaderboardsNeedASignedInPlayer() throws Exception {
        CustomGameActivity activity = startGame();
        // None of these runs with a signed-in player, and one score, "lots", is not even numeric.
        engine(() -> {
            GoogleGameSupport.unlockAchievementsJNI("first_castle");
            GoogleGameSupport.displayAchievementsJNI();
            GoogleGameSupport.updateLeaderboardsDataJNI("power", "1200");
            GoogleGameSupport.updateLeaderboardsDataJNI("power", "lots");
            GoogleGameSupport.displayLeaderboardJNI("power");
        });
        settle();
        // No screen was started and no result reached the engine, so none of the five calls
        // produced a visible effect.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, googleResults());
    }
}
