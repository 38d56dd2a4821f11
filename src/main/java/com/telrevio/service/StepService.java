package com.telrevio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;

/**
 * Phone step counter (step mode "phone"): counts steps from the accelerometer, keeps today's
 * steps, distance (km) and calories in UserConfig, stores each 5-minute slot as a LocalSport row
 * of device "G" and reports every step to the registered IStepServiceCallback.
 */
public class StepService extends Service implements SensorEventListener {
	/** A step must be at least this far apart from the last one (at most 4 steps a second). */
	private static final long MIN_STEP_INTERVAL = 250;

	/**
	 * RemoteCallbackList drops callbacks whose process has died and can be broadcast through while
	 * others register.
	 */
	private final RemoteCallbackList<IStepServiceCallback> callbacks = new RemoteCallbackList<IStepServiceCallback>();
	private SensorManager sensorManager;
	private LocalSportDAO localSportDAO;
	/**
	 * 2.0 is the value that sensitivity 20 gives.
	 */
	private float threshold = 2.0f;
	/**
	 * Starting at standard gravity keeps a phone lying still from counting steps on its first
	 * readings.
	 */
	private float gravity = SensorManager.GRAVITY_EARTH;
	private boolean above;
	/**
	 * Negative so the very first step passes the interval check even right after boot.
	 */
	private long lastStepTime = -MIN_STEP_INTERVAL;

	private int steps;
	private int day;
	private int slotSteps;
	private DateUtil slot;

	private final IStepService.Stub binder = new IStepService.Stub() {
		@Override
		public void registerCallback(IStepServiceCallback callback) throws RemoteException {
			if (callback != null) {
				callbacks.register(callback);
			}
		}

		@Override
		public void setSensitivity(int sensitivity) throws RemoteException {
			// Sensitivity 20 needs a swing of 2 m/s² above the mean to count a step; higher
			// values need more.
			if (sensitivity > 0) {
				// Sensitivity 30 gives 3.0; zero or a negative value leaves the threshold as it
				// is.
				threshold = sensitivity / 10f;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		localSportDAO = (LocalSportDAO) DaoFactory.getInstance(getApplicationContext()).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		UserConfig config = UserConfig.getInstance(this);
		day = new DateUtil().getDay();
		// The count of today goes on after a restart of the service.
		if (config.getPhoneStepTime() == day && config.getDailyStep() != null) {
			try {
				// DailyStep is a string; one that does not parse restarts the count at 0.
				steps = Integer.parseInt(config.getDailyStep());
			} catch (NumberFormatException e) {
				steps = 0;
			}
		}
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer no listener is registered and the count stays at the restored
		// value.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY: the system restarts the service after killing it, and onCreate picks up
		// today's count again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Unregistered first, so no step arrives after the last slot is stored.
		sensorManager.unregisterListener(this);
		// The open slot is stored before the callbacks are killed, so the steps of an unfinished
		// slot are kept.
		storeSlot();
		callbacks.kill();
		super.onDestroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float magnitude = (float) Math.sqrt(x * x + y * y + z * z);
		// A slow average follows gravity; a step is the rise of the magnitude above it.
		gravity = gravity * 0.9f + magnitude * 0.1f;
		// A step counts on rising above threshold; the next can only count after the value falls
		// below half of it, so one swing counts once.
		if (!above && magnitude - gravity > threshold) {
			above = true;
			long now = SystemClock.elapsedRealtime();
			// Peaks less than 250 ms apart still set above, but only the first of them counts.
			if (now - lastStepTime >= MIN_STEP_INTERVAL) {
				lastStepTime = now;
				onStep();
			}
		} else if (above && magnitude - gravity < threshold / 2) {
			above = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private void onStep() {
		DateUtil now = new DateUtil();
		// A step in another 5-minute slot (minute 7 gives 1, minute 12 gives 2) first stores the
		// old slot.
		if (slot != null && (slot.getDay() != now.getDay() || slot.getHour() != now.getHour()
				|| slot.getMinute() / 5 != now.getMinute() / 5)) {
			storeSlot();
		}
		// The count is reset only after the old slot was stored, so that slot keeps its own date.
		if (now.getDay() != day) {
			day = now.getDay();
			steps = 0;
		}
		// slot holds the time of the slot's first step; storeSlot rounds its minute down.
		if (slot == null) {
			slot = now;
		}
		steps++;
		slotSteps++;
		float distance = distanceKm(steps);
		float calorie = calorie(distance);
		UserConfig config = UserConfig.getInstance(this);
		config.setDailyStep(String.valueOf(steps));
		// One decimal, e.g. 2.345 km is stored as "2.3"; String.format uses the default locale, so
		// the decimal mark may be a comma.
		config.setDailydistance(String.format("%.1f", distance));
		config.setDailycalory(String.format("%.1f", calorie));
		config.setPhoneStepTime(day);
		// Saved on every step, so a restart resumes today's count.
		config.save(this);
		// beginBroadcast must be paired with finishBroadcast; a RemoteException from one screen
		// does not stop the others.
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				callbacks.getBroadcastItem(i).stepsChanged(steps, distance, calorie);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}

	/** Stores the steps of the 5-minute slot that has ended as a phone ("G") record. */
	private void storeSlot() {
		// A slot without steps is not stored, so empty slots leave no row.
		if (slot == null || slotSteps == 0) {
			return;
		}
		LocalSport sport = new LocalSport();
		sport.setYear(slot.getYear());
		sport.setMonth(slot.getMonth());
		sport.setDay(slot.getDay());
		sport.setHour(slot.getHour());
		// Minute 17 is stored as 15, the slot's start.
		sport.setMinute(slot.getMinute() - slot.getMinute() % 5);
		sport.setFlag(0);
		sport.setSteps(slotSteps);
		// Distance and calories come from this slot's steps only, not from the day's total.
		sport.setDistance(distanceKm(slotSteps));
		sport.setCalorie(calorie(distanceKm(slotSteps)));
		sport.setTimestamp(System.currentTimeMillis());
		sport.setEmail(UserConfig.getInstance(this).getUserName());
		sport.setDevice("G");
		localSportDAO.insert(sport);
		slot = null;
		slotSteps = 0;
	}

	/** A stride of 0.415 times the height (170 cm without a profile). */
	private float distanceKm(int stepCount) {
		// 1000 steps at 170 cm give 1000 * 0.415 * 170 / 100000 = 0.7055 km.
		return stepCount * 0.415f * profileValue(true, 170) / 100f / 1000f;
	}

	/** Walking burns about 1.036 kcal per kg and km (60 kg without a profile). */
	private float calorie(float distanceKm) {
		// 0.7055 km at 60 kg gives 1.036 * 60 * 0.7055 ≈ 43.9 kcal.
		return 1.036f * profileValue(false, 60) * distanceKm;
	}

	private float profileValue(boolean height, float fallback) {
		try {
			// The profile is read and parsed on every call. No profile, a missing value or one
			// that is not a number all give the fallback.
			PersonInfo info = new Gson().fromJson(UserConfig.getInstance(this).getUserInfo(), PersonInfo.class);
			return Float.parseFloat(height ? info.getHeight() : info.getWeight());
		} catch (Exception e) {
			return fallback;
		}
	}
}
