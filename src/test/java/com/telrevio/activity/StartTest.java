/*
 * Checks where LoadingActivity sends the user once its splash animation ends. With nothing saved,
 * it starts GuideActivity, and the guide's go button on its third page then starts Login_activity.
 * With a first-run flag and a user name saved, it starts MainActivity directly. Started activities
 * are read from Robolectric's shadows rather than launched, and each next screen is built by hand
 * from the intent that was recorded.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.moldel.UserConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** The start: splash, first-run guide, then login, or the main screen once a login was saved. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void freshUser() throws Exception {
		TestSupport.resetSingletons();
		// the guide's clouds restart whenever they end: frames advance only with the clock, as on a display
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void newUserGoesThroughGuideToLogin() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Calls the animation's end handler directly with a null animation, so the test never
		// waits for the animation and relies on the handler not reading its argument.
		loading.onAnimationEnd(null);
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		// The guide is built from the intent the splash recorded, so it starts with the same
		// extras the app would pass.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		guide.onClick(guide.findViewById(R.id.guide_three_gos));
		assertEquals(Login_activity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savedLoginGoesToMain() {
		UserConfig config = UserConfig.getInstance(RuntimeEnvironment.getApplication());
		config.setFirst(true);
		config.setUserName("13800000000");
		// Saved before LoadingActivity is built, so the first-run flag and user name are already
		// in place when it chooses the next screen.
		config.save(RuntimeEnvironment.getApplication());

		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		loading.onAnimationEnd(null);
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
	}
}
