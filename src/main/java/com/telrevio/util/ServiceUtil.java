/*
 * Stops the alarm that launches TimeService, when one is set.
 */
package com.telrevio.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telrevio.common.TimeService;

public class ServiceUtil {

	/** Cancels the alarm that starts the band's time service again and again. */
	public static void cancleAlarmManager(Context context) {
		// FLAG_NO_CREATE gives null when no matching PendingIntent exists; a match needs the same
		// request code 0 and Intent.
		PendingIntent pending = PendingIntent.getService(context, 0,
				new Intent(context, TimeService.class),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pending != null) {
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pending);
			pending.cancel();
		}
	}
}
