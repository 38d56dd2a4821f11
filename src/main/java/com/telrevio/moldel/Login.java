package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Login request: the account (e-mail or phone) and password, sent as JSON.
 */
public class Login {

	/**
	 * The account goes in email even when it is a phone number; the field name is the JSON key.
	 */
	private String email;
	private String password;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
