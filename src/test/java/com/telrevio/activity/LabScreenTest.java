package com.telrevio.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.StubServerRunner;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.StubServer;

/** The lab screen: the band's raw data recorded between start and stop for the chosen sport type is uploaded to the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LabScreenTest {

	@After
	public void tearDown() throws Exception {
		// ZeronerApplication's fields are static and outlive a single test, so they are set back
		// to 2 and false here; otherwise the lab index set below would carry into later tests in
		// the same run.
		ZeronerApplication.iwownlibindex = 2;
		ZeronerApplication.iwownLib = false;
		BandStandIn.switchOff();
		TestSupport.endBackgroundWork();
	}

	@Test
	public void recordedBandDataReachesTheServer() throws Exception {
		BandStandIn.firstStart();
		StubServer server = StubServerRunner.start();
		Context app = RuntimeEnvironment.getApplication();
		HardwareUpdateActivityTest.signIn(app, "13900002201");
		UserConfig.getInstance(app).setUserInfo("{\"height\":\"170\",\"weight\":\"60\",\"birthday\":\"1990-01-01\"}");
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		// the server's login answer chose this user for the lab (upload_flag 1)
		ZeronerApplication.iwownlibindex = 1;
		// Built only after the index is set, because the laboratory entry's visibility is checked
		// on this newly set-up screen.
		StepModelActivity steps = Robolectric.buildActivity(StepModelActivity.class).setup().get();
		assertEquals(View.VISIBLE, steps.findViewById(R.id.laboratory).getVisibility());
		steps.findViewById(R.id.laboratory).performClick();
		Intent toTypes = shadowOf(steps).getNextStartedActivity();
		assertEquals(IwownlibActivity.class.getName(), toTypes.getComponent().getClassName());
		IwownlibActivity types = Robolectric.buildActivity(IwownlibActivity.class, toTypes).setup().get();
		shadowOf((ListView) types.findViewById(R.id.package_list)).clickFirstItemContainingText("Running");
		Intent toLab = shadowOf(types).getNextStartedActivity();

		Activity_iwownlib lab = Robolectric.buildActivity(Activity_iwownlib.class, toLab).setup().get();
		assertEquals("Running", ((TextView) lab.findViewById(R.id.sport_type)).getText().toString());
		// The same button starts the recording and, on the second click below, stops it; the frame
		// sent in between is what gets recorded.
		lab.findViewById(R.id.iwown_lib_start).performClick();
		band.send(0x42, new byte[] { 0x12, 0x34 });
		lab.findViewById(R.id.iwown_lib_start).performClick();
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(name).getView()).setText("run 7");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		long uid = UserConfig.getInstance(app).getNewUID();
		// The upload finishes off the test thread, so the test polls the stub server's "lib"
		// records for this user instead of checking at once.
		BandStandIn.waitFor(() -> !server.records("lib", uid).isEmpty());
		List<Object> files = server.records("lib", uid);
		assertEquals(1, files.size());
		// Expected content traced: the sport-type line "sportType:Running", then the typed name
		// "run 7", then the sent bytes 0x12 and 0x34 written as the hex text "12 34". The whole
		// file text is the failure message.
		assertTrue((String) files.get(0), ((String) files.get(0)).contains("sportType:Running\nrun 7\n12 34\n"));
	}

	@Test
	public void leavingWhileRecordingEndsTheCountdownAndTheBandsRecording() throws Exception {
		BandStandIn.firstStart();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		ActivityController<Activity_iwownlib> lab = Robolectric.buildActivity(Activity_iwownlib.class,
				new Intent().putExtra("sportType", "Running")).setup();
		lab.get().findViewById(R.id.iwown_lib_start).performClick();
		// back at once, the two minutes running
		lab.get().onBackPressed();
		lab.pause().stop().destroy();
		// Delayed tasks on the paused looper fire only when the clock is advanced. Moving it the
		// full two minutes lets any countdown that survived the destroy open its dialog, which the
		// next line rules out.
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Exactly two 0x40 frames must reach the band: the first carries 3 at index 4, and the
		// second must equal the five given bytes.
		BandStandIn.waitFor(() -> band.frames(0x40).size() == 2);
		assertEquals(3, band.frames(0x40).get(0)[4]);
		assertArrayEquals(new byte[] { 0x21, (byte) 0xFF, 0x40, 1, 0 }, band.frames(0x40).get(1));
	}
}
