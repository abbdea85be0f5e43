/*
 * Each test starts the game through EngineRun and calls CommonUtils, DeviceInfo and NativeHelper
 * the way the engine does, mostly through fromEngine on a separate thread. That way, work those
 * calls post to the main looper finishes while the test thread pumps it. Callbacks into the engine
 * are read from EngineRun.CALLS, either directly or with await, which keeps idling until the
 * expected line has arrived. The Notifications shadow records notification scheduling instead of
 * running it.
 */
package com.minelor.engine.utils.common;

import static com.minelor.engine.EngineRun.CALLS;
import static com.minelor.engine.EngineRun.await;
import static com.minelor.engine.EngineRun.fromEngine;
import static com.minelor.engine.EngineRun.idle;
import static com.minelor.engine.EngineRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import app.engine.core.utils.common.WebviewCreateRunnable;
import com.game.engine.PermissionHandler;
import com.game.engine.platform.jni.NativeHelper;
import com.minelor.engine.EngineRun;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.system.GPUInfo;
import com.minelor.project.CustomGameActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** CommonUtils' and DeviceInfo's calls as the engine makes them, on the running game. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class})
public class CommonUtilsTest {

    @Test
    public void deviceFacts() throws Exception {
        CustomGameActivity activity = start(true).get();
        String files = activity.getFilesDir().getAbsolutePath();

        // The renderer must be set before the JSON is built, which reports it under the key
        // GPUNam.
        GPUInfo.SetRenderer("Adreno (TM) 640");
        JSONObject info = new JSONObject(CommonUtils.getDeviceInfoNew());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("Adreno (TM) 640", info.getString("GPUNam"));
        assertEquals(files + "/doc", DeviceInfo.getDocPath());
        assertTrue(new File(DeviceInfo.getCachePath()).isDirectory());
        // The engine keeps its UDID file under the paths it is given at start.
        assertTrue(CALLS.contains("setUDIDPath " + files + " " + DeviceInfo.getExternalPath()));
        // The UDID is expected to be exactly 32 characters.
        assertEquals(32, CommonUtils.getUDID().length());
        assertEquals(1510, CommonUtils.getAppVersionNumber());
        assertEquals("taptap", CommonUtils.getChannel());
        // Byte counts above what an int holds reach the engine capped.
        DeviceInfo.mDeviceInfo.availMem = 3L << 30;
        DeviceInfo.mDeviceInfo.totalMem = 4L << 30;
        assertEquals(Integer.MAX_VALUE, CommonUtils.getAndroidDeviceAvailMem());
        assertEquals(Integer.MAX_VALUE, CommonUtils.getAndroidDeviceMem());
    }

    @Test
    public void webViewCreateMoveHideDestroyAndLinkClick() throws Exception {
        final CustomGameActivity activity = start(true).get();

        // The checks below show the argument order: 300 ends up as the width and 20 as the top
        // margin.
        fromEngine(() -> CommonUtils.createWebview("https://example.com/news", 300, 200, 10, 20));
        WebView web = WebviewCreateRunnable.webView;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) web.getLayoutParams();
        // The web view is attached to the game's own layout, not added as a separate window.
        assertEquals(activity.getGameLayout(), web.getParent());
        assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
        assertEquals(300, lp.width);
        assertEquals(20, lp.topMargin);

        // Calling the client's shouldOverrideUrlLoading directly stands in for a tapped link, and
        // the URL must reach the engine's handler.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/event/7");
        assertTrue(await("callLuaHandleWebViewURL https://example.com/event/7", 1));

