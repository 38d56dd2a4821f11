/*
 * Drives the app's account screens under Robolectric against the stub server that StubServerRunner
 * starts. Each test begins from reset singletons and a fresh base-data table. The helpers type
 * into EditTexts and click buttons, and next follows each started intent by idling the main looper
 * and building the screen it names. Screens built for registration are recorded, so tearDown can
 * zero their countdown, wait until no CountDown thread is left, and drain background work before
 * the next test. The stub server's records and UserConfig show what each flow stored.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.StubServerRunner;
import com.telrevio.TestSupport;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import server.StubServer;

/** Accounts through their screens against the stub server: register, first profile, log in, its errors. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Taken from StubServerRunner.start, which hands every test the same running instance.
	 */
	private StubServer server;
	/** The registration screens whose code button counts down on a thread of its own. */
	private final List<Register_activity> registers = new ArrayList<Register_activity>();

	@Before
	public void setUp() throws Exception {
		// Cleared first so that the database helper fetched below is a new instance, not the one
		// the previous test left.
		TestSupport.resetSingletons();
		server = StubServerRunner.start();
		// the first start's tables, as LoadingActivity makes them
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
		open.createBaseDataTable(open.getWritableDatabase());
	}

	@After
	public void tearDown() throws Exception {
		// the countdown posts each second for a minute: it ends now, else its posts reach the next tests
		Field time = Register_activity.class.getDeclaredField("time");
		time.setAccessible(true);
		for (Register_activity register : registers) {
			// Every recorded screen gets 0, including ones whose countdown may already have ended.
			time.setInt(register, 0);
		}
		// Scans every live thread's stack for a frame of a Register_activity$CountDown class;
		// waitFor polls this for up to about 10 s and then fails the test if such a thread
		// remains.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
					for (StackTraceElement frame : stack) {
						if (frame.getClassName().startsWith(Register_activity.class.getName() + "$CountDown")) {
							return false;
						}
					}
				}
				return true;
			}
		});
		// Runs only after the countdown threads are gone, so that draining the looper is not
		// refilled by their posts.
		TestSupport.endBackgroundWork();
	}

	@Test
	public void registerSetFirstProfileThenLogIn() throws Exception {
		// register fills in and submits the form; next then waits up to about 10 s for the
		// InitialGenderActivity it starts.
		Register_activity register = register("13904040401");
		InitialGenderActivity first = (InitialGenderActivity) next(register, InitialGenderActivity.class);
		first.findViewById(R.id.initial_done).performClick();
		Activity main = next(first, MainActivity.class);
		long uid = UserConfig.getInstance(first).getNewUID();
		// The first profile record the stub server holds for this uid should carry the nickname
		// from registration and a height of 170.
		Map<?, ?> profile = (Map<?, ?>) server.records("profile", uid).get(0);
		assertEquals("Ann", profile.get("nickname"));
		assertEquals(170, ((Number) profile.get("height")).intValue());

		// the next start goes straight to the main screen
		TestSupport.resetSingletons();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Calling onAnimationEnd directly runs the splash screen's routing without playing its
		// animation.
		loading.onAnimationEnd(null);
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());

		// log out from the menu, then log in again
		main.findViewById(R.id.exit_button).performClick();
		// Lets the logout's posted work run before the started intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals(Login_activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Uses the same password register typed, so a successful login must again lead to
		// MainActivity.
		Login_activity login = logIn("13904040401", "secret1");
		next(login, MainActivity.class);
	}

	@Test
	public void emptyFieldOrWrongPasswordDoesNotLogIn() throws Exception {
		next(register("13904040402"), InitialGenderActivity.class);

		// Empty-field errors are asserted right after the click, with no waiting, so they must be
		// toasted synchronously.
		Login_activity login = logIn("", "secret1");
		assertEquals(login.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());
		login = logIn("13904040402", "");
		assertEquals(login.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
		for (String user : new String[]{"13904040402", "13904040499"}) { // wrong password, unknown account
			// The count is taken before each attempt so waitFor notices the new toast from the
			// server's rejection rather than an older one.
			final int toasts = ShadowToast.shownToastCount();
			login = logIn(user, "secret2");
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
			assertEquals(login.getString(R.string.message_login_error), ShadowToast.getTextOfLatestToast());
			// A failed login must not start any screen.
			assertNull(shadowOf(login).getNextStartedActivity());
		}
	}

	@Test
	public void wrongSmsCodeDoesNotRegister() throws Exception {
		// Built here instead of through register() because the first submission must use a wrong
		// code.
		Register_activity register = Robolectric.buildActivity(Register_activity.class).setup().get();
		registers.add(register);
		type(register, R.id.register_name, "13904040403");
		register.findViewById(R.id.phone_nianzheng).performClick();
		String code = SMSSDK.getSentCode("86", "13904040403");
		// Any code other than the sent one will do: 4321 if the sent code is 1234, otherwise 1234.
		type(register, R.id.phone_code_et, code.equals("1234") ? "4321" : "1234");
		type(register, R.id.register_nickname, "Ann");
		type(register, R.id.nickName, "secret1");
		register.findViewById(R.id.to_register).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(register.getString(R.string.register_code_error), ShadowToast.getTextOfLatestToast());
		// Waits a second and idles again so that a late screen start would show up before
		// asserting there is none.
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(register).getNextStartedActivity());
		final int toasts = ShadowToast.shownToastCount();
		// Logging in with these details failing shows the rejected code created no account on the
		// server.
		Login_activity login = logIn("13904040403", "secret1"); // no such account
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > toasts;
			}
		});
		assertEquals(login.getString(R.string.message_login_error), ShadowToast.getTextOfLatestToast());

		// the code sent registers
		type(register, R.id.phone_code_et, code);
		// The same screen, resubmitted with the sent code, must now reach InitialGenderActivity.
		register.findViewById(R.id.to_register).performClick();
		next(register, InitialGenderActivity.class);
	}

	@Test
	public void weChatUserStaysTheSameAtTheNextStart() throws Exception {
		Login_activity login = Robolectric.buildActivity(Login_activity.class).setup().get();
		login.findViewById(R.id.ohterlogin_weichat).performClick();
		// The WeChat button first starts Login_activity again and that one starts MainActivity, so
		// next is chained for both steps.
		next(next(login, Login_activity.class), MainActivity.class);
		final UserConfig config = UserConfig.getInstance(login);
		long uid = config.getNewUID();
		// the next start logs in again through WeChat (not QQ) with the WeChat open id
		config.setNewUID(0);
		// Setting up MainActivity with uid 0 makes it sign in again; waitFor polls until a uid is
		// set.
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return config.getNewUID() != 0;
			}
		});
		// The same uid as before shows the WeChat sign-in reached the same account, and the flags
		// show WeChat was used rather than QQ.
		assertEquals(uid, config.getNewUID());
		assertEquals(1, config.getWechatLogin());
		assertFalse(config.getQqOtherlogin() == 1);
	}

	/** Registers the phone number with its SMS code, nickname Ann and password secret1. */
	private Register_activity register(String phone) {
		Register_activity register = Robolectric.buildActivity(Register_activity.class).setup().get();
		// Recorded so tearDown can stop this screen's countdown.
		registers.add(register);
		type(register, R.id.register_name, phone);
		register.findViewById(R.id.phone_nianzheng).performClick();
		// The code is the one SMSSDK recorded as sent to country code 86 and this number.
		type(register, R.id.phone_code_et, SMSSDK.getSentCode("86", phone));
		type(register, R.id.register_nickname, "Ann");
		type(register, R.id.nickName, "secret1");
		register.findViewById(R.id.to_register).performClick();
		return register;
	}

	private static Login_activity logIn(String user, String password) {
		Login_activity login = Robolectric.buildActivity(Login_activity.class).setup().get();
		type(login, R.id.edit_login_email, user);
		type(login, R.id.edit_login_password, password);
		login.findViewById(R.id.login_login).performClick();
		return login;
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Lets the screen's requests finish and returns the screen it starts, which must be of that type. */
	private static Activity next(Activity activity, Class<? extends Activity> type) throws Exception {
		// Up to 200 rounds of 50 ms each, about 10 s; every round idles the main looper so
		// callbacks from background requests can run, then looks for a started intent.
		for (int wait = 0; wait < 200; wait++) {
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				// The first intent found must name the expected class; it is then built and set up
				// so the flow continues on that screen.
				assertEquals(type.getName(), next.getComponent().getClassName());
				return Robolectric.buildActivity(type, next).setup().get();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no screen started after " + activity.getClass().getSimpleName());
	}

	@Test
	public void logOutSignsOutWhenTheChatServiceRefusesTheSecondLogout() throws Exception {
		// as the chat service does: a logout after the session ended fails
		ZeronerApplication.hxSDKHelper = new DemoHXSDKHelper() {
			// Remembers that one logout has already happened, so every later call reports
			// onError(-1, ...) instead.
			private boolean ended;

			@Override
			public void logout(EMCallBack callback) {
				if (ended) {
					callback.onError(-1, "not logged in");
				} else {
					ended = true;
					super.logout(callback);
				}
			}
		};
		// The replacement helper is initialised and installed before register runs, so the whole
		// flow, including the logout, goes through it.
		ZeronerApplication.hxSDKHelper.onInit(RuntimeEnvironment.getApplication());
		InitialGenderActivity first = (InitialGenderActivity) next(register("13904040404"), InitialGenderActivity.class);
		first.findViewById(R.id.initial_done).performClick();
		Activity main = next(first, MainActivity.class);

		main.findViewById(R.id.exit_button).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Login_activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Even after the refused second logout, the main screen must finish and hand over to
		// Login_activity.
		assertTrue(main.isFinishing());
	}
}
