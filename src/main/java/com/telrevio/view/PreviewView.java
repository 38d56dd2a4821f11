package com.telrevio.view;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Live camera picture for the mirror (selfie) page. Starts with the front camera where there is
 * one; the camera is opened when the surface appears and released when it goes away.
 */
public class PreviewView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "PreviewView";

	private Camera camera;
	private int cameraId;
	private boolean surfaceReady;

	public PreviewView(Context context) {
		super(context);
		// Looked up once. Camera 0 is used when no camera faces front.
		cameraId = findFrontCamera();
		getHolder().addCallback(this);
	}

	private static int findFrontCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return i;
			}
		}
		return 0;
	}

	/** Opens the camera onto the surface, once the surface is there (again after releaseCamera). */
	public void openCamera() {
		// Does nothing while a camera is open, before the surface exists, or on a device without a
		// camera.
		if (camera != null || !surfaceReady || Camera.getNumberOfCameras() == 0) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
			// The preview is turned 90 degrees for every camera.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed", e);
		} catch (RuntimeException e) {
			Log.e(TAG, "camera " + cameraId + " can not be opened", e);
			// Set back to null so a later openCamera() can try again.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			try {
				// The preview is stopped and started again so it follows the changed surface.
				camera.stopPreview();
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				Log.e(TAG, "preview failed", e);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// The camera is released whenever the surface goes. surfaceCreated opens it again.
		releaseCamera();
	}

	/** Goes on to the next camera (front / back). */
	public void switchCamera() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		releaseCamera();
		// Steps through all cameras: with two, the id goes 0, 1, 0.
		cameraId = (cameraId + 1) % count;
		// Without a surface, the new id is only kept and used by the next openCamera().
		if (surfaceReady) {
			openCamera();
		}
	}

	public void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Starts the preview again after a picture (taking one stops it). */
	public void resetCamera() {
		if (camera != null) {
			camera.startPreview();
		}
	}

	public void takePicture(PictureCallback callback) {
		if (camera != null) {
			// Only the JPEG callback is given. The preview stays stopped until resetCamera().
			camera.takePicture(null, null, callback);
		}
	}

	public void autoFocus(AutoFocusCallback callback) {
		if (camera != null) {
			try {
				camera.autoFocus(callback);
			} catch (RuntimeException e) {
				// Fixed-focus cameras (most front ones) refuse; the picture is sharp anyway.
				callback.onAutoFocus(true, camera);
			}
		}
	}
}
