/*
 * initSensor looks up the gyroscope, registerListener and unRegisterListener start and stop
 * delivery, and onSensorChanged appends each reading to a bounded list. unRegisterListener(true)
 * copies that list, clears it and sends it. The list is shared between the sensor callback and the
 * caller, so every access holds its lock. Without initSensor, or on a device with no gyroscope,
 * nothing is registered and no event is sent.
 */
package org.cocos2dx.javascript.box.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.javascript.box.boxtracker.MultiProcessBoxTracker;

// Gyroscope readings while the game is in front, reported as u_on_sensor when it leaves
public class SensorBdEventUtil implements SensorEventListener {
    // the newest readings kept for a report
    private static final int MAX_SAMPLES = 50;
    private static final SensorBdEventUtil instance = new SensorBdEventUtil();

    private SensorManager sensorManager;
    private Sensor gyroscope;
    /**
     * Bounded to MAX_SAMPLES by dropping the oldest reading, so the 51st reading removes the
     * first.
     */
    private final List<String> samples = new ArrayList<String>();

    public static SensorBdEventUtil instance() {
        return instance;
    }

    public void initSensor(Activity activity) {
        // The application context is used so that the singleton does not hold on to the activity.
        sensorManager = (SensorManager) activity.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
    }

    public void registerListener() {
        if (sensorManager != null && gyroscope != null) {
            // SENSOR_DELAY_NORMAL is the slowest of the standard delivery rates.
            sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    // stops listening; with report, sends the readings taken since the last report
    public void unRegisterListener(boolean report) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        List<String> taken;
        synchronized (samples) {
            // Unregistering happens before this check, so report false stops listening but keeps
            // the readings for a later report.
            if (!report || samples.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, so the event is sent outside it and a reading
            // that arrives meanwhile starts the next batch.
            taken = new ArrayList<String>(samples);
            samples.clear();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("gyroscope", taken.toString());
        map.put("count", String.valueOf(taken.size()));
        MultiProcessBoxTracker.onEvent("u_on_sensor", map);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Locale.US keeps the decimal separator a dot; a reading looks like
        // 0.0123;-0.5000;1.2000;123456789, with the event timestamp in nanoseconds.
        String sample = String.format(Locale.US, "%.4f;%.4f;%.4f;%d",
                event.values[0], event.values[1], event.values[2], event.timestamp);
        synchronized (samples) {
            // Dropping index 0 keeps only the newest 50 readings.
            if (samples.size() == MAX_SAMPLES) {
                samples.remove(0);
            }
            samples.add(sample);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
