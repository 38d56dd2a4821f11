package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.moldel.UserConfig;
import com.telrevio.view.CheckPrefView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Device settings: a tapped switch is kept in the user's settings and written to the band. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceSettingActivityTest {

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
	}

	@Test
	public void lightSwitchIsKeptAndReachesTheBand() throws Exception {
		BandStandIn.firstStart();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		Device_setting_activity activity = Robolectric.buildActivity(Device_setting_activity.class).setup().get();
		activity.findViewById(R.id.settings_light).performClick();

		// The setting reaches the band on another thread, so the test waits for the frame.
		BandStandIn.waitFor(() -> !band.frames(0x18).isEmpty());
		// light, gesture, English units, 12-hour clock, auto sleep
		assertEquals(1, band.frames(0x18).get(0)[4]);
		// kept: read back from the stored settings
		TestSupport.resetSingletons();
		// resetSingletons dropped the cached UserConfig, so this reads the stored settings.
		assertTrue(UserConfig.getInstance(activity).isLight());
		Device_setting_activity again = Robolectric.buildActivity(Device_setting_activity.class).setup().get();
		// A new screen shows the switch from the stored settings.
		assertTrue(((CheckPrefView) again.findViewById(R.id.settings_light)).isCheck());
	}
}
