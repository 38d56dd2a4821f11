/*
 * Request body asking for the picture of a phone model, sent with the user's uid and password as
 * one Gson JSON object.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Request for the picture of the phone model.
 */
public class PhoneModel {

	private long uid;
	private String password;
	/**
	 * Gson uses the field name as written, so the JSON key is phone_model.
	 */
	private String phone_model;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone_model(String phone_model) {
		this.phone_model = phone_model;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
