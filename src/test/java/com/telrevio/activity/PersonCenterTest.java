/*
 * Exercises the personal-centre screen against a stub server, signing in first through the app's
 * own registration task and login screen. The first two tests read results back from the server's
 * "profile" records for the new user id and from UserConfig. They wait with TestSupport.waitFor
 * because the requests finish off the test thread. setUp resets singletons, creates the base data
 * table and starts the server, and tearDown ends background work, so each test begins from that
 * fresh state. The last test leaves the e-mail binding page while its request is still running.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.StubServerRunner;
import com.telrevio.TestSupport;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;
import com.telrevio.view.SelectinfoView;
import com.telrevio.view.TosGallery;
import com.telrevio.view.WheelView;
import com.telrevio.widgets.dialog.DatetimePickerView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Personal centre from the menu of a logged-in user: a changed nickname, birthday and album photo are kept and sent
 * (the photo also past the next start). */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {
	/**
	 * Started anew in setUp for each test; profile reads its records.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before anything calls getInstance, so the singletons used below start from a reset
		// state.
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(app);
		open.createBaseDataTable(open.getWritableDatabase());
		server = StubServerRunner.start();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.endBackgroundWork();
	}

	@Test
	public void nicknameAndAlbumPhotoReachServerAndMenu() throws Exception {
		final MainActivity main = signIn("13700000801", "Carl");
		final long uid = UserConfig.getInstance(app).getNewUID();
		// Clicking the nickname on the main screen starts the personal-centre page; that intent is
		// replayed to build the page.
		main.findViewById(R.id.user_nickName).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		final PeronerCenter_activity page = Robolectric.buildActivity(PeronerCenter_activity.class, next).setup().get();

		page.findViewById(R.id.person_nickname).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Carla");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Passes only once the server's profile holds the new nickname; the page, UserConfig and
		// the main screen are checked after that.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Carla".equals(profile(uid).get("nickname"));
			}
		});
		assertEquals("Carla", ((SelectinfoView) page.findViewById(R.id.person_nickname)).getMessageText());
		assertTrue(UserConfig.getInstance(app).getUserInfo().contains("Carla"));
		assertEquals("Carla", ((TextView) main.findViewById(R.id.user_nickName)).getText().toString());

		page.findViewById(R.id.person_birthday).performClick();
		Dialog birthday = ShadowDialog.getLatestDialog();
		((DatetimePickerView) birthday.findViewById(R.id.widgets_datetime_picker))
				.setDate(new GregorianCalendar(1985, 2, 9).getTime());
		// The picker date uses a zero-based month, so (1985, 2, 9) is 9 March 1985, expected back
		// as "1985-03-09".
		birthday.findViewById(R.id.widgets_datetime_ok).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1985-03-09".equals(profile(uid).get("birthday"));
			}
		});
		assertEquals("1985-03-09", ((SelectinfoView) page.findViewById(R.id.person_birthday)).getMessageText());

		page.findViewById(R.id.person_photo_select).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.head_photoalum).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A media-store URI whose stream is then registered as a 400×300 PNG on the shadow content
		// resolver, so the page can read the picked image.
		Uri photo = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// Answers the pick request as the gallery would, with RESULT_OK and the image URI as data.
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a still-null URL into "null", so the poll keeps waiting
				// instead of throwing.
				return String.valueOf(UserConfig.getInstance(app).getPhotoURL()).endsWith(".png");
			}
		});
		assertNotNull(UserConfig.getInstance(app).getBitmap());
		String icon = (String) profile(uid).get("icon");
		// The stored URL ends with the server's file path for the icon name saved in the profile.
		assertTrue(UserConfig.getInstance(app).getPhotoURL().endsWith("/files/" + icon));

		// after a log-out the next start uploads no photo (""): the server keeps the icon
		UserConfig.getInstance(app).setBitmap("");
		// Taken before the restart, so the wait below passes only on a broadcast from this start.
		final int sent = photoBroadcasts();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photoBroadcasts() > sent;
			}
		});
		assertEquals(icon, profile(uid).get("icon"));
	}

	@Test
	public void englishUnitsAreKeptAsCentimetresAndKilograms() throws Exception {
		MainActivity main = signIn("13700000802", "Dora");
		final long uid = UserConfig.getInstance(app).getNewUID();
		UserConfig.getInstance(app).setEnglishUnit(true);
		main.findViewById(R.id.user_nickName).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		PeronerCenter_activity page = Robolectric.buildActivity(PeronerCenter_activity.class, next).setup().get();

		page.findViewById(R.id.person_height).performClick(); // OK as the wheel opens, on 5.60Ft (170 cm)
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		page.findViewById(R.id.person_weight).performClick(); // turned to 150Ibs
		Dialog weight = ShadowDialog.getLatestDialog();
		WheelView wheel = (WheelView) weight.findViewById(R.id.picker_two);
		// 150 − 44 = 106 is the index this test treats as 150 on the wheel.
		wheel.setSelection(150 - 44);
		((TosGallery.OnEndFlingListener) weight.findViewById(R.id.anything_pecker)).onEndFling(wheel);
		weight.findViewById(R.id.ok_btn).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// 150 lb × 0.4536 ≈ 68.04 kg, kept as 68.
				return ((Number) profile(uid).get("weight")).intValue() == 68;
			}
		});
		// The height left at 5.60 ft is kept as 171 cm (5.60 × 30.48 ≈ 170.69), while the page
		// still shows feet and pounds.
		assertEquals(171, ((Number) profile(uid).get("height")).intValue());
		assertEquals("171", PeronerCenter_activity.readPerson(app).getHeight());
		assertEquals("68", PeronerCenter_activity.readPerson(app).getWeight());
		assertEquals("5.60", ((SelectinfoView) page.findViewById(R.id.person_height)).getMessageText());
		assertEquals("150", ((SelectinfoView) page.findViewById(R.id.person_weight)).getMessageText());
	}

	@Test
	public void backBeforeTheServerBindsAnEmailKeepsTheOldOne() throws Exception {
		signIn("13700000803", "Eli");
		Intent intent = new Intent(app, BindingEmailActivity.class).putExtra("Type", 1)
				.putExtra("content", app.getString(R.string.no_binding));
		BindingEmailActivity binding = Robolectric.buildActivity(BindingEmailActivity.class, intent).setup().get();
		((EditText) binding.findViewById(R.id.binding_email_edittext)).setText("eli@example.com");
		binding.findViewById(R.id.binding_button).performClick();
		// Back is clicked before the binding request has been answered.
		binding.findViewById(R.id.button_back_menu).performClick(); // the request still running
		// The result handed back is still the no_binding text the page was opened with, not the
		// typed address.
		assertEquals(app.getString(R.string.no_binding), shadowOf(binding).getResultIntent().getStringExtra("bindingcontent"));
	}

	/** The main screen's photo broadcasts, sent when its photo upload is answered. */
	private int photoBroadcasts() {
		// Counts, among all broadcasts the application sent, those with the photo-download action.
		int n = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			n += "com.kunket.ACTION_PERSONCENTER_USER_PHOTO_DOWNLOAD".equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> profile(long uid) {
		// The first profile record the stub server holds for this user id.
		return (Map<String, Object>) server.records("profile", uid).get(0);
	}

	/** Registers the user on the server, logs in on the login screen and opens the main screen it starts. */
	private MainActivity signIn(String user, String nick) throws Exception {
		Register register = new Register();
		register.setUsername(user);
		register.setPassword("secret1");
		register.setNickname(nick);
		register.setPlatform(2);
		// get() blocks until the registration task finishes, so the account exists before the
		// login screen is used.
		new QueryNetworkDataAsyncTask(app, R.string.message_login_loading, R.string.message_login_success, false)
				.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam("register", Utils.getRequestMap(
						"register#newRegister", Base64.encode(register.toJson().getBytes("UTF-8"))))).get();
		final Login_activity login = Robolectric.buildActivity(Login_activity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_login_email)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("secret1");
		login.findViewById(R.id.login_login).performClick();
		// Passes once the login screen is finishing; its next started activity is the main screen
		// built below.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}
}
