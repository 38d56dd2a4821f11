/*
 * Checks the step target end to end against BandStandIn. A user with a 5000-step target is saved,
 * the band is connected, and MainActivity gets six seconds of main-looper time for its start-up
 * traffic. The frames received so far are then cleared. Confirming the target dialog must change
 * the saved target to 10000 and make the app write a new user frame (header 0x20) that carries it.
 * tearDown switches the band off and ends background work, so nothing reaches later tests.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.moldel.UserConfig;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sport target: the step target chosen in the dialog is kept and, through the sport page, written to the band. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TargetSettingActivityTest {

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
		TestSupport.endBackgroundWork();
	}

	@Test
	public void chosenTargetReachesTheBand() throws Exception {
		BandStandIn.firstStart();
		Context app = RuntimeEnvironment.getApplication();
		UserConfig config = UserConfig.getInstance(app);
		config.setUserName("13900002202");
		config.setUserInfo("{\"height\":\"170\",\"weight\":\"60\",\"gender\":\"male\",\"birthday\":\"1990-01-01\"}");
		config.setTaget_step("5000");
		config.save(app);
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		// Cleared so that frames(0x20) below holds only frames sent after the dialog, and not the
		// user frame with 5000 that MainActivity wrote at start.
		band.received.clear();

		TargetSettingActivity target = Robolectric.buildActivity(TargetSettingActivity.class).setup().get();
		target.findViewById(R.id.steps_target).performClick();
		// The dialog is confirmed without being changed, and the assertion expects 10000 rather
		// than the saved 5000.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("10000", config.getTaget_step());
		// The write goes out through the app's write thread, so the test polls (up to about 6 s)
		// instead of checking at once.
		BandStandIn.waitFor(() -> !band.frames(0x20).isEmpty());
		// Bytes 8 and 9 carry the target low byte first: 10000 is 0x2710, so byte 8 is 0x10 and
		// byte 9 is 0x27.
		byte[] user = band.frames(0x20).get(0);
		// height, weight, gender, age, then the target, low byte first
		assertEquals(10000, (user[8] & 0xFF) | (user[9] & 0xFF) << 8);
	}
}
