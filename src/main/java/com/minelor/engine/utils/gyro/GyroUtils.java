/*
 * Exposes the device gyroscope to native code through static state. InitGyro must run first: it
 * fetches the sensor manager and default gyroscope via GameActivity.instance and creates the
 * GyroEventListener. Only after that can StartGyroCapture and StopGyroCapture register or
 * unregister the listener, and both return false while no gyroscope has been found.
 */
package com.minelor.engine.utils.gyro;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.minelor.engine.GameActivity;

import game.engine.support.callbacks.gyro.GyroEventListener;

public class GyroUtils {
    public static SensorManager sensorManager = null;
    public static Sensor gyroSensor = null;
    public static SensorEventListener listener = null;
    /**
     * Holds 20 until InitGyro replaces it; a request of 20 ms becomes 20000.
     */
    public static int samplingPeriod = 20;

    public static native void OnOSGyroEvent(float x, float y, float z);

    public static native boolean InitJNI();

    public static boolean GetGyroAvailability() {
        return sensorManager != null && gyroSensor != null;
    }

    public static boolean Init() {
        if (!InitJNI()) {
            return false;
        }
        return true;
    }

    public static boolean InitGyro(int samplingms) {
        sensorManager = (SensorManager) GameActivity.instance.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // registerListener takes its sampling period in microseconds.
        samplingPeriod = samplingms * 1000;
        // sensorManager stays set here, so GetGyroAvailability still reports false through the
        // null sensor.
        if (gyroSensor == null) {
            return false;
        }
        listener = new GyroEventListener();
        return true;
    }

    public static boolean StartGyroCapture() {
        if (!GetGyroAvailability()) {
            return false;
        }
        sensorManager.registerListener(listener, gyroSensor, samplingPeriod);
        return true;
    }

    public static boolean StopGyroCapture() {
        if (!GetGyroAvailability()) {
            return false;
        }
        // Unregistering by listener alone removes it from every sensor it was registered for.
        sensorManager.unregisterListener(listener);
        return true;
    }
}
