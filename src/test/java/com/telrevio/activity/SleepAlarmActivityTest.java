package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.Constants;
import com.telrevio.widgets.dialog.DatetimePickerView;

import java.util.Arrays;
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

/**
 * An old-protocol band: bound through its own characteristics, then the sleep alarm's times reach its alarms, with the
 * saved days.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SleepAlarmActivityTest {

	@After
	public void tearDown() throws Exception {
		// This also puts ZeronerApplication.newAPI back to true, which this test's old-protocol
		// bind sets to false.
		BandStandIn.switchOff();
	}

	@Test
	public void bindThenSleepAndWakeUpTimesReachTheBand() throws Exception {
		BandStandIn.firstStart();
		BandStandIn band = BandStandIn.switchOn();
		// Set before the band connects, so that it offers the old per-function characteristics.
		band.old = true;
		// the sport page, seen before the menu leads here, has marked that no band is bound yet
		UserConfig.getInstance(RuntimeEnvironment.getApplication()).setConnectOk("");
		DeviceManagerActivity manager = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		manager.findViewById(R.id.progress_bar_loading).performClick();
		// The scan the click started must be running before advertise(), which answers only scans
		// already under way.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		band.advertise();
		ListView list = (ListView) manager.findViewById(R.id.dervice_manager_list);
		// Item 0 is the advertised band; its row view is built from the adapter so the click
		// carries a real row.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
		// False shows the app took the band for an old-protocol one.
		assertFalse(ZeronerApplication.newAPI);
		// the band's light went on, then off again, and the app went on to its main screen
		assertArrayEquals(new byte[] { 0 }, band.written.get(Constants.BAND_CHARACTERISTIC_PAIR));
		assertEquals(MainActivity.class.getName(), shadowOf(manager).getNextStartedActivity().getComponent().getClassName());

		Sleep_alarm_setting_activity alarm = Robolectric.buildActivity(Sleep_alarm_setting_activity.class).setup().get();
		pick(alarm, R.id.sleep_time_setting, 23, 0);
		pick(alarm, R.id.wakeup_time_setting, 7, 30);
		// the wake-up and sleep alarms on every day (week byte, minute, hour, kind), behind the bind's reads
		byte[] both = { (byte) 0xFF, 30, 7, 1, (byte) 0xFF, 0, 23, 2 };
		// Only the first 8 bytes, the wake-up and sleep alarms, are compared; the six alarms after
		// them are left out.
		TestSupport.waitFor(() -> band.written.containsKey(Constants.BAND_CHARACTERISTIC_ALARM) && Arrays.equals(both,
				Arrays.copyOf(band.written.get(Constants.BAND_CHARACTERISTIC_ALARM), 8)));

		// Monday and Friday, the days that the week screen's answer saved earlier, are kept when the screen is
		// opened again and the wake-up time changed
		UserConfig config = UserConfig.getInstance(alarm);
		// 0x80 lies above the seven day bits and only keeps the byte non-zero; 0x40 is Monday and
		// 0x04 Friday, as BandStandIn.days reads them, so 0xC4.
		config.setWeek(0x80 | 64 | 4);
		config.save(alarm);
		Sleep_alarm_setting_activity again = Robolectric.buildActivity(Sleep_alarm_setting_activity.class).setup().get();
		pick(again, R.id.wakeup_time_setting, 6, 45);
		// Only the wake-up time changes; the sleep alarm keeps 23:00, and both now carry the saved
		// 0xC4 instead of 0xFF.
		byte[] monFri = { (byte) 0xC4, 45, 6, 1, (byte) 0xC4, 0, 23, 2 };
		TestSupport.waitFor(() -> Arrays.equals(monFri, Arrays.copyOf(band.written.get(Constants.BAND_CHARACTERISTIC_ALARM), 8)));
	}

	/**
	 * Opens the time picker behind a setting, sets the time and confirms it with the dialog's OK
	 * button.
	 */
	private static void pick(Sleep_alarm_setting_activity alarm, int item, int hour, int minute) {
		alarm.findViewById(item).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatetimePickerView) dialog.findViewById(R.id.widgets_datetime_picker)).set(hour, minute);
		dialog.findViewById(R.id.widgets_datetime_ok).performClick();
	}
}
