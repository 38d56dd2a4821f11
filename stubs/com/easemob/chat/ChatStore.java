// Part of the Easemob chat SDK stand-in: the in-process, in-memory "chat server" shared by every user of
// this app process, keyed by user name. Nothing is sent over a network.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatStore {

	static final int INVITED = 1, AGREED = 2, REFUSED = 3, ADDED = 4, DELETED = 5;

	static class Account {
		String password;
		String nick;
		final Set<String> contacts = new LinkedHashSet<String>();
		/** users whose invitation to this user is still open */
		final Set<String> invitedBy = new LinkedHashSet<String>();
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		/** contact events waiting for this user's listener: {kind, user, reason} */
		final List<Object[]> events = new ArrayList<Object[]>();

		EMConversation conversation(String with) {
			EMConversation c = conversations.get(with);
			if (c == null) {
				c = new EMConversation();
				conversations.put(with, c);
			}
			return c;
		}
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();

	static synchronized Account account(String name) {
		Account a = accounts.get(name);
		if (a == null) {
			a = new Account();
			accounts.put(name, a);
		}
		return a;
	}
}
