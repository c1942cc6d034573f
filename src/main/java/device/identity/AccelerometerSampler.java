/*
 * A process-wide singleton that keeps the latest ten accelerometer readings. collectSample
 * registers this listener for accelerometer updates, and the listener unregisters itself as soon
 * as an event arrives and its reading is stored. serializeSamples turns the readings into a JSON
 * array of arrays, with each number written as a string.
 */
package device.identity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONArray;

import java.util.LinkedList;

/**
 * 加速度传感器采样: 每次 collectSample 取一个读数, 保留最近 10 个
 */
class AccelerometerSampler implements SensorEventListener {
    private static AccelerometerSampler instance;
    private final SensorManager sensorManager;
    private final LinkedList<float[]> samples = new LinkedList<float[]>();

    private AccelerometerSampler(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    static synchronized AccelerometerSampler getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, not the caller's, so the singleton never holds an
            // activity.
            instance = new AccelerometerSampler(context.getApplicationContext());
        }
        return instance;
    }

    void collectSample() {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    synchronized Object serializeSamples() {
        JSONArray out = new JSONArray();
        for (float[] sample : samples) {
            JSONArray item = new JSONArray();
            for (float v : sample) {
                item.put(String.valueOf(v));
            }
            out.put(item);
        }
        return out.toString();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (this) {
            // The values are cloned because the sensor framework may reuse the event's array.
            samples.add(event.values.clone());
            // Dropping the oldest keeps ten readings, so the eleventh evicts the first.
            if (samples.size() > 10) {
                samples.removeFirst();
            }
        }
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
