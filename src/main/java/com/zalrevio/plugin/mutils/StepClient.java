/*
 * A process-wide singleton that registers itself with the step detector sensor and adds one per
 * event to a counter read through getStepCount. startStep resets the count and registers once,
 * tracked by started; stopStep unregisters, clears started and removes the notification. The
 * methods are synchronized because sensor callbacks and callers may run on different threads.
 */
package com.zalrevio.plugin.mutils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.zalrevio.core.utils.NotificationController;

/**
 * Counts the steps the step detector reports between start and stop, with a notification that
 * tells the user steps are being counted.
 */
public class StepClient implements SensorEventListener {

    /**
     * One fixed notification id, so the one shown on start is the one cancelled on stop.
     */
    private static final int NOTIFY_ID = 10600;
    private static final StepClient instance = new StepClient();

    private int stepCount;
    private boolean started;

    public static StepClient getInstance() {
        return instance;
    }

    /** Starts counting from 0. */
    public synchronized void startStep(Context context, String notificationTitle, String notificationText) {
        SensorManager sensorManager = sensorManager(context);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        // The count is reset on every start, even while already counting.
        stepCount = 0;
        // started prevents registering the listener twice; it stays false when there is no step
        // detector or registration fails, and then no notification is shown.
        if (sensor != null && !started) {
            started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (started && !TextUtils.isEmpty(notificationTitle)) {
            NotificationController.send(context, null, NOTIFY_ID, notificationTitle, notificationTitle, notificationText);
        }
    }

    public synchronized int getStepCount() {
        return stepCount;
    }

    public synchronized void stopStep(Context context) {
        // The same singleton listener that startStep registered is removed.
        sensorManager(context).unregisterListener(this);
        started = false;
        NotificationController.cancel(context, NOTIFY_ID);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            // Each step detector event stands for one step, so the count is a number of events.
            stepCount++;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static SensorManager sensorManager(Context context) {
        return (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }
}
