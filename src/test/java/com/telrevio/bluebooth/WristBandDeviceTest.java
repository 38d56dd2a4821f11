package com.telrevio.bluebooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.telrevio.StubServerRunner;
import com.telrevio.TestSupport;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Constants;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import server.StubServer;

/** The protocol between WristBandDevice and the band: the new one's frames in pieces, one write at a time; the old one's reads. */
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
		// The info is stored only after both pieces have arrived and been parsed, so the test
		// waits for it to appear rather than reading it at once.
		BandStandIn.waitFor(() -> UserConfig.getInstance(context).getDevicesInfo() != null);
		// the 22-byte answer came as 20 + 2 bytes
		FMdeviceInfo info = new Gson().fromJson(UserConfig.getInstance(context).getDevicesInfo(), FMdeviceInfo.class);
		assertEquals("I5PL", info.getModel());
		assertEquals("1.2.3.4", info.getSwversion());
	}

	@Test
	public void oldBandUploadsTodayWithItsSportTimeAndAgainAfterSevenMoreReads() throws Exception {
		StubServer server = StubServerRunner.start();
		// The sport records below use this same account name as their email, so they count as this
		// user's.
		long uid = TestSupport.register(context, "13900003301", "band33");
		// three five-minute sport records of today: 15 minutes of sport
		LocalSportDAO local = (LocalSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		DateUtil today = new DateUtil();
		for (int i = 0; i < 3; i++) {
			LocalSport s = new LocalSport();
			s.setYear(today.getYear());
			s.setMonth(today.getMonth());
			s.setDay(today.getDay());
			s.setHour(8);
			s.setMinute(i * 5);
			s.setSteps(100);
			s.setEmail("13900003301");
			s.setDevice("B");
			local.insert(s);
		}
		BandStandIn.switchOff();
		// setUp's band spoke the new protocol, so the band is switched on again and marked old
		// before connect, and the connection uses the old band's reads.
		band = BandStandIn.switchOn();
		band.old = true;
		device = band.connect();
		// A listener whose every method returns null, so the device has one but its callbacks do
		// nothing.
		device.setListener((OnWristBandListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { OnWristBandListener.class }, (proxy, method, args) -> null), null);
		ZeronerApplication.firstFlat = true;

		// the first daily read uploads today's totals, followed by a download of the days
		readDaily(1200);
		String date = today.getSyyyyMMddDate();
		BandStandIn.waitFor(() -> uploaded(server, uid, date) != null);
		// The 1200 steps come from the band. The sport time of 15 is the three local records of
		// five minutes each (3 × 5).
		assertEquals("1200", String.valueOf(uploaded(server, uid, date).get("steps")));
		assertEquals("15", String.valueOf(uploaded(server, uid, date).get("sporttime")));
		DownloadSportDAO days = (DownloadSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		// The upload is followed by a download of the days, which stores today with the same 1200
		// steps.
		BandStandIn.waitFor(() -> days.queryDatabyDateStep(date, "13900003301") == 1200);
		// the seventh read after it uploads again
		for (int steps = 1201; steps <= 1207; steps++) {
			readDaily(steps);
		}
		BandStandIn.waitFor(() -> "1207".equals(String.valueOf(uploaded(server, uid, date).get("steps"))));
		assertEquals("1207", String.valueOf(uploaded(server, uid, date).get("steps")));
	}

	@Test
	public void queuedWriteGoesOutOnlyAfterTheBandConfirmsThePrevious() throws Exception {
		// The band now leaves writes unconfirmed until confirm() is called.
		band.holdConfirmations = true;
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(context, device.getPower()));
		NewAgreementBackgroundThreadManager.getInstance().addTask(new WriteOneDataTask(context, device.readWristBandTime()));
		BandStandIn.waitFor(() -> band.received.size() == 1);
		// A second's grace, in which the second write would have gone out if the queue did not
		// wait for the first to be confirmed.
		Thread.sleep(1000);
		assertEquals(1, band.received.size());
		// The third byte tells the two commands apart: 0x01 for the power read, then 0x11 for the
		// time read.
		assertEquals(0x01, band.received.get(0)[2]);
		band.confirm();
		BandStandIn.waitFor(() -> band.received.size() == 2);
		assertEquals(2, band.received.size());
		assertEquals(0x11, band.received.get(1)[2]);
	}

	/** The old band's daily totals read once with these steps (the app keeps them as today's). */
	private void readDaily(int steps) throws Exception {
		band.steps = steps;
		BackgroundThreadManager.getInstance().addTask(new ReadOneDataTask(context, Constants.BAND_CHARACTERISTIC_DAILY));
		// The trailing comma is needed: without it, waiting for 120 steps would also match a
		// stored "steps":1200.
		BandStandIn.waitFor(() -> String.valueOf(UserConfig.getInstance(context).getDailySport()).contains("\"steps\":" + steps + ","));
	}

	/** The day's totals the server holds of this user. */
	private static Map<String, Object> uploaded(StubServer server, long uid, String date) {
		// Returns the first sport record of this user whose time begins with the day's date. It
		// returns null when there is none, which waitFor treats as not yet uploaded.
		for (Object r : server.records("sport", uid)) {
			if (String.valueOf(((Map<?, ?>) r).get("time")).startsWith(date)) {
				return (Map<String, Object>) r;
			}
		}
		return null;
	}
}
