package com.telrevio.bluebooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** The new protocol between WristBandDevice and the band: frames in pieces, one write at a time. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WristBandDeviceTest {

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
	}
	private Context context;
	private BandStandIn band;
	private WristBandDevice device;

	@Before
	public void setUp() throws Exception {
		BandStandIn.firstStart();
		context = RuntimeEnvironment.getApplication();
		band = BandStandIn.switchOn();
		device = band.connect();
		assertTrue(device.isConnected());
	}

	@Test
	public void firmwareInfoSplitOverTwoNotificationsIsStored() throws Exception {
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(context, device.getFmVersionInfo()));
		BandStandIn.waitFor(() -> UserConfig.getInstance(context).getDevicesInfo() != null);
		// the 22-byte answer came as 20 + 2 bytes
		FMdeviceInfo info = new Gson().fromJson(UserConfig.getInstance(context).getDevicesInfo(), FMdeviceInfo.class);
		assertEquals("I5PL", info.getModel());
		assertEquals("1.2.3.4", info.getSwversion());
	}

	@Test
	public void queuedWriteGoesOutOnlyAfterTheBandConfirmsThePrevious() throws Exception {
		band.holdConfirmations = true;
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(context, device.getPower()));
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(context, device.readWristBandTime()));
		BandStandIn.waitFor(() -> band.received.size() == 1);
		Thread.sleep(1000);
		assertEquals(1, band.received.size());
		assertEquals(0x01, band.received.get(0)[2]);
		band.confirm();
		BandStandIn.waitFor(() -> band.received.size() == 2);
		assertEquals(2, band.received.size());
		assertEquals(0x11, band.received.get(1)[2]);
	}
}
