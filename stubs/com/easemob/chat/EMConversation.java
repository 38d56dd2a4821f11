// Stand-in for the Easemob chat SDK's EMConversation: the messages between the signed-in user and one
// other user, kept in memory by the chat stand-in (EMChatManager.getConversation).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	/** Adds the message once (a message already here, by id, is not added again). */
	public synchronized void addMessage(EMMessage message) {
		for (EMMessage m : messages) {
			if (m.msgId.equals(message.msgId)) {
				return;
			}
		}
		messages.add(message);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : messages) {
			if (m.unread) {
				n++;
			}
		}
		return n;
	}
}
