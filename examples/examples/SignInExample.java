/*
 * Adds a gyroscope sensor, starts the game with EngineRun and one shadow per sign-in SDK, then
 * calls the Facebook, Google, WeChat, AiHelp, remote-config and gyroscope bridges as the engine
 * does. Each call goes through engine(), which runs it with EngineRun.fromEngine and settles
 * pending work. engine() then prints the call's return value and each entry added to
 * EngineRun.CALLS since the previous call. Between calls the test inspects dialogs, started
 * activities and static fields of the shadowed SDKs. It also feeds results back: a cancelled
 * result for request code 9001, an installed WeChat package, and one gyroscope sample.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.minelor.brutalage_test.wxapi.WXEntryActivity;
import com.minelor.engine.EngineRun;
import com.minelor.engine.utils.firebase.FireBaseUtils;
import com.minelor.engine.utils.gyro.GyroUtils;
import com.minelor.engine.utils.sdk.AiHelp;
import com.minelor.engine.utils.sdk.GoogleGameSupport;
import com.minelor.engine.utils.sdk.GooglePlusClient;
import com.minelor.engine.utils.sdk.SignInEngine;
import com.minelor.facebook.FacebookAppEventLogger;
import com.minelor.facebook.FacebookInterface;
import com.minelor.project.CustomGameActivity;
import com.minelor.wechat.WechatInterface;
import com.t4f.sdk.facebooklogin.FacebookLoginActivity;
import com.t4f.sdk.facebooklogin.FacebookLoginListener;
import com.t4f.sdk.facebooklogin.FacebookSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import support.chat.ai.sdk.AiSdk;

/**
 * Starts the game on a device with a gyroscope but without Facebook, Google Play services or
 * WeChat (WeChat is installed for a last login), then calls the sign-in and social bridges as the engine does and prints what reaches
 * the engine after each call.
 * Run: mvn -q -Pexample test -Dtest=SignInExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class, SignInEngine.Facebook.class, SignInEngine.Google.class,
        SignInEngine.Games.class, SignInEngine.Wechat.class, SignInEngine.Firebase.class, SignInEngine.Gyro.class, SignInEngine.Ai.class})
public class SignInExample {
    // Index of the first CALLS entry not yet printed; engine() moves it to the end after each
    // print, which works only while CALLS only grows.
    private int seen;

    // Prints only the engine calls made by this step. If CALLS held 3 entries and the call added
    // 2, it prints entries 3 and 4 and sets seen to 5.
    private void engine(String what, Callable<Object> call) throws Exception {
        Object answer = EngineRun.fromEngine(call);
        EngineRun.settle();
        System.out.println("> " + what + (answer == null ? "" : " -> " + answer));
        // Copies CALLS first, so that appends made while printing cannot invalidate the subList
        // view with a ConcurrentModificationException.
        List<String> calls = new ArrayList<>(EngineRun.CALLS);
        for (String reached : calls.subList(seen, calls.size())) {
            System.out.println("    engine: " + reached);
        }
        seen = calls.size();
    }

    // Turns a void bridge call into a Callable that returns null, so engine() prints no "->"
    // result for it.
    private static Object run(Runnable call) {
        call.run();
        return null;
    }

    @Test
    public void signIn() throws Exception {
        SensorManager sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Added before the game starts, so any gyroscope lookup made during start already finds
        // the sensor.
        shadowOf(sensors).addSensor(gyro);
        CustomGameActivity game = EngineRun.start(true).get();
        EngineRun.settle();
        // A no-op call that prints the engine calls made while the game started.
        engine("game started", () -> null);

        System.out.println("== Facebook");
        engine("login", () -> run(FacebookInterface::login));
        engine("switchuser", () -> run(FacebookInterface::switchuser));
        engine("getAccessToken / getUserId", () -> FacebookInterface.getAccessToken() + " / '" + FacebookInterface.getUserId() + "'");
        engine("logout", () -> run(FacebookInterface::logout));
        engine("getUserInfo", () -> run(FacebookInterface::getUserInfo));
        engine("grantPermission user_friends", () -> run(() -> FacebookInterface.grantPermission("user_friends")));
        engine("getFriendsInGame", () -> run(FacebookInterface::getFriendsInGame));
        engine("inviteFriends", () -> run(() -> FacebookInterface.inviteFriends("https://example.com/app", "https://example.com/i.png")));
        Bundle share = new Bundle();
        share.putString("SHOW_PREVIEW", "TRUE");
        share.putString("LINK", "https://example.com/game");
        engine("share links with preview", () -> run(() -> FacebookInterface.share("links", share)));
        engine("app events", () -> run(() -> {
            FacebookAppEventLogger.logEvnet("tutorial_done", false, 0, null);
            FacebookAppEventLogger.logEvnet("gems_spent", true, 120, null);
        }));
        System.out.println("    kept by the app events logger: " + FacebookAppEventLogger.getLogger().events);

        System.out.println("== Facebook login screen (Unity-side SDK)");
        FacebookSDK.initialize(game, new FacebookLoginListener() {
            public void onInitResult(boolean ok, String text, String payload) { System.out.println("    listener: init " + ok + " " + text); }
            public void onLoginResult(boolean ok, String text, String payload) { System.out.println("    listener: login " + ok + " " + text); }
            public void onLogoutResult(boolean ok, String text, String payload) { System.out.println("    listener: logout " + ok + " " + text); }
            public void onGetUserInfoResult(boolean ok, String text, String payload) { System.out.println("    listener: user info " + ok + " " + text); }
            public void onRefreshTokenResult(boolean ok, String text, String payload) { System.out.println("    listener: refresh " + ok + " " + text); }
        });
        FacebookSDK.login(game, new String[]{"public_profile"});
        // Robolectric only records the started activity; the test builds the login screen from
        // that intent, so its result reaches the listener above.
        Intent started = shadowOf(game).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup().get();
        EngineRun.settle();
        System.out.println("    " + started.getComponent().getShortClassName() + " finished: " + screen.isFinishing());

        System.out.println("== Google");
        engine("SigninGooglePlusJNI(0)", () -> run(() -> GooglePlusClient.SigninGooglePlusJNI(0)));
        engine("SigninGooglePlusJNI(1) (pop a message)", () -> run(() -> GooglePlusClient.SigninGooglePlusJNI(1)));
        // The cast expects the latest dialog to be the AlertDialog that SigninGooglePlusJNI(1)
        // showed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("    dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        dialog.dismiss();
        // Delivers a cancelled result for request code 9001 straight to the activity, as the
        // system would after the sign-in screen is dismissed.
        game.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        engine("sign-in screen cancelled (9001)", () -> GooglePlusClient.GetIsLoginedJNI());
        engine("unlock achievement, submit score, show both", () -> run(() -> {
            GoogleGameSupport.unlockAchievementsJNI("first_castle");
            GoogleGameSupport.updateLeaderboardsDataJNI("power", "1200");
            GoogleGameSupport.displayAchievementsJNI();
            GoogleGameSupport.displayLeaderboardJNI("power");
        }));
        // getNextStartedActivity removes and returns only the oldest recorded intent, or null if
        // none, so this shows the first screen these calls started.
        System.out.println("    screens started: " + shadowOf(game).getNextStartedActivity());

        System.out.println("== WeChat");
        engine("WeChatInstalled", WechatInterface::WeChatInstalled);
        engine("login", () -> run(WechatInterface::login));
        engine("ShareUrlToWeChat", () -> run(() -> WechatInterface.ShareUrlToWeChat("https://example.com/game", "Come and play", "A castle awaits")));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes the package manager report WeChat as
        // installed for the next login.
        shadowOf(game.getPackageManager()).installPackage(weChat);
        // Clears the recorded intents, so the next one read comes from this login.
        shadowOf(game).clearNextStartedActivities();
        engine("login, WeChat installed (the user backs out)", () -> run(WechatInterface::login));
        Intent answer = shadowOf(game).getNextStartedActivity();
        System.out.println("    WeChat answers into: " + answer.getComponent().getClassName());
        // Runs the entry screen with WeChat's answer intent, and the next step prints what it sent
        // to the engine.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        engine("entry screen ran; finishing: " + entry.isFinishing(), () -> null);

        System.out.println("== AiHelp");
        engine("LoginAi", () -> run(() -> AiHelp.LoginAi("42", "Knight", "token42")));
        System.out.println("    support user: " + AiSdk.userId + " " + AiSdk.userName + " " + AiSdk.userToken);
        engine("showConversationAi", () -> run(() -> AiHelp.showConversationAi(true, "{\"Username\":\"Knight\",\"UserID\":\"42\",\"elva-tags\":[\"vip\"]}")));
        System.out.println("    support screen: " + AiSdk.lastScreen + " " + AiSdk.lastSettings);

        System.out.println("== Remote config and gyroscope");
        engine("GetUserSpendType", () -> run(FireBaseUtils::GetUserSpendType));
        // && short-circuits, so StartGyroCapture runs only if InitGyro returns true.
        engine("InitGyro(20) + StartGyroCapture", () -> GyroUtils.InitGyro(20) && GyroUtils.StartGyroCapture());
        // Sends one sample with x, y and z rates of 0.25, -0.5 and 1.5 to the listeners registered
        // on the gyroscope.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{0.25f, -0.5f, 1.5f}).build());
        engine("StopGyroCapture (after one sample)", GyroUtils::StopGyroCapture);
    }
}
