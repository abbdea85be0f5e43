package game.engine.support.callbacks.gyro;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.minelor.engine.utils.gyro.GyroUtils;

/**
 * The gyroscope listener GyroUtils registers: each sample's rotation rates (x, y, z) go straight
 * to the engine.
 */
public class GyroEventListener implements SensorEventListener {
    @Override
    public void onSensorChanged(SensorEvent event) {
        GyroUtils.OnOSGyroEvent(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
