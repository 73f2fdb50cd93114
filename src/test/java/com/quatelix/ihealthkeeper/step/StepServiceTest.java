package com.quatelix.ihealthkeeper.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Steps counted from accelerometer samples through StepService's detector and notifiers. */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private final int[] steps = new int[1];
    private long time;

    @Before
    public void setUp() {
        StepDetector.mStartLimit = 0;
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        sensors = shadowOf(manager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    private StepService startService() {
        StepService service = Robolectric.buildService(StepService.class).create().get();
        service.registerCallback(new StepService.ICallback() {
            public void stepsChanged(int value) {
                steps[0] = value;
            }

            public void distanceChanged(float value) {
            }

            public void caloriesChanged(float value) {
            }
        });
        return service;
    }

    /** Walks n steps at two a second: the vertical acceleration swings 4 m/s² around gravity. */
    private void walk(int n, float swing) {
        int perStep = 25; // 20 ms samples, 500 ms a step
        for (int i = 0; i < n * perStep; i++) {
            float z = 9.81f + swing * (float) Math.sin(2 * Math.PI * i / perStep);
            time += 20L * 1000 * 1000;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(time)
                    .setValues(new float[] {0.3f, 0.2f, z}).build());
        }
    }

    @Test
    public void fewerThanFiveStepsInARowAndWeakSwingsCountNothing() {
        startService();
        walk(4, 4f);
        assertEquals(0, steps[0]);
        time += 5000L * 1000 * 1000; // a pause longer than a walk's gap starts again
        walk(30, 0.5f);
        assertEquals(0, steps[0]);
    }
}
