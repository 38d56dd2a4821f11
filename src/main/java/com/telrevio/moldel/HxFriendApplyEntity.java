/*
 * Friend-add request body: uid and password sit beside a nested HxFriendApply, and toJson
 * serializes the whole object with Gson.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Friend request (userFriend#addFriend).
 */
public class HxFriendApplyEntity {

	private long uid;
	private String password;
	/**
	 * Starts non-null, so the content from getContent can be filled in place before toJson.
	 */
	private HxFriendApply content = new HxFriendApply();

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContent(HxFriendApply content) {
		this.content = content;
	}

	public HxFriendApply getContent() {
		return content;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
