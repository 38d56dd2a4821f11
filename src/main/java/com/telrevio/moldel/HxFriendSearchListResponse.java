/*
 * One user in the friend-search results, carrying only uid, nickname and icon, each with a plain
 * setter and getter and no checks.
 */
package com.telrevio.moldel;

/**
 * One user found by the friend search.
 */
public class HxFriendSearchListResponse {

	private long uid;
	private String nickname;
	private String icon;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIcon() {
		return icon;
	}

}
