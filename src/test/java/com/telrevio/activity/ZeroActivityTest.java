/*
 * Drives ZeroActivity with a connected BandStandIn. The greeting check is turned on and a friend
 * is chosen through a faked activity result. An empty greeting must show zero_greetings_toast and
 * keep the screen open, while "Good night" must be saved to UserConfig and finish the screen.
 * After a chat login, the band's 0x40 frame with code 5 must lead the app to send the saved
 * greeting to the friend's id "bo". tearDown switches the band off and logs out of chat.
 */
package com.telrevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.telrevio.R;
import com.telrevio.bluebooth.BandStandIn;
import com.telrevio.moldel.UserConfig;
import com.telrevio.view.CheckPrefView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/** Zero-point greeting: an empty greeting is refused; a saved one goes to the friend when the band signals. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ZeroActivityTest {

	@After
	public void tearDown() throws Exception {
		BandStandIn.switchOff();
		EMChatManager.getInstance().logout();
	}

	@Test
	public void greetingIsCheckedSavedAndSentOnTheBandsSignal() throws Exception {
		BandStandIn.firstStart();
		BandStandIn band = BandStandIn.switchOn();
		band.connect();
		ZeroActivity activity = Robolectric.buildActivity(ZeroActivity.class).setup().get();
		((CheckPrefView) activity.findViewById(R.id.zero_check)).setChecked(true);
		activity.findViewById(R.id.zero_friend).performClick();
		// The intent the friend button started for a result, needed to answer that same request.
		Intent toFriend = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The result carries the friend's display name and id, and the id is what the message is
		// later addressed to.
		shadowOf(activity).receiveResult(toFriend, 120,
				new Intent().putExtra("friendname", "Bo").putExtra("friendnameId", "bo"));

		((EditText) activity.findViewById(R.id.zero_greeting)).setText("");
		// With the greeting empty, the click must be refused.
		activity.findViewById(R.id.button).performClick();
		assertEquals(activity.getString(R.string.zero_greetings_toast), ShadowToast.getTextOfLatestToast());
		// Still open after the toast, so the empty greeting was neither accepted nor saved.
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.zero_greeting)).setText("Good night");
		activity.findViewById(R.id.button).performClick();
		// Finishing shows the greeting was accepted, and the next line checks it was saved.
		assertTrue(activity.isFinishing());
		assertEquals("Good night", UserConfig.getInstance(activity).getZeroGreetings());

		// signed in to chat (as the app does at login), the band signals the zero point
		EMChatManager.getInstance().login("ann", "pw", new EMCallBack() {
			// The callbacks do nothing, and the test goes on without waiting for the login's
			// outcome.
			public void onSuccess() {
			}

			public void onProgress(int progress, String status) {
			}

			public void onError(int code, String message) {
			}
		});
		// Sends frame 0x40 with payload 5 as a notification, the code BandStandIn lists for the
		// greeting.
		band.press(5);
		// Read right after the press with no looper idling, so the app must send the message while
		// handling the notification.
		EMMessage sent = EMChatManager.getInstance().getConversation("bo").getLastMessage();
		assertEquals("Good night", sent.getBody().getMessage());
		assertEquals("bo", sent.getTo());
	}
}
