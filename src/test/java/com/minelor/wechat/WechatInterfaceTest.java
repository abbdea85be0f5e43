/*
 * Tests WechatInterface's login, share, app registration and user-info steps, with the EngineRun
 * and SignInEngine.Wechat shadows recording calls in CALLS. engine and fromEngine issue calls to
 * WechatInterface, and results show up as entries such as "handleWechatResult ACTION_LOGIN code
 * data", checked with await. startGame clears WechatInterface's static wxApi, wxRegister and
 * wxHandler before starting, so each game sets WeChat up afresh. Installing a package named
 * com.tencent.mm is how WeChat is made present, and the user-info test serves its endpoint from a
 * local HttpServer.
 */
package com.minelor.wechat;

import static com.minelor.engine.EngineRun.CALLS;
import static com.minelor.engine.EngineRun.await;
import static com.minelor.engine.EngineRun.fromEngine;
import static com.minelor.engine.EngineRun.idle;
import static com.minelor.engine.EngineRun.settle;
import static com.minelor.engine.EngineRun.start;
import static com.minelor.engine.utils.sdk.SignInEngine.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.minelor.brutalage_test.wxapi.WXEntryActivity;
import com.minelor.engine.EngineRun;
import com.minelor.engine.utils.sdk.SignInEngine;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import lib.wechat.support.WechatHttpRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class, SignInEngine.Wechat.class})
public class WechatInterfaceTest {

    /** A new game process: WeChat is set up afresh with the game's screen. */
    private static void startGame() throws Exception {
        // These are static, so state from an earlier test would otherwise carry into this game.
        WechatInterface.wxApi = null;
        WechatInterface.wxRegister = false;
        WechatInterface.wxHandler = null;
        start(true);
    }

    @Test
    public void loginWithoutWeChatAnswersNotAvailable() throws Exception {
        startGame();
        // Starting the game initialises WechatInterface's native side.
        assertTrue(CALLS.contains("WechatInterface.initJNI"));
        assertFalse(fromEngine(WechatInterface::WeChatInstalled));

        engine(WechatInterface::login);
        // Without WeChat, login answers at once with code 1 and no data.
        assertTrue(await("handleWechatResult ACTION_LOGIN 1 null", 1));
        // a share is handed to WeChat; nothing answers it
        engine(() -> WechatInterface.ShareUrlToWeChat("https://example.com/game", "Come and play", "A castle awaits"));
        settle();
        // Only the login result is counted; the share adds none.
        assertEquals(1, CALLS.stream().filter(call -> call.startsWith("handleWechatResult")).count());
    }

    @Test
    public void loginThatTheUserBacksOutOfReachesTheEngineThroughTheEntryScreen() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        startGame();
        engine(WechatInterface::login);
        // idle lets the login request go out as an activity start.
        idle();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // Through the entry screen, login ends with code 2 and no data.
        assertTrue(await("handleWechatResult ACTION_LOGIN 2 null", 1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refreshBroadcastRegistersTheAppOnceWeChatIsThere() {
        // No game is started; the refresh broadcast alone creates the API object.
        WechatInterface.wxApi = null;
        WechatInterface.wxRegister = false;
        Context context = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(context.getPackageName());
        context.sendBroadcast(refresh);
        idle();
        // Without WeChat the API object is built but the app is not registered.
        assertNotNull(WechatInterface.wxApi);
        assertFalse(WechatInterface.wxRegister);

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(context.getPackageManager()).installPackage(weChat);
        // wxApi is cleared so the receiver builds it again, and with WeChat now present it
        // registers.
        WechatInterface.wxApi = null;
        context.sendBroadcast(refresh);
        idle();
        assertTrue(WechatInterface.wxRegister);
    }

    @Test
    public void userInfoReachesTheEngineWithItsNickname() throws Exception {
        startGame();
        // Port 0 takes any free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/sns/userinfo", exchange -> {
            // The nickname is written as Unicode escapes and sent as UTF-8, so the check covers
            // decoding the body.
            byte[] body = "{\"nickname\":\"\u5f20\u4e09\",\"headimgurl\":\"https://example.com/h.png\"}".getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Token and openid are set directly; they lead the result array ahead of the nickname
            // and head image URL.
            WechatInterface.accessToken = "T";
            WechatInterface.openId = "O";
            String url = "http://localhost:" + server.getAddress().getPort() + "/sns/";
            WechatHttpRequest.sendWxAPI(WechatInterface.GetWXHandler(), url + "userinfo", 4);
            assertTrue(await("handleWechatResult ACTION_LOGIN 0 [T, O, \u5f20\u4e09, https://example.com/h.png]", 1));
            // no answer from the server is a login error
            WechatHttpRequest.sendWxAPI(WechatInterface.GetWXHandler(), url + "auth", 4);
            // No context is registered for auth, so the server answers 404, which reaches the
            // engine as code 2 with no data.
            assertTrue(await("handleWechatResult ACTION_LOGIN 2 null", 1));
        } finally {
            // In finally, so the port is freed even when an await fails.
            server.stop(0);
        }
    }
}
