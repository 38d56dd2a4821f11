/*
 * Tests the device manager screen under a paused looper, moving virtual time forward with idle so
 * the scan, connect and sync delays come due while BandStandIn plays the band. The first test
 * searches, binds the band with a tap, waits for the delayed start-up sync, then unbinds it from a
 * second screen. The second test checks that a new search clears the rows of the previous one.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.moldel.UserConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device manager: search lists the band, a tap binds and syncs it, the button drops it again; a new search starts
 * from an empty list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceManagerActivityTest {

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
	}

	@Before
	public void setUp() throws Exception {
		BandStandIn.firstStart();
		// the sport page, seen before the menu leads here, has marked that no band is bound yet
		UserConfig.getInstance(RuntimeEnvironment.getApplication()).setConnectOk("");
	}

	/**
	 * Moves the paused main looper's clock forward by ms and runs everything that comes due in
	 * that time.
	 */
	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void searchBindSyncAndUnbind() throws Exception {
		BandStandIn band = BandStandIn.switchOn();
		band.steps = 4321;
		DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		activity.findViewById(R.id.progress_bar_loading).performClick();
		idle(500);
		band.advertise();
		// The same band advertising twice must still give one row.
		band.advertise();
		idle(100);
		ListView list = (ListView) activity.findViewById(R.id.dervice_manager_list);
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// 2.5 s of virtual time covers binding and connecting, after which the address is stored
		// and MainActivity has been started.
		idle(2500);
		UserConfig config = UserConfig.getInstance(activity);
		assertEquals(BandStandIn.ADDRESS, config.getDerviceAddress());
		assertTrue(WristBandDevice.getInstance(activity).isConnected());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// the start-up sync, 5 s after the services were found
		idle(5500);
		// The sync goes through other threads, so the test polls until the daily sport data
		// contains the 4321 steps set on the band.
		BandStandIn.waitFor(() -> config.getDailySport() != null && config.getDailySport().contains("4321"));
		assertTrue(config.getDailySport(), config.getDailySport().contains("\"steps\":4321"));
		assertTrue(config.getDevicesInfo(), config.getDevicesInfo().contains("1.2.3.4"));

		// A new screen on the bound band shows the status layout, and the same button now drops
		// the band, so after 100 ms it is disconnected and the layout is gone.
		DeviceManagerActivity again = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.device_statue_layout).getVisibility());
		again.findViewById(R.id.progress_bar_loading).performClick();
		idle(100);
		assertFalse(WristBandDevice.getInstance(again).isConnected());
		assertEquals(View.GONE, again.findViewById(R.id.device_statue_layout).getVisibility());
	}

	@Test
	public void searchAgainStartsFromAnEmptyList() throws Exception {
		BandStandIn band = BandStandIn.switchOn();
		DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		activity.findViewById(R.id.progress_bar_loading).performClick();
		idle(500);
		band.advertise();
		idle(100);
		ListView list = (ListView) activity.findViewById(R.id.dervice_manager_list);
		assertEquals(1, list.getCount());

		// the band is out of range now: the new search finds nothing and the list shows no row
		activity.findViewById(R.id.progress_bar_loading).performClick();
		idle(500);
		assertEquals(0, list.getCount());
		// getChildCount also checks the ListView's laid-out rows, not only the adapter's count.
		assertEquals(0, list.getChildCount());
	}
}
