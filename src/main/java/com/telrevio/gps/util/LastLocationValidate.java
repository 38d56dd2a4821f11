/*
 * A stateless check run for each new fix, given the fix kept so far, which may be null.
 */
package com.telrevio.gps.util;

import android.location.Location;

/** Decides whether a new fix is better than the one kept so far (newer, more accurate). */
public class LastLocationValidate {
	private static final long TWO_MINUTES = 2 * 60 * 1000;

	public boolean isBetterLocation(Location location, Location currentBestLocation) {
		if (currentBestLocation == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		if (timeDelta > TWO_MINUTES) {
			return true;
		}
		if (timeDelta < -TWO_MINUTES) {
			return false;
		}
		boolean isNewer = timeDelta > 0;
		// Accuracy is a radius, so a negative delta means the new fix is tighter; the float
		// difference is truncated toward zero.
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		boolean sameProvider = location.getProvider() == null ? currentBestLocation.getProvider() == null
				: location.getProvider().equals(currentBestLocation.getProvider());
		if (accuracyDelta < 0) {
			return true;
		}
		if (isNewer && accuracyDelta == 0) {
			return true;
		}
		// Example: a fix 30 s newer, 150 m less accurate and from the same provider is accepted;
		// at 250 m less accurate it is not.
		return isNewer && accuracyDelta <= 200 && sameProvider;
	}
}
