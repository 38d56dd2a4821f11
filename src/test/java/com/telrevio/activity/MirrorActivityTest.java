package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.telrevio.R;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.view.PreviewView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * The selfie page: the band's shutter press takes a picture, which is stored, also after a pause or a picture that
 * could not be stored; leaving turns selfie mode off.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MirrorActivityTest {

	@Before
	public void setUp() throws Exception {
		BandStandIn.firstStart();
		// Both a back and a front camera are registered, so the page finds a camera to open either
		// way.
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
	}

	@After
	public void tearDown() throws Exception {
		// The camera list is static; cleared so the next test registers its own.
		ShadowCamera.clearCameraInfo();
		BandStandIn.switchOff();
	}

	@Test
	public void bandShutterTakesAStoredPicture() throws Exception {
		final BandStandIn band = BandStandIn.switchOn();
		band.connect();
		MirrorActivity activity = Robolectric.buildActivity(MirrorActivity.class).setup().get();
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.layout);
		PreviewView preview = (PreviewView) layout.getChildAt(0);
		// the system makes the preview's surface
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		activity.findViewById(R.id.button_right).performClick();

		final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zeroner");
		band.press(1);
		// The picture is saved off the main thread; poll until the file is there.
		BandStandIn.waitFor(() -> dir.list() != null && dir.list().length == 1);
		assertEquals(1, dir.list().length);

		activity.findViewById(R.id.button_back_menu).performClick();
		BandStandIn.waitFor(() -> band.frames(0x40).size() == 1);
		// Leaving the page sends exactly one 0x40 frame, with these five bytes.
		assertArrayEquals(new byte[] { 0x21, (byte) 0xFF, 0x40, 1, 0 }, band.frames(0x40).get(0));
	}

	@Test
	@Config(shadows = LaterCamera.class)
	public void shutterStillTakesPicturesAfterAPauseAndAFailedSave() throws Exception {
		// taken is static and outlives a test; reset before counting.
		LaterCamera.taken = 0;
		final BandStandIn band = BandStandIn.switchOn();
		band.connect();
		ActivityController<MirrorActivity> page = Robolectric.buildActivity(MirrorActivity.class).setup();
		PreviewView preview = (PreviewView) ((ViewGroup) page.get().findViewById(R.id.layout)).getChildAt(0);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		// a window over the page pauses it; its surface stays
		page.pause().resume();

		// the pictures folder can't be made (its name is taken by a link to nowhere): the first picture is lost, the
		// next one is stored
		final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zeroner");
		File taken = File.createTempFile("taken", null);
		taken.deleteOnExit();
		// taken is a plain file, so taken/x can never exist. The folder's name is held by a link
		// that can't be followed or made into a folder.
		Files.createSymbolicLink(dir.toPath(), new File(taken, "x").toPath());
		band.press(1);
		// Nothing gets stored on this press, so the wait is on the camera's count, not on the
		// folder.
		BandStandIn.waitFor(() -> LaterCamera.taken == 1);
		assertEquals(1, LaterCamera.taken);
		// Only the link is removed, so the next save can make the folder.
		Files.delete(dir.toPath());
		band.press(1);
		BandStandIn.waitFor(() -> dir.list() != null && dir.list().length == 1);
		// Two pictures taken but one stored: the first was lost, not kept for later.
		assertEquals(2, LaterCamera.taken);
		assertEquals(1, dir.list().length);
	}

	/** A camera that hands over its picture later on the main thread, as a device's camera does. */
	@Implements(Camera.class)
	public static class LaterCamera extends ShadowCamera {
		static int taken;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			new Handler(Looper.getMainLooper()).post(() -> {
				// taken is counted only after the shadow's takePicture has run, so waiting on it
				// means the picture callbacks have been called.
				super.takePicture(shutter, raw, jpeg);
				taken++;
			});
		}
	}
}
