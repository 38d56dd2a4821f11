// Stand-in for the Easemob chat SDK's EMMessage: one chat message kept by the in-process chat
// stand-in (see EMChatManager).
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT
	}

	private final Type type;
	String msgId = UUID.randomUUID().toString();
	String from;
	String to;
	boolean unread;
	private TextMessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type);
		m.from = EMChatManager.getInstance().getCurrentUser();
		return m;
	}

	/** The copy that lands in the receiver's conversation. */
	EMMessage received() {
		EMMessage m = new EMMessage(type);
		m.msgId = msgId;
		m.from = from;
		m.to = to;
		m.body = body;
		m.attributes.putAll(attributes);
		m.unread = true;
		return m;
	}

	public void addBody(TextMessageBody body) {
		this.body = body;
	}

	public TextMessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	/** Sets the user name the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}
}
