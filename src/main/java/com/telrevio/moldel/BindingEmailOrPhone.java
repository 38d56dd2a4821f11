package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Request binding an e-mail or phone number to the account.
 */
public class BindingEmailOrPhone {

	private long uid;
	private String password;
	private BindingContent content;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContent(BindingContent content) {
		this.content = content;
	}

	public String toJson() {
		// content goes out as a nested object with its own text and platform keys.
		return new Gson().toJson(this);
	}

}
