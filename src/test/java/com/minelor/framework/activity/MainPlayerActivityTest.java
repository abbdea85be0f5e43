/*
 * Launches the Unity player activity under Robolectric and checks three startup duties. It deletes
 * the il2cpp folder under the external files directory on a first run and after an upgrade. It
 * sets itself as UnityPlayer.currentActivity. It copies the push id and target from the intent's
 * JSON "extension" extra into DeviceInfo. The second launch is made to look like an upgrade by
 * storing a smaller version code in the framework's shared preferences.
 */
package com.minelor.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.minelor.framework.utils.DeviceInfo;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent push(String id, String target) {
        // The push payload travels as a JSON string in the extension extra, e.g. PushId 41 and
        // Goto 3.
        return new Intent(app, MainPlayerActivity.class).putExtra("extension", "{\"PushId\":\"" + id + "\",\"Goto\":\"" + target + "\"}");
    }

    @Test
    public void launchesClearingIl2cppOnFirstRunAndUpgradeAndTakesThePushOfTheNewestIntent() {
        File il2cpp = new File(app.getExternalFilesDir(null), "il2cpp");
        // A nested cache folder is made first, so the check after launch shows the whole il2cpp
        // tree was removed, not just an empty folder.
        assertTrue(new File(il2cpp, "cache").mkdirs());
        ActivityController<MainPlayerActivity> player = Robolectric.buildActivity(MainPlayerActivity.class, push("41", "3")).setup();
        assertFalse(il2cpp.exists());
        assertSame(player.get(), UnityPlayer.currentActivity);
        assertEquals("41", DeviceInfo.GetInstance().PushId);
        assertEquals("3", DeviceInfo.GetInstance().PushGoto);

        // A new intent replaces the push data, so the newest intent's values win.
        player.newIntent(push("42", "5"));
        assertEquals("42", DeviceInfo.GetInstance().PushId);
        assertEquals("5", DeviceInfo.GetInstance().PushGoto);
        player.pause().stop().destroy();

        // The next start is the first after an upgrade.
        SharedPreferences prefs = app.getSharedPreferences("T4FFrameworkPrefs", 0);
        // commit writes synchronously, so the next launch reads 15000. It clears il2cpp again and
        // then stores its own version code.
        prefs.edit().putInt("version_code", 15000).commit();
        assertTrue(new File(il2cpp, "cache").mkdirs());
        Robolectric.buildActivity(MainPlayerActivity.class).setup();
        assertFalse(il2cpp.exists());
        assertEquals(15101, prefs.getInt("version_code", -1));
    }
}
