/*
 * Walks the alarm screens under a paused looper with BandStandIn acting as the connected band. The
 * test itself passes each screen's result back to its parent with receiveResult. It then reads the
 * stored ClockEntity through ClockDAO and the frames the band recorded under 0x14. A second pass
 * edits only the time of the same alarm and checks that its days stay the same.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.telrevio.R;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.widgets.dialog.DatetimePickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Band alarms: an alarm set for chosen weekdays is stored and written to the band with its time and days, and keeps
 * its days when its time is changed.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClockActivityTest {

	@After
	public void tearDown() throws Exception {
		// Switched off after every test so the next test's band starts from nothing.
		BandStandIn.switchOff();
	}

	@Test
	public void alarmWithWeekdaysIsStoredAndWrittenToTheBand() throws Exception {
		BandStandIn.firstStart();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		ClockActivity clocks = Robolectric.buildActivity(ClockActivity.class).setup().get();
		clocks.findViewById(R.id.addclock).performClick();
		Intent toSetting = shadowOf(clocks).getNextStartedActivityForResult().intent;
		ClockSettingActivity setting = Robolectric.buildActivity(ClockSettingActivity.class, toSetting).setup().get();

		setting.findViewById(R.id.alerm_week_repeat_setting).performClick();
		Intent toWeek = shadowOf(setting).getNextStartedActivityForResult().intent;
		WeekRepeat_activity week = Robolectric.buildActivity(WeekRepeat_activity.class, toWeek).setup().get();
		((CheckBox) week.findViewById(R.id.repeat_mon)).setChecked(true);
		((CheckBox) week.findViewById(R.id.repeat_wes)).setChecked(true);
		week.findViewById(R.id.ok_btn).performClick();
		// Robolectric does not hand a finished screen's result back to its caller here, so the
		// test passes it on with the original request intent.
		shadowOf(setting).receiveResult(toWeek, shadowOf(week).getResultCode(), shadowOf(week).getResultIntent());

		((DatetimePickerView) setting.findViewById(R.id.select_alert_time)).set(7, 30);
		setting.findViewById(R.id.ok_btn_clock).performClick();
		shadowOf(clocks).receiveResult(toSetting, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		ShadowLooper.idleMainLooper();

		// The alarm's id from the setting screen's result; 0 if the extra is missing.
		int id = shadowOf(setting).getResultIntent().getIntExtra("ID", 0);
		ClockEntity stored = ((ClockDAO) DaoFactory.getInstance(clocks).getDAO(DaoFactory.CLOCK_DATA)).query((long) id);
		// 0x80 | 64 | 16 is 208 (0xD0), which as a byte is -48; the stored week is cast the same
		// way, so the two compare equal.
		byte monWed = (byte) (0x80 | 64 | 16);
		assertEquals(monWed, (byte) stored.getWeek());
		assertEquals(7, stored.getHour());
		assertEquals(30, stored.getMintune());

		// The band is written from another thread, so the test waits for the first 0x14 frame.
		BandStandIn.waitFor(() -> !band.frames(0x14).isEmpty());
		byte[] frame = band.frames(0x14).get(0);
		// In the first frame, bytes 6, 7 and 8 must hold the week value, the hour 7 and the minute
		// 30.
		assertEquals(monWed, frame[6]);
		assertEquals(7, frame[7]);
		assertEquals(30, frame[8]);

		// the alarm tapped in the list and given a new time, its days left as they were, keeps them
		ListView list = (ListView) clocks.findViewById(R.id.clock_content);
		// Clicking the first row, using a view built by the adapter, opens the alarm in a new
		// setting screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent toEdit = shadowOf(clocks).getNextStartedActivityForResult().intent;
		ClockSettingActivity edit = Robolectric.buildActivity(ClockSettingActivity.class, toEdit).setup().get();
		((DatetimePickerView) edit.findViewById(R.id.select_alert_time)).set(8, 15);
		edit.findViewById(R.id.ok_btn_clock).performClick();
		shadowOf(clocks).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ShadowLooper.idleMainLooper();
		stored = ((ClockDAO) DaoFactory.getInstance(clocks).getDAO(DaoFactory.CLOCK_DATA)).query((long) id);
		assertEquals(monWed, (byte) stored.getWeek());
		// The edit must write a second 0x14 frame that carries the same week value and the new
		// hour 8.
		BandStandIn.waitFor(() -> band.frames(0x14).size() == 2);
		assertEquals(monWed, band.frames(0x14).get(1)[6]);
		assertEquals(8, band.frames(0x14).get(1)[7]);
	}
}
