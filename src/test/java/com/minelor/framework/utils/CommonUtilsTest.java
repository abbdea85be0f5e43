/*
 * Checks that CommonUtils.GetSavedUDID reads back the UDID file under the files directory once
 * DeviceInfo has been initialised with the activity. The trailing NUL the engine writes is
 * dropped, so "5f2a9c\0" on disk reads as "5f2a9c".
 */
package com.minelor.framework.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Test
    public void getSavedUdidReadsTheFileTheEngineWrote() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The engine writes the UDID as a C string under the home path it is given.
        File file = new File(activity.getFilesDir(), "minelor/be/.bauidcfg");
        file.getParentFile().mkdirs();
        // Parent folders are created first, then the raw bytes are written, terminator included.
        Files.write(file.toPath(), "5f2a9c\0".getBytes(StandardCharsets.UTF_8));

        DeviceInfo.GetInstance().Init(activity);
        assertEquals("5f2a9c", CommonUtils.GetSavedUDID());
    }
}
