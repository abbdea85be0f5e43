/*
 * Checks both branches of CommonUtils.expansionStartDownload(). When the main expansion file is
 * present under the name the downloader's Helpers derive from the version code, its path and then
 * the completed state reach the engine. When the file is removed, the download service is started
 * and bound, and the state the client is told is passed on to the engine.
 */
package com.minelor.engine.utils.apk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.minelor.engine.EngineRun;
import com.minelor.engine.PushEngine;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushEngine.class)
public class ExpansionUtilsTest {
    @Test
    public void presentFilesReachTheEngineElseTheDownloaderIsAskedAndItsStateReachesTheEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        EngineRun.start(true);
        // The name comes from the downloader library's own helpers (main file, current version
        // code), so it matches the path the code under test builds.
        File obb = new File(Helpers.generateSaveFileName(app, Helpers.getExpansionAPKFileName(app, true, DeviceInfo.getVersionCode())));
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            // Gives the file this length without writing any content.
            file.setLength(27702222L);
        }
        PushEngine.CALLS.clear();
        CommonUtils.expansionStartDownload();
        // The synchronized wrapper's equals compares elements, so both the order and the count of
        // calls are checked.
        assertEquals(Arrays.asList("file " + obb.getPath(), "state " + IDownloaderClient.STATE_COMPLETED), PushEngine.CALLS);

        obb.delete();
        PushEngine.CALLS.clear();
        ComponentName service = new ComponentName(app, ExpansionDownloadService.class);
        // Binding to this component returns the binder of a real service built here, so the
        // client's connection completes within the test.
        shadowOf(app).setComponentNameAndServiceForBindService(service, Robolectric.setupService(ExpansionDownloadService.class).onBind(null));
        CommonUtils.expansionStartDownload();
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
        // The client connects to the download service while the game stays on the screen.
        try {
            // Idling runs the connection and state callbacks that were posted to the main looper.
            EngineRun.idle();
            assertEquals(Collections.singletonList("state " + IDownloaderClient.STATE_FAILED_UNLICENSED), PushEngine.CALLS);
        } finally {
            // The download client lives as long as the process; the next test's game is a new process.
            ReflectionHelpers.setStaticField(ExpansionUtils.class, "mInstance", null);
        }
    }
}
