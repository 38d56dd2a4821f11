/*
 * Friend-list request body: uid and password plus a nested HxFriendList query, all written by
 * toJson as one Gson JSON object.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Friend list request.
 */
public class HxFriendListEntity {

	private long uid;
	private String password;
	/**
	 * Created up front, so callers can set the uid and time through getContent.
	 */
	private HxFriendList content = new HxFriendList();

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContent(HxFriendList content) {
		this.content = content;
	}

	public HxFriendList getContent() {
		return content;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
