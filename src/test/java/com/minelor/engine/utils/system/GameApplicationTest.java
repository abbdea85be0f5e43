/*
 * Checks under Robolectric that the application created for the tests is a GameApplication. It
 * also checks that the application has made itself the default handler for uncaught exceptions on
 * all threads.
 */
package com.minelor.engine.utils.system;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {
    @Test
    public void startsAsTheApplicationAndHandlesCrashes() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameApplication);
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
    }
}
