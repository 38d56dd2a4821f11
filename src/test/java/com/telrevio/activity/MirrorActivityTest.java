package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.telrevio.R;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.view.PreviewView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;

/** The selfie page: the band's shutter press takes a picture, which is stored; leaving turns selfie mode off. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MirrorActivityTest {

	@Before
	public void setUp() throws Exception {
		BandStandIn.firstStart();
		for (int facing : new int[] { Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT }) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
	}

	@After
	public void tearDown() throws Exception {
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
		BandStandIn.waitFor(() -> dir.list() != null && dir.list().length == 1);
		assertEquals(1, dir.list().length);

		activity.findViewById(R.id.button_back_menu).performClick();
		BandStandIn.waitFor(() -> band.frames(0x40).size() == 1);
		assertArrayEquals(new byte[] { 0x21, (byte) 0xFF, 0x40, 1, 0 }, band.frames(0x40).get(0));
	}
}
