/*
 * Friend-search request body: uid and password plus an HxFriendSearch with nickname and page,
 * serialized together by toJson.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Friend search request.
 */
public class HxFriendSearchEntity {

	private long uid;
	private String password;
	/**
	 * Null until setContent is called; by default Gson then leaves the content key out of the
	 * JSON.
	 */
	private HxFriendSearch content;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContent(HxFriendSearch content) {
		this.content = content;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
