/*
 * Collects a profile edit and serializes it with Gson, using field names as keys. Gson leaves out
 * null fields by default, so unset texts such as pwd are not sent. uid, height and weight are
 * primitives, so they are always sent, as 0 or 0.0 when unset.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Profile edit request; pwd, when set, is the new password.
 */
public class EdtProfile {

	private long uid;
	private String password;
	private String nickname;
	private String icon;
	private float height;
	private float weight;
	private String birthday;
	private String gender;
	private String meetset;
	private String clockset;
	private String secretset;
	private String bdaddress;
	/**
	 * password goes with uid to identify the account, while pwd, only when set, carries the new
	 * password; both can be present at once.
	 */
	private String pwd;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setMeetset(String meetset) {
		this.meetset = meetset;
	}

	public void setClockset(String clockset) {
		this.clockset = clockset;
	}

	public void setSecretset(String secretset) {
		this.secretset = secretset;
	}

	public void setBdaddress(String bdaddress) {
		this.bdaddress = bdaddress;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
