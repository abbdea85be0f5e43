/*
 * Exercises the Facebook bridge with its engine natives shadowed by SignInEngine.Facebook. Every
 * result callback becomes a "handleFacebookResult <action> <error> <result>" record in
 * EngineRun.CALLS. Tests call the bridge from an engine thread through engine(). They then either
 * await a given record, or settle and read all Facebook records in the order they came. Each
 * call's expected error code is pinned exactly. One test changes the static request settings
 * directly and restores them itself.
 */
package com.minelor.facebook;

import static com.minelor.engine.EngineRun.CALLS;
import static com.minelor.engine.EngineRun.await;
import static com.minelor.engine.EngineRun.settle;
import static com.minelor.engine.EngineRun.start;
import static com.minelor.engine.utils.sdk.SignInEngine.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.minelor.engine.EngineRun;
import com.minelor.engine.utils.sdk.SignInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class, SignInEngine.Facebook.class})
public class FacebookInterfaceTest {

    // Builds share parameters with SHOW_PREVIEW as given ("TRUE" or "FALSE") and a fixed LINK; the
    // two preview values lead to different answers.
    private static Bundle share(String showPreview) {
        Bundle params = new Bundle();
        params.putString("SHOW_PREVIEW", showPreview);
        params.putString("LINK", "https://example.com/game");
        return params;
    }

    private static ArrayList<String> facebookCalls() {
        ArrayList<String> calls = new ArrayList<>();
        // Iterates over a copy of CALLS, so records added meanwhile from another thread cannot
        // disturb the loop; the copy keeps the original order.
        for (String call : new ArrayList<>(CALLS)) {
            if (call.startsWith("handleFacebookResult")) {
                calls.add(call);
            }
        }
        return calls;
    }

    @Test
    public void loginsWithoutFacebookAnswerOtherError() throws Exception {
        start(true);
        assertTrue(CALLS.contains("FacebookInterface.initJNI"));

        // Login, switch user, both permission grants and the friends lookup all answer error 4.
        // The grants carry the permission name as result; the others carry null.
        engine(FacebookInterface::login);
        assertTrue(await("handleFacebookResult FACEBOOK_LOGIN 4 null", 1));
        engine(FacebookInterface::switchuser);
        assertTrue(await("handleFacebookResult FACEBOOK_SWITCHUSER 4 null", 1));
        // read and publish scopes both go through a login
        engine(() -> FacebookInterface.grantPermission("email"));
        assertTrue(await("handleFacebookResult FACEBOOK_GRANT_PERMISSION 4 email", 1));
        engine(() -> FacebookInterface.grantPermission("publish_actions"));
        assertTrue(await("handleFacebookResult FACEBOOK_GRANT_PERMISSION 4 publish_actions", 1));
        engine(FacebookInterface::getFriendsInGame);
        assertTrue(await("handleFacebookResult FACEBOOK_GET_FRIENDS_IN_GAME 4 null", 1));
    }

    @Test
    public void signedOutCallsAnswerOnTheCallingThread() throws Exception {
        start(true);
        // All ten calls run in one engine task. The getters answer synchronously: no token, zero
        // expiry, an empty user id and no permission.
        engine(() -> {
            FacebookInterface.logout();
            assertFalse(FacebookInterface.checkLogin());
            assertNull(FacebookInterface.getAccessToken());
            assertEquals(0, FacebookInterface.getTokenExpiration());
            assertEquals("", FacebookInterface.getUserId());
            assertFalse(FacebookInterface.checkPermission("email"));
            FacebookInterface.getUserInfo();
            FacebookInterface.getInvitableFriends();
            FacebookInterface.sendGameRequest("1", "send", "o", "m", "t");
            FacebookInterface.inviteFriends(null, "https://example.com/i.png");
            FacebookInterface.share("links", share("FALSE"));
        });
        // settle runs before the records are read, so answers posted from the engine task are
        // already in CALLS.
        settle();
        // logout and a signed-out game request report nothing
        assertEquals("[handleFacebookResult FACEBOOK_GET_USER_INFO 2 null,"
                + " handleFacebookResult FACEBOOK_GET_INVITABLE_FRIENDS 2 null,"
                + " handleFacebookResult FACEBOOK_INVITE_FRIENDS 3 null,"
                + " handleFacebookResult FACEBOOK_SHARE 5 null]", facebookCalls().toString());
    }

    @Test
    public void dialogsWithoutFacebookAnswerOtherError() throws Exception {
        start(true);
        engine(() -> FacebookInterface.inviteFriends("https://example.com/app", "https://example.com/i.png"));
        assertTrue(await("handleFacebookResult FACEBOOK_INVITE_FRIENDS 4 null", 1));
        engine(() -> FacebookInterface.share("links", share("TRUE")));
        assertTrue(await("handleFacebookResult FACEBOOK_SHARE 4 null", 1));
        // ShareUrlFB is called straight from the test thread, not through engine(). It adds a
        // second FACEBOOK_SHARE 4 record, which is why await now waits for a count of two.
        FacebookInterface.ShareUrlFB("https://example.com/game", "title", "text");
        assertTrue(await("handleFacebookResult FACEBOOK_SHARE 4 null", 2));
        // A photo share with a preview answers 3 where a link share with a preview answered 4.
        engine(() -> FacebookInterface.share("photos", share("TRUE")));
        assertTrue(await("handleFacebookResult FACEBOOK_SHARE 3 null", 1));
    }

    @Test
    public void requestSettingsOnlyGrow() {
        // mFields and mPermission are static and outlive the test, so the field string is saved
        // here and both are put back at the end.
        String fields = FacebookInterface.mFields;
        FacebookInterface.SetRequestUserInfoFields("email,name,id");
        // Of the three fields asked for, only email is appended after the existing ones.
        assertEquals(fields + ",email", FacebookInterface.mFields);
        FacebookInterface.setLogInReadPermissions("email,user_friends");
        // The list reads public_profile, email, user_friends in that order; afterwards only
        // user_friends is removed again.
        assertEquals("[public_profile, email, user_friends]", FacebookInterface.mPermission.toString());
        FacebookInterface.mFields = fields;
        FacebookInterface.mPermission.remove("user_friends");
    }

    @Test
    public void appEventsAreKeptByTheLogger() throws Exception {
        start(true);
        Bundle params = new Bundle();
        params.putString("level", "3");
        engine(() -> {
            // The false/0/null event is kept as its bare name. The 2.5 with the flag set and the 1
            // with a Bundle both carry their value, printed as a double, and the last one also
            // carries the Bundle.
            FacebookAppEventLogger.logEvnet("tutorial", false, 0, null);
            FacebookAppEventLogger.logEvnet("gems", true, 2.5, null);
            FacebookAppEventLogger.logEvnet("level_up", false, 1, params);
        });
        assertEquals("[tutorial, gems 2.5, level_up 1.0 Bundle[{level=3}]]",
                FacebookAppEventLogger.getLogger().events.toString());
    }
}
