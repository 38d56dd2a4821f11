// Stand-in for the Easemob chat SDK's EMContactManager: the contacts of the in-process chat stand-in
// (ChatStore). An invitation waits in the other user's account and reaches that user's
// EMContactListener when they are signed in (EMChatManager.acceptInvitation makes both users contacts).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();
	private EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
		deliverEvents();
	}

	static String me() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException("not logged in");
		}
		return me;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		String me = me();
		synchronized (ChatStore.class) {
			return new ArrayList<String>(ChatStore.account(me).contacts);
		}
	}

	public void addContact(String toAdd, String reason) throws EaseMobException {
		String me = me();
		if (toAdd == null || toAdd.length() == 0 || toAdd.equals(me)) {
			throw new EaseMobException("cannot add " + toAdd);
		}
		synchronized (ChatStore.class) {
			if (ChatStore.account(me).contacts.contains(toAdd)) {
				throw new EaseMobException(toAdd + " is already a contact");
			}
			ChatStore.Account other = ChatStore.account(toAdd);
			other.invitedBy.add(me);
			other.events.add(new Object[] { ChatStore.INVITED, me, reason });
		}
		deliverEvents();
	}

	public void deleteContact(String name) throws EaseMobException {
		String me = me();
		synchronized (ChatStore.class) {
			ChatStore.account(me).contacts.remove(name);
			ChatStore.Account other = ChatStore.account(name);
			if (other.contacts.remove(me)) {
				other.events.add(new Object[] { ChatStore.DELETED, me, null });
			}
		}
	}

	/** Hands the signed-in user's waiting contact events to the listener. */
	void deliverEvents() {
		String me = EMChatManager.getInstance().getCurrentUser();
		EMContactListener l = listener;
		if (me == null || l == null) {
			return;
		}
		List<Object[]> events;
		synchronized (ChatStore.class) {
			List<Object[]> waiting = ChatStore.account(me).events;
			events = new ArrayList<Object[]>(waiting);
			waiting.clear();
		}
		for (Object[] e : events) {
			String user = (String) e[1];
			switch ((Integer) e[0]) {
			case ChatStore.INVITED:
				l.onContactInvited(user, (String) e[2]);
				break;
			case ChatStore.AGREED:
				l.onContactAgreed(user);
				break;
			case ChatStore.REFUSED:
				l.onContactRefused(user);
				break;
			case ChatStore.ADDED:
				l.onContactAdded(Collections.singletonList(user));
				break;
			default:
				l.onContactDeleted(Collections.singletonList(user));
				break;
			}
		}
	}
}
