/*
 * Feeds a step service fake accelerometer readings and checks the step count it reports to a bound
 * callback and stores as the daily step.
 */
package com.telrevio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.telrevio.TestSupport;
import com.telrevio.moldel.UserConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Phone step mode: the step service counts steps from accelerometer values and reports them. */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

	@Before
	public void setUp() throws Exception {
		// Singletons are reset, so the daily step starts with no earlier count.
		TestSupport.resetSingletons();
	}

	@Test
	public void accelerometerSwingsAreCountedAndReported() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the service is created, so it already exists when the service
		// starts.
		sensors.addSensor(accelerometer);
		ServiceController<StepService> controller = Robolectric.buildService(StepService.class).create();
		IStepService service = IStepService.Stub.asInterface(controller.get().onBind(new Intent()));
		final int[] reported = new int[1];
		service.registerCallback(new IStepServiceCallback.Stub() {
			@Override
			public void stepsChanged(int value, float distance, float calorie) {
				reported[0] = value;
			}
		});
		service.setSensitivity(20);
		for (int step = 0; step < 12; step++) {
			// One swing is six samples 60 ms apart: rest at 9.8, up to 14 and 13, then back to
			// rest. Twelve swings therefore take 4.32 s on the shadow clock.
			for (float z : new float[] { 9.8f, 9.8f, 14f, 13f, 9.8f, 9.8f }) {
				sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { 0, 0, z }).setTimestamp(0).build());
				ShadowSystemClock.advanceBy(Duration.ofMillis(60));
			}
		}
		// reported is read with no looper idling, so the callback has to arrive during
		// sendSensorEventToListeners.
		assertEquals(12, reported[0]);
		// The stored daily step is a string.
		assertEquals("12", UserConfig.getInstance(context).getDailyStep());
		// a small wobble is not a step
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 0, 0, 10.5f }).setTimestamp(0).build());
		assertEquals(12, reported[0]);
		controller.destroy();
	}
}
