package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.telrevio.R;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.moldel.UserConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Sedentary reminder: its days and period, once both are chosen, are written to the band, also when it is reopened. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SedentaryActivityTest {

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
	}

	@Test
	public void periodAndDaysReachTheBand() throws Exception {
		BandStandIn.firstStart();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		SedentaryActivity activity = Robolectric.buildActivity(SedentaryActivity.class).setup().get();

		activity.findViewById(R.id.sedentary_week_repeat_setting).performClick();
		Intent toWeek = shadowOf(activity).getNextStartedActivityForResult().intent;
		WeekRepeat_activity week = Robolectric.buildActivity(WeekRepeat_activity.class, toWeek).setup().get();
		((CheckBox) week.findViewById(R.id.repeat_tue)).setChecked(true);
		week.findViewById(R.id.ok_btn).performClick();
		// The week page's result is handed back by hand, with its own code and intent.
		shadowOf(activity).receiveResult(toWeek, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());

		activity.findViewById(R.id.setting_time_start).performClick();
		// OK takes the period the dialog opens with.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn_sedentary).performClick();

		BandStandIn.waitFor(() -> !band.frames(0x16).isEmpty());
		byte[] frame = band.frames(0x16).get(0);
		// (byte) (0x80 | 32) is 0xA0, i.e. -96. The cast is needed because frame[5] is a signed
		// byte.
		assertEquals((byte) (0x80 | 32), frame[5]);
		// the period chosen in the dialog, e.g. 09:00-18:00, as start and end hour
		String[] period = UserConfig.getInstance(activity).getSedentaryTime().split("-");
		// Two characters of "09:00" give hour 9, compared with byte 6; the end hour goes in byte
		// 7.
		assertEquals(Integer.parseInt(period[0].substring(0, 2)), frame[6]);
		assertEquals(Integer.parseInt(period[1].substring(0, 2)), frame[7]);

		// reopened, its switch turned off and on again: the band gets the chosen day, not every day
		SedentaryActivity again = Robolectric.buildActivity(SedentaryActivity.class).setup().get();
		again.findViewById(R.id.settings_sedentary).performClick();
		again.findViewById(R.id.settings_sedentary).performClick();
		// (opening it writes the saved state, on, then off and on)
		BandStandIn.waitFor(() -> band.frames(0x16).size() == 4);
		assertEquals(4, band.frames(0x16).size());
		assertEquals((byte) (0x80 | 32), band.frames(0x16).get(1)[5]);
		// The frame for the switch turned off has 0 in byte 5.
		assertEquals(0, band.frames(0x16).get(2)[5]);
		assertEquals((byte) (0x80 | 32), band.frames(0x16).get(3)[5]);
	}
}
