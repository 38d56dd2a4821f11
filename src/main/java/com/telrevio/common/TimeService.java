package com.telrevio.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telrevio.moldel.UserConfig;

/**
 * The band's timer: each start asks the sport page to check the band (sync when connected, scan
 * again when not) through ACTION_WRISTBAND_REPEAT_CONNECT and sets an alarm that starts this
 * service again. ServiceUtil.cancleAlarmManager cancels that alarm when the phone counts steps.
 */
public class TimeService extends Service {
	/** Time between two checks of the band. */
	private static final long PERIOD = 10 * 60 * 1000L;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the phone counts steps there is no band to check. Nothing is sent and no new alarm
		// is set, so the cycle ends.
		if (!UserConfig.getInstance(this).isGsensor()) {
			sendBroadcast(new Intent("com.telrevio.ACTION_WRISTBAND_REPEAT_CONNECT"));
			// The same request code and intent are used each time, so one PendingIntent is reused
			// and set() replaces the pending alarm instead of adding one.
			PendingIntent pending = PendingIntent.getService(this, 0, new Intent(this, TimeService.class),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + PERIOD, pending);
		}
		// The work is done in this call. The alarm, not the system, starts the service again,
		// hence START_NOT_STICKY.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
