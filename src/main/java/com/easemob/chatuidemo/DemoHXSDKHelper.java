package com.easemob.chatuidemo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.easemob.chatuidemo.domain.User;

import java.util.List;
import java.util.Map;

/**
 * Holds the chat account (id and password), the contact list in memory, and takes the chat
 * service's contact events: requests received are kept for the new-friends page, accepted and
 * removed contacts update the list.
 */
public class DemoHXSDKHelper {
	/** Sent when the contact list or the requests change, so open lists can reload. */
	public static final String ACTION_CONTACT_CHANGED = "com.telrevio.ACTION_HX_CONTACT_CHANGED";
	/** Sent when a request of ours was accepted, so the friends list fetches the new friend's profile. */
	public static final String ACTION_CONTACT_AGREED = "com.telrevio.ACTION_HX_CONTACT_AGREED";
	private static final String PREF_NAME = "hx_account";

	private Context appContext;
	private Map<String, User> contactList;
	private String hxId;
	private String password;

	/**
	 * Must run before any other method: prefs() and every DAO here use appContext. Contact events
	 * reach this helper only from this call on.
	 */
	public void onInit(Context context) {
		appContext = context;
		EMContactManager.getInstance().setContactListener(new MyContactListener());
	}

	/**
	 * Loads from the database only on first use. Later calls return the same map, so a change made
	 * by one caller is seen by all.
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(appContext).getContactList();
		}
		// This check runs on every call, so a map given to setContactList without the requests
		// entry gets it on the next read.
		if (!contactList.containsKey("item_new_friends")) {
			// the requests entry ("申请与通知") heads the list even before the first chat login
			User newFriends = new User();
			newFriends.setUsername("item_new_friends");
			newFriends.setNick("申请与通知");
			newFriends.setHeader("");
			contactList.put("item_new_friends", newFriends);
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * Cached after the first read. While nothing is stored, this stays null and the preferences
	 * are read again on each call.
	 */
	public String getHXId() {
		if (hxId == null) {
			hxId = prefs().getString("username", null);
		}
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
		prefs().edit().putString("username", hxId).commit();
	}

	public String getPassword() {
		if (password == null) {
			password = prefs().getString("pwd", null);
		}
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
		prefs().edit().putString("pwd", password).commit();
	}

	/**
	 * Signs out of the chat service and forgets the account and its contacts.
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// Only the password is cleared; the id stays stored. Putting null removes the key, so
		// getPassword returns null afterwards.
		setPassword(null);
		// The next getContactList reloads from the database, whose rows are left as they are.
		contactList = null;
		// The callback runs at once on the calling thread, and may be null.
		if (callback != null) {
			callback.onSuccess();
		}
	}

	private SharedPreferences prefs() {
		return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Example: "10023" gets uid 10023, while "abc" keeps uid 0. The header "#" and the nickname
	 * set to the id hold until the profile arrives.
	 */
	private void addContact(String username) {
		User user = new User();
		user.setUsername(username);
		try {
			user.setUid(Long.parseLong(username));
		} catch (NumberFormatException e) {
			// a chat id that is not a uid keeps uid 0
		}
		user.setNick(username);
		user.setHeader("#");
		getContactList().put(username, user);
		new UserDao(appContext).saveContact(user);
	}

	/** A new friend's profile (nickname) comes with the server's friend list: the friends list fetches it. */
	private void syncFriends() {
		appContext.sendBroadcast(new Intent(ACTION_CONTACT_AGREED));
	}

	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactAdded(List<String> usernames) {
			for (String username : usernames) {
				// Skips users already listed, so a known nickname and header are not replaced with
				// the bare id.
				if (!getContactList().containsKey(username)) {
					addContact(username);
				}
			}
			appContext.sendBroadcast(new Intent(ACTION_CONTACT_CHANGED));
			// Sent after the change broadcast, so lists already hold the new contact when the
			// profile fetch starts.
			syncFriends();
		}

		@Override
		public void onContactDeleted(List<String> usernames) {
			UserDao dao = new UserDao(appContext);
			for (String username : usernames) {
				getContactList().remove(username);
				dao.deleteContact(username);
			}
			appContext.sendBroadcast(new Intent(ACTION_CONTACT_CHANGED));
		}

		@Override
		public void onContactInvited(String username, String reason) {
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setReason(reason);
			msg.setTime(System.currentTimeMillis());
			msg.setStatus(InviteMesageStatus.BEINVITEED);
			// saveMessage replaces an earlier request from the same user, but the unread count
			// still goes up by one.
			new InviteMessgeDao(appContext).saveMessage(msg);
			User newFriends = getContactList().get("item_new_friends");
			if (newFriends != null) {
				newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
			}
			appContext.sendBroadcast(new Intent(ACTION_CONTACT_CHANGED));
		}

		@Override
		public void onContactAgreed(String username) {
			if (!getContactList().containsKey(username)) {
				addContact(username);
			}
			appContext.sendBroadcast(new Intent(ACTION_CONTACT_CHANGED));
			syncFriends();
		}

		@Override
		public void onContactRefused(String username) {
		}
	}
}
