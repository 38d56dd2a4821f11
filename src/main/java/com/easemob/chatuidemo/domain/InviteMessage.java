/*
 * Holds one received friend request: its database row id, the sender's chat id, the message, the
 * time received in milliseconds and its state. The DAO stores the state by enum ordinal, so the
 * order of the constants matters.
 */
package com.easemob.chatuidemo.domain;

/**
 * A friend request received from another user, kept until it is accepted or refused.
 */
public class InviteMessage {
	private int id;
	private String from;
	private String reason;
	private long time;
	private InviteMesageStatus status;

	/**
	 * The constants are stored by ordinal, so a new one must go at the end to keep existing rows
	 * readable.
	 */
	public enum InviteMesageStatus {
		/** 收到的好友申请 */
		BEINVITEED,
		/** 已同意 */
		AGREED,
		/** 已拒绝 */
		REFUSED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
