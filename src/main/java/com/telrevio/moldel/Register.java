package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Register request: user name (phone or e-mail), password, nickname and platform (1 e-mail, 2 phone).
 */
public class Register {

	private String username;
	private String password;
	private String nickname;
	/**
	 * platform is 1 for an e-mail user name and 2 for a phone number; an unset platform stays 0.
	 */
	private int platform;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
