/*
 * Checks the main screen of a user whose name and password are saved in UserConfig, with no server
 * involved. It covers which tab and fragment show first, which activity each menu row starts, and
 * how the grade broadcast sets the level text and star images. Each test resets singletons and
 * creates the base tables first, and ends background work after.
 */
package com.telrevio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.TestSupport;
import com.telrevio.activity.BBSActivity;
import com.telrevio.activity.DeviceManagerActivity;
import com.telrevio.activity.Device_setting_activity;
import com.telrevio.activity.HelpActivity;
import com.telrevio.activity.MessagePushActivity;
import com.telrevio.activity.StepModelActivity;
import com.telrevio.activity.UpdateActivity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen of a logged-in user: the health tab shows, and each menu item opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void freshUser() throws Exception {
		// The reset comes before DCSQLiteOpenHelper.getInstance, so the helper used here is
		// fetched after it.
		TestSupport.resetSingletons();
		// first start, as LoadingActivity does it
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		open.createBaseDataTable(open.getWritableDatabase());
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.endBackgroundWork();
	}

	@Test
	public void menuItemsStartTheirScreens() {
		Application app = RuntimeEnvironment.getApplication();
		UserConfig config = UserConfig.getInstance(app);
		config.setUserName("13800000000");
		config.setPassword("123456");
		// Saved before MainActivity is built, so the screen starts with a stored user.
		config.save(app);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains the looper so the fragments added during setup are attached before their views
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.tab_health).isSelected());
		assertTrue(main.findViewById(R.id.child_fragment).isShown());

		// The order must match the menu rows, because row i has to start screens[i]; reordering
		// either side fails the loop.
		Class<?>[] screens = { StepModelActivity.class, DeviceManagerActivity.class,
				Device_setting_activity.class, MessagePushActivity.class, BBSActivity.class,
				UpdateActivity.class, HelpActivity.class };
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		for (int i = 0; i < screens.length; i++) {
			// The click uses a null view, and i serves as both position and id.
			menu.performItemClick(null, i, i);
			// getNextStartedActivity takes each intent off as it returns it, so every click's
			// intent is checked on its own.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity()
					.getComponent().getClassName());
		}
	}

	@Test
	public void gradeStarsFollowTheNewLevel() {
		Application app = RuntimeEnvironment.getApplication();
		UserConfig config = UserConfig.getInstance(app);
		config.setUserName("13800000000");
		config.setPassword("123456");
		config.save(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// level 2 is two stars of the lowest tier, level 3 one star of the next
		main.sendBroadcast(new Intent("com.kunket.ACTION_PERSON_GRADE").putExtra("gradeLevel", 2));
		// The broadcast is handled on the main looper, so the looper is drained before each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.grade_five_img).getVisibility());
		main.sendBroadcast(new Intent("com.kunket.ACTION_PERSON_GRADE").putExtra("gradeLevel", 3));
		shadowOf(Looper.getMainLooper()).idle();
		// After level 3, the text reads LV3, and of the four star images checked only
		// grade_four_img1 is visible.
		assertEquals("LV3", ((TextView) main.findViewById(R.id.grade_text)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.grade_four_img1).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.grade_four_img).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.grade_five_img).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.grade_five_img1).getVisibility());
	}
}
