package com.telrevio.bluebooth;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The band asks to find the phone: the phone plays its ring, R.raw.song. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FindPhoneTest {

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
	}

	@Test
	public void bandsFindRequestRingsThePhone() throws Exception {
		// Robolectric's player knows no sound: give it the song's length, then the ring as the app makes it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(800, 0));
		// The player must exist before the band connects, because the ring plays through this
		// shared one.
		ZeronerApplication.mPlayer = MediaPlayer.create(RuntimeEnvironment.getApplication(), R.raw.song);
		BandStandIn.firstStart();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		band.press(2);
		assertTrue(ZeronerApplication.mPlayer.isPlaying());
	}
}
