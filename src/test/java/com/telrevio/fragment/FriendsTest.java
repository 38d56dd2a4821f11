/*
 * Drives the friends features from end to end under Robolectric, against a stub server that is
 * started for each test. Accounts are made with the same Base64-encoded service call the app
 * sends. Users then sign in and out through the real login and main screens, and the test checks
 * list adapters and what the server recorded. Background requests are waited out in one of two
 * ways: by polling a condition with TestSupport.waitFor, or by the fixed idle loop, which sleeps
 * and drains the main looper. Each test starts from reset singletons and created base tables.
 */
package com.telrevio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.adapter.HxFriendSearchAdapter;
import com.telrevio.MainActivity;
import com.telrevio.R;
import com.telrevio.StubServerRunner;
import com.telrevio.TestSupport;
import com.telrevio.activity.AddContactActivity;
import com.telrevio.activity.Login_activity;
import com.telrevio.activity.NewFriendsMsgActivity;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.HxFriendsDAO;
import com.telrevio.moldel.HXFriendsEntity;
import com.telrevio.moldel.HxFriendSearchListResponse;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.network.Caller;
import com.telrevio.sqlite.DCSQLiteOpenHelper;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

/**
 * Friends: Dora finds Eve and asks, Eve accepts in new friends, both lists hold the other, Eve's band
 * greeting shows in Dora's messages, Dora deletes Eve.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/**
	 * Started in setUp. The tests read it through records(kind, uid) and compare the result with
	 * lists of uids.
	 */
	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Runs before any getInstance call below, so the helper and config fetched in this test
		// come after the reset.
		TestSupport.resetSingletons();
		app = RuntimeEnvironment.getApplication();
		DCSQLiteOpenHelper open = DCSQLiteOpenHelper.getInstance(app);
		// Creates the base tables as the app's first start does; the DAOs used in these tests read
		// and write them.
		open.createBaseDataTable(open.getWritableDatabase());
		server = StubServerRunner.start();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.endBackgroundWork();
	}

	@Test
	public void requestAcceptedThenDeleted() throws Exception {
		// Both accounts use password secret1, which is the password signIn types.
		register("13700000821", "Eve");
		register("13700000822", "Dora");
		// A null intent makes signIn build a new login screen. Dora's uid is read from UserConfig
		// once she is signed in.
		MainActivity main = signIn(null, "13700000822");
		final long dora = UserConfig.getInstance(app).getNewUID();
		// The chat tab is shown and the looper drained before its title bar's right button is
		// clicked.
		main.findViewById(R.id.tab_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.chat_title_bar).findViewById(R.id.widgets_title_btn_right).performClick();
		// The title button started AddContactActivity. The activity is built from that started
		// intent, not created on its own.
		AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.edit_note)).setText("Eve");
		add.findViewById(R.id.search_text).performClick();
		final ListView found = (ListView) add.findViewById(R.id.friend_search_list);
		// Polls until the search answer has filled the list with exactly one row.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return found.getAdapter() != null && found.getAdapter().getCount() == 1;
			}
		});
		assertEquals("Eve", ((TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.name)).getText());
		// The uid comes from the adapter item rather than the row text; it is the server key used
		// for Eve from here on.
		final long eve = ((HxFriendSearchListResponse) found.getAdapter().getItem(0)).getUid();
		found.getAdapter().getView(0, null, found).findViewById(R.id.indicator).performClick();
		idle();
		// Exactly one request is recorded against Eve, and it comes from Dora.
		assertEquals(Arrays.asList((Object) dora), server.records("requests", eve));

		// signOut returns the login intent that the exit started, so Eve signs in on that screen
		// rather than a new one.
		main = signIn(signOut(main), "13700000821");
		ListView contacts = contacts(main);
		// Position 0 of the contact list opens the new-friends screen; the started intent is then
		// built into NewFriendsMsgActivity.
		contacts.performItemClick(null, 0, 0);
		NewFriendsMsgActivity requests = Robolectric.buildActivity(NewFriendsMsgActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) requests.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// The user_state view of the single request row accepts it; the wait below ends when Eve's
		// friends on the server include Dora.
		list.getAdapter().getView(0, null, list).findViewById(R.id.user_state).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.records("friends", eve).contains(dora);
			}
		});
		assertEquals(Arrays.asList((Object) eve), server.records("friends", dora));
		// A final copy is needed because contacts is assigned again later and so cannot be
		// captured by the anonymous Callable.
		final ListView eveContacts = contacts;
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list refreshes in the background after the accept: row 0 is the entry
				// clicked above and row 1 must read Dora.
				return eveContacts.getAdapter().getCount() == 2 && "Dora".equals(name(eveContacts, 1));
			}
		});
		// Eve's band signals the zero point: her greeting goes to Dora
		UserConfig.getInstance(app).setZeroOpenorclose(true);
		UserConfig.getInstance(app).setZeroGreetings("Good night");
		UserConfig.getInstance(app).setFriendnameId(String.valueOf(dora));
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		band.press(5);
		BandStandIn.switchOff();

		main = signIn(signOut(main), "13700000822");
		main.findViewById(R.id.tab_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView messages = (ListView) main.findViewById(R.id.message_list);
		// The first message row in Dora's chat page must carry the greeting text that was set
		// above.
		assertEquals("Good night", ((TextView) messages.getAdapter().getView(0, null, messages)
				.findViewById(R.id.message)).getText());
		contacts = contacts(main);
		assertEquals(2, contacts.getAdapter().getCount());
		assertEquals("Eve", name(contacts, 1));
		// The long-click listener is called directly with position and id 1, which is Eve's row.
		// The confirm dialog's positive button sends the delete.
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.records("friends", dora).isEmpty();
			}
		});
		// Both sides are cleared on the server, and the local list falls back to the single row at
		// position 0.
		assertEquals(Collections.emptyList(), server.records("friends", eve));
		assertEquals(1, contacts.getAdapter().getCount());
	}

	@Test
	public void aNewFriendJoinsTheFriendsKeptOnThePhone() throws Exception {
		// register returns the uids that the raw requests below use as uid and fid.
		long fay = register("13700000831", "Fay");
		long gus = register("13700000832", "Gus");
		// Gus has an earlier friend kept on the phone; Fay has become his friend since
		HXFriendsEntity earlier = new HXFriendsEntity();
		earlier.setUid(gus);
		earlier.setFuid(10999);
		earlier.setFnick("Ivy");
		// Ivy's row goes straight into the friends table, with Gus's uid as owner, before any
		// sign-in.
		HxFriendsDAO dao = (HxFriendsDAO) DaoFactory.getInstance(app).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);
		dao.insert(earlier);
		// The request and its acceptance bypass the screens. Each request is sent as its own user
		// with that user's password, and content.fid names the other user.
		ask("userFriend#addFriend", "{\"uid\":" + fay + ",\"password\":\"secret1\",\"content\":{\"fid\":" + gus + "}}");
		ask("userFriend#addFriendSuccess", "{\"uid\":" + gus + ",\"password\":\"secret1\",\"content\":{\"fid\":" + fay + "}}");

		// After Gus signs in, both the server's friend and the earlier stored one must be found by
		// nickname.
		signIn(null, "13700000832");
		assertEquals("Fay", dao.queryNickname(fay));
		assertEquals("Ivy", dao.queryNickname(10999));
	}

	@Test
	public void searchRowReusedForAUserWithoutPhotoShowsTheDefaultAvatar() throws Exception {
		// Built for the adapter alone, with no server: one user has an icon file name and the
		// other an empty icon.
		HxFriendSearchListResponse eve = new HxFriendSearchListResponse();
		eve.setUid(10001);
		eve.setNickname("Eve");
		eve.setIcon("icon_10001_1.png");
		HxFriendSearchListResponse evelyn = new HxFriendSearchListResponse();
		evelyn.setUid(10002);
		evelyn.setNickname("Evelyn");
		evelyn.setIcon("");
		ListView list = new ListView(app);
		HxFriendSearchAdapter adapter = new HxFriendSearchAdapter(app, Arrays.asList(eve, evelyn));
		// With a null convertView the adapter inflates a new row for position 0.
		View row = adapter.getView(0, null, list);
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		// Eve's photo, as the image loader shows it once it has come
		avatar.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565));
		// the list scrolls and Eve's row is reused for Evelyn, who has no photo
		assertSame(row, adapter.getView(1, row, list));
		// Passing the row back for position 1 must return the same view with Evelyn's name. The
		// image must be the default_avatar resource again, not Eve's bitmap; the shadow's
		// getCreatedFromResId reports which resource made the drawable.
		assertEquals("Evelyn", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(R.drawable.default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	/** The friends tab of the chat page, once its list has the server's friends. */
	private ListView contacts(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The right title view of the chat bar is clicked after the tab is shown. idle then gives
		// the server's friend list about a second to arrive.
		main.findViewById(R.id.chat_title_bar).findViewById(R.id.widgets_title_right).performClick();
		idle();
		return (ListView) main.findViewById(R.id.contact_list);
	}

	private static String name(ListView list, int position) {
		// Builds a fresh row for the position (null convertView) and reads its name text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
	}

	/** Registers the user on the server; returns the new uid. */
	private long register(String user, String nick) throws Exception {
		// Every account made here uses secret1, matching what signIn types.
		Register register = new Register();
		register.setUsername(user);
		register.setPassword("secret1");
		register.setNickname(nick);
		register.setPlatform(2);
		// getLong throws JSONException if the answer has no uid.
		return ask("register#newRegister", register.toJson()).getLong("uid");
	}

	/** Sends a request to the server as the app does; returns the answer. */
	private JSONObject ask(String cmd, String json) throws Exception {
		// The JSON is Base64-encoded into the request map for the command and posted to the
		// service path under the server_url resource. The reply's resp_text field is
		// Base64-decoded back into JSON.
		String resp = Caller.doPost(app.getString(R.string.server_url) + "/service/service.do",
				Utils.getRequestMap(cmd, Base64.encode(json.getBytes("UTF-8"))));
		return new JSONObject(new String(Base64.decode(new JSONObject(resp).getString("resp_text")), "UTF-8"));
	}

	/** Logs in on the login screen (a new one when loginIntent is null) and opens the main screen it starts. */
	private MainActivity signIn(Intent loginIntent, String user) throws Exception {
		// With a null loginIntent, buildActivity makes a fresh login screen. Otherwise the screen
		// is made from the intent that signOut returned.
		final Login_activity login = Robolectric.buildActivity(Login_activity.class, loginIntent).setup().get();
		((EditText) login.findViewById(R.id.edit_login_email)).setText(user);
		((EditText) login.findViewById(R.id.edit_login_password)).setText("secret1");
		login.findViewById(R.id.login_login).performClick();
		// Waits until the login screen is finishing, and then builds the main screen from the next
		// intent that it started.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		idle();
		return main;
	}

	/** Exits from the menu; returns the login screen's intent. */
	private Intent signOut(MainActivity main) throws Exception {
		// The exit can start more than one activity. Intents are taken off in order until the one
		// for Login_activity is reached.
		main.findViewById(R.id.exit_button).performClick();
		idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		while (!Login_activity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(main).getNextStartedActivity();
		}
		return next;
	}

	private static void idle() throws Exception {
		// About one second in all: ten rounds of a 100 ms sleep, each followed by a drain of the
		// main looper, so background threads can progress and what they post can run.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
