/*
 * Drives the Facebook login wrapper under Robolectric and records every listener callback as one
 * string, so each test can check which results arrived and in what order. The first test starts a
 * login from a plain host activity. It then builds the screen that login started from the intent
 * it sent and runs the main looper. It expects the screen to finish after reporting a failed
 * login. The second test calls refresh, user info and logout with no signed-in user and expects
 * the first two to fail and logout to succeed.
 */
package com.t4f.sdk.facebooklogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginActivityTest {

    /** The Unity side's listener: keeps each result as "<callback> <ok> <text> <payload>". */
    static class Results implements FacebookLoginListener {
        final List<String> seen = new ArrayList<>();

        public void onInitResult(boolean ok, String text, String payload) { seen.add("init " + ok + " " + text + " " + payload); }
        public void onLoginResult(boolean ok, String text, String payload) { seen.add("login " + ok + " " + text + " " + payload); }
        public void onLogoutResult(boolean ok, String text, String payload) { seen.add("logout " + ok + " " + text + " " + payload); }
        public void onGetUserInfoResult(boolean ok, String text, String payload) { seen.add("userinfo " + ok + " " + text + " " + payload); }
        public void onRefreshTokenResult(boolean ok, String text, String payload) { seen.add("refresh " + ok + " " + text + " " + payload); }
    }

    @Test
    public void loginScreenOpensAndFinishesWithTheFailure() {
        Results results = new Results();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookSDK.initialize(game, results);
        FacebookSDK.login(game, new String[]{"public_profile", "email"});

        // The shadow returns the intent that the login call passed to startActivity, so the test
        // can check that it targets FacebookLoginActivity.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), started.getComponent().getClassName());
        // Building the screen from that same intent gives it whatever extras login put there.
        FacebookLoginActivity screen = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup().get();
        // Runs the tasks posted to the main looper, so results delivered that way are recorded
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertEquals(2, results.seen.size());
        assertEquals("init true init success ", results.seen.get(0));
        // Only the start of this entry is fixed. Passing the entry as the assertion message shows
        // its full text when the check fails.
        assertTrue(results.seen.get(1), results.seen.get(1).startsWith("login false login fail error: Log in attempt failed"));
    }

    @Test
    public void tokenCallsWithoutASignedInUserFail() {
        Results results = new Results();
        // A null activity is passed here, and these token calls are still expected to report
        // through the listener.
        FacebookSDK.initialize(null, results);
        FacebookSDK.refreshToken();
        FacebookSDK.getUserInfo();
        shadowOf(Looper.getMainLooper()).idle();
        FacebookSDK.logout();
        // List.toString puts ", " between the entries inside brackets, and every expected entry
        // here ends with a space, which is why each join shows " ,".
        assertEquals("[init true init success , refresh false refresh fail errMsg: No current access token to refresh ,"
                + " userinfo false get user info fail , logout true logout success ]", results.seen.toString());
    }
}
