package com.telrevio.gps.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

/** The camera button of the track screen: opens the camera for a photo on the way. */
public class CaptureMediaUtil {

	public static void takePicture(Activity activity) {
		try {
			// The photo is left to the camera app; no result is requested, so nothing comes back
			// here.
			activity.startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		} catch (ActivityNotFoundException e) {
			// A device with no camera app lands here instead of crashing.
			Toast.makeText(activity, com.telrevio.R.string.band_no_camera, Toast.LENGTH_SHORT).show();
		}
	}
}
