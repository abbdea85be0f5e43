/*
 * Drives the gyroscope bridge under Robolectric. A gyroscope sensor is registered with the
 * shadowed SensorManager, readings are pushed to whatever listeners are registered, and CALLS
 * shows which readings were passed on to the engine. The second test adds no gyroscope, so every
 * step reports failure.
 */
package com.minelor.engine.utils.gyro;

import static com.minelor.engine.EngineRun.CALLS;
import static com.minelor.engine.EngineRun.fromEngine;
import static com.minelor.engine.EngineRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.minelor.engine.EngineRun;
import com.minelor.engine.utils.sdk.SignInEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class, SignInEngine.Gyro.class})
public class GyroUtilsTest {

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    // Delivers one x, y, z reading to every listener currently registered with the sensor manager,
    // so a listener that was removed gets nothing.
    private static void sample(Sensor gyro, float x, float y, float z) {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyro, new float[]{x, y, z}).build());
    }

    @Test
    public void capturedSamplesReachTheEngineUntilStopped() throws Exception {
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Added before any GyroUtils call, so the sensor is present when InitGyro looks for a
        // gyroscope.
        shadowOf(sensors()).addSensor(gyro);
        start(true);
        assertTrue(CALLS.contains("GyroUtils.InitJNI"));

        // The three calls are chained with &&, so a false from one skips the rest and fails the
        // assertion.
        assertTrue(fromEngine(() -> GyroUtils.InitGyro(20) && GyroUtils.GetGyroAvailability() && GyroUtils.StartGyroCapture()));
        // 20 ms, as the microseconds that StartGyroCapture hands to registerListener.
        assertEquals(20000, GyroUtils.samplingPeriod);
        sample(gyro, 0.5f, -1.0f, 2.0f);
        assertTrue(fromEngine(GyroUtils::StopGyroCapture));
        // Sent after stopping, so it must not reach the engine; the count of one OnOSGyroEvent
        // below shows that it did not.
        sample(gyro, 3.0f, 3.0f, 3.0f);
        assertEquals(1, CALLS.stream().filter(call -> call.startsWith("OnOSGyroEvent")).count());
        assertTrue(CALLS.contains("OnOSGyroEvent 0.5 -1.0 2.0"));
    }

    @Test
    public void withoutAGyroscopeNothingStarts() throws Exception {
        start(true);
        // With no gyroscope added, initialisation fails, and starting or stopping capture also
        // returns false.
        assertFalse(fromEngine(() -> GyroUtils.InitGyro(20)));
        assertFalse(fromEngine(GyroUtils::StartGyroCapture));
        assertFalse(fromEngine(GyroUtils::StopGyroCapture));
    }
}