        // Each call returns to the engine only once the screen shows its change.
        assertEquals(50, (int) fromEngine(() -> { CommonUtils.moveWebview(50, 60); return ((RelativeLayout.LayoutParams) web.getLayoutParams()).leftMargin; }));
        assertEquals(View.GONE, (int) fromEngine(() -> { CommonUtils.hideWebview(true); return web.getVisibility(); }));
        assertEquals(View.VISIBLE, (int) fromEngine(() -> { CommonUtils.hideWebview(false); return web.getVisibility(); }));
        // Destroying the web view detaches it from its parent and clears the static reference.
        assertNull(fromEngine(() -> { CommonUtils.destroyWebview(); return web.getParent(); }));
        assertNull(WebviewCreateRunnable.webView);
    }

    @Test
    public void alertViewAnswersWithTheButtonPressed() throws Exception {
        start(true);

        // The negative button answers 1 and the positive button answers 0. The second argument
        // here is 2, and 1 in the later call.
        fromEngine(() -> { CommonUtils.showAlertView("Leave the guild?", 2); return null; });
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave the guild?", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(await("callLuaOnAlertViewCanceled 1", 1));

        fromEngine(() -> { CommonUtils.showAlertView("Saved", 1); return null; });
        alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(await("callLuaOnAlertViewCanceled 0", 1));
    }

    @Test
    public void openUrlAndSendMail() throws Exception {
        CustomGameActivity activity = start(true).get();
        ShadowActivity shadow = shadowOf(activity);

        fromEngine(() -> { CommonUtils.openURL("www.example.com/forum"); return null; });
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/forum", view.getDataString());

        // sendMail returns true, and the started intent carries the send intent in EXTRA_INTENT,
        // the way a chooser does.
        assertTrue(fromEngine(() -> CommonUtils.sendMail("help@example.com", "Bug", "It crashed")));
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void keepScreenOn() throws Exception {
        CustomGameActivity activity = start(true).get();
        int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // true sets FLAG_KEEP_SCREEN_ON and false clears it. requestKeepScreenOn(true) sets the
        // same flag.
        fromEngine(() -> { CommonUtils.disableIdleTimer(true); return null; });
        assertTrue((activity.getWindow().getAttributes().flags & flag) != 0);
        fromEngine(() -> { CommonUtils.disableIdleTimer(false); return null; });
        assertEquals(0, activity.getWindow().getAttributes().flags & flag);
        fromEngine(() -> { CommonUtils.requestKeepScreenOn(true); return null; });
        assertTrue((activity.getWindow().getAttributes().flags & flag) != 0);
    }

    @Test
    public void setLanguageKeepsThePlayersChoice() throws Exception {
        CustomGameActivity activity = start(true).get();

        // The language starts as "en". setLocale trims and lowercases " FR" to "fr" and also saves
        // it in the preferences under the user-set key.
        assertEquals("en", NativeHelper.getLanguage());
        fromEngine(() -> { CommonUtils.setLocale(" FR"); return null; });
        assertEquals("fr", NativeHelper.getLanguage());
        assertEquals("fr", activity.getSharedPreferences(activity.getString(com.minelor.brutalage_test.R.string.PreferenceName), 0)
                .getString(NativeHelper.KEY_USER_SET_LANGUAGE, null));
    }

    @Test
    public void permissionRequestAndItsResult() throws Exception {
        CustomGameActivity activity = start(true).get();

        // The phone-state permission is not granted when the game starts.
        assertFalse(fromEngine(CommonUtils::checkPermission));
        fromEngine(() -> { CommonUtils.permissionRequest(); return null; });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionHandler.REQUEST_CODE, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // The result is delivered straight to the activity. A denial must reach the engine as
        // false.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(await("onPermissionRequest false", 1));
        // checkSelfPermission reads the shadow application's grants, not the results array, so the
        // grant comes before the second result and the final check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(await("onPermissionRequest true", 1));
        assertTrue(fromEngine(CommonUtils::checkPermission));
    }

    @Test
    public void imageDownloadToAFile() throws Exception {
        CustomGameActivity activity = start(true).get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4×4 black PNG, encoded in the JVM, is served by the JDK's HttpServer on a free port
        // (port 0).
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/avatar.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Returns true once the download has been accepted. The engine later hears the URL
            // with true, and the image is saved under AUTOUP_SUB_PATH/data2 as the given name plus
            // .png.
            assertTrue(CommonUtils.downBitMap(base + "/avatar.png", "a1b2"));
            assertTrue(await("onDownBitMapEnd " + base + "/avatar.png true", 1));
            File saved = new File(activity.getFilesDir(), DeviceInfo.AUTOUP_SUB_PATH + "/data2/a1b2.png");
            assertTrue(saved.length() > 0);

            // No context serves this path, so the server answers 404 and the engine must hear
            // false.
            CommonUtils.downBitMap(base + "/missing.png", "c3d4");
            assertTrue(await("onDownBitMapEnd " + base + "/missing.png false", 1));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
