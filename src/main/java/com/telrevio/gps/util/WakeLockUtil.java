package com.telrevio.gps.util;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the CPU awake while a track is recorded with the screen off. */
public class WakeLockUtil {
	private PowerManager.WakeLock wakeLock;

	public WakeLockUtil(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the screen and keyboard may turn off.
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "telrevio:track");
		// Not reference counted, so one release frees the lock however often acquire ran.
		wakeLock.setReferenceCounted(false);
	}

	public void acquireWakeLock() {
		// Repeated acquire or release calls change nothing.
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
