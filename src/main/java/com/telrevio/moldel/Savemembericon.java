package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Photo upload: the user's picture as a Base64 string in icon.
 */
public class Savemembericon {

	private long uid;
	private String password;
	/**
	 * icon carries the whole picture as Base64 text, so the request is about a third larger than
	 * the picture itself.
	 */
	private String icon;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
