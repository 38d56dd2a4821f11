// Stand-in for the Easemob chat SDK's EMChatManager: sign-in and messages of the in-process chat
// stand-in (ChatStore). Login creates the account on first use and does not check the password (the
// chat service itself is not rebuilt); a sent message lands in both users' conversations, unread on the
// receiver's side; invitations are answered here. Callbacks are answered at once on the calling thread.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.trim().length() == 0) {
			callback.onError(-1, "empty user name");
			return;
		}
		synchronized (ChatStore.class) {
			ChatStore.Account a = ChatStore.account(userName);
			if (a.password == null) {
				a.password = password;
			}
			currentUser = userName;
		}
		callback.onSuccess();
		EMContactManager.getInstance().deliverEvents();
	}

	public void logout() {
		currentUser = null;
	}

	/** Conversations live in memory already; nothing to load. */
	public void loadAllConversations() {
	}

	/** The stand-in shows no notifications, so there is nothing to reset. */
	public void activityResumed() {
	}

	public boolean updateCurrentUserNick(String nick) {
		String me = currentUser;
		if (me == null) {
			return false;
		}
		synchronized (ChatStore.class) {
			ChatStore.account(me).nick = nick;
		}
		return true;
	}

	/** The signed-in user's conversation with userName (a detached one when nobody is signed in). */
	public EMConversation getConversation(String userName) {
		String me = currentUser;
		if (me == null) {
			return new EMConversation();
		}
		synchronized (ChatStore.class) {
			return ChatStore.account(me).conversation(userName);
		}
	}

	public int getUnreadMsgsCount() {
		String me = currentUser;
		int n = 0;
		if (me != null) {
			synchronized (ChatStore.class) {
				for (EMConversation c : ChatStore.account(me).conversations.values()) {
					n += c.getUnreadMsgCount();
				}
			}
		}
		return n;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		String me = currentUser;
		if (me == null) {
			callback.onError(-1, "not logged in");
			return;
		}
		if (message.getTo() == null || message.getTo().length() == 0) {
			callback.onError(-1, "no receiver");
			return;
		}
		synchronized (ChatStore.class) {
			message.from = me;
			ChatStore.account(me).conversation(message.getTo()).addMessage(message);
			ChatStore.account(message.getTo()).conversation(me).addMessage(message.received());
		}
		callback.onSuccess();
	}

	public void acceptInvitation(String from) throws EaseMobException {
		String me = EMContactManager.me();
		synchronized (ChatStore.class) {
			ChatStore.Account mine = ChatStore.account(me);
			if (!mine.invitedBy.remove(from)) {
				throw new EaseMobException("no invitation from " + from);
			}
			ChatStore.Account other = ChatStore.account(from);
			mine.contacts.add(from);
			other.contacts.add(me);
			other.invitedBy.remove(me);
			other.events.add(new Object[] { ChatStore.AGREED, me, null });
			other.events.add(new Object[] { ChatStore.ADDED, me, null });
			mine.events.add(new Object[] { ChatStore.ADDED, from, null });
		}
		EMContactManager.getInstance().deliverEvents();
	}

	public void refuseInvitation(String from) throws EaseMobException {
		String me = EMContactManager.me();
		synchronized (ChatStore.class) {
			if (!ChatStore.account(me).invitedBy.remove(from)) {
				throw new EaseMobException("no invitation from " + from);
			}
			ChatStore.account(from).events.add(new Object[] { ChatStore.REFUSED, me, null });
		}
		EMContactManager.getInstance().deliverEvents();
	}
}
