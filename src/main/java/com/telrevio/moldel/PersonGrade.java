/*
 * Grade request body carrying only the user's uid and password, turned into JSON by toJson with a
 * new Gson.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Grade request of one user.
 */
public class PersonGrade {

	private long uid;
	private String password;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
