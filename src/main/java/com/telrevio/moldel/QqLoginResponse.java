package com.telrevio.moldel;

/**
 * Answer of a QQ or WeChat log in.
 */
public class QqLoginResponse {

	private long uid;
	private String password;
	/**
	 * password and plaintextpassword are separate fields; each needs its own setter call.
	 */
	private String plaintextpassword;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPlaintextpassword(String plaintextpassword) {
		this.plaintextpassword = plaintextpassword;
	}

}
