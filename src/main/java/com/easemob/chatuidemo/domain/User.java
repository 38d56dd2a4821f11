package com.easemob.chatuidemo.domain;

/**
 * One chat contact: the chat id (the user's uid as text), the nickname, the index letter the
 * list groups by and the count of unread messages or requests.
 */
public class User {
	/**
	 * 0 when the chat id is not a number.
	 */
	private long uid;
	private String username;
	private String nick;
	private String header;
	/**
	 * Held only in memory. UserDao does not store it, so it resets on reload.
	 */
	private int unreadMsgCount;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
