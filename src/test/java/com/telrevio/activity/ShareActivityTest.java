/*
 * Drives the share screen under Robolectric with native graphics, so the screen can be drawn into
 * a real image. One test picks the second entry of the platform chooser and checks what
 * OnekeyShare recorded: the platform's name, the share_from text and an image file that is not
 * empty. The other checks that on an xhdpi screen the step total's number and unit get their sp
 * sizes scaled to pixels.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.TestSupport;

import java.io.File;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Sharing the day's result: the screenshot of the share screen goes to the chosen platform. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		// lastShare is static, so a share left over from an earlier test would otherwise be read
		// by the assertions below.
		OnekeyShare.lastShare = null;
	}

	@Test
	public void shareHandsTheScreenshotOn() {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		activity.findViewById(R.id.button_share).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Position 1 is the chooser's second item, which this test expects to be QZone.
		choice.getListView().performItemClick(null, 1, 1);
		// Runs what the click posted to the main looper, so the share is recorded before it is
		// checked.
		ShadowLooper.idleMainLooper();

		assertEquals("QZone", OnekeyShare.lastPlatform.getName());
		assertEquals(activity.getString(R.string.share_from), OnekeyShare.lastShare.getText());
		File image = new File(OnekeyShare.lastShare.getImagePath());
		// File.length() is 0 for a missing file, so this checks both that the screenshot was
		// written and that it is not empty.
		assertTrue(image.length() > 0);
	}

	/**
	 * xhdpi has a density of 2.0. With a font scale of 1, 32sp becomes 64 px and 16sp becomes 32
	 * px, and the 0.5 tolerance absorbs rounding of the pixel size.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void totalsShowTheirTextSizesOnADenseScreen() {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		// Both views are looked up inside the step_total view, so any other view with the ids
		// textshow or unitshow elsewhere on the screen is never matched.
		TextView steps = (TextView) activity.findViewById(R.id.step_total).findViewById(R.id.textshow);
		TextView unit = (TextView) activity.findViewById(R.id.step_total).findViewById(R.id.unitshow);
		// 32sp and 16sp in the layout
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
				activity.getResources().getDisplayMetrics()), steps.getTextSize(), 0.5f);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				activity.getResources().getDisplayMetrics()), unit.getTextSize(), 0.5f);
	}
}
