/*
 * Holds a friend's profile data; it exposes setters only, with no getters and no toJson of its
 * own.
 */
package com.telrevio.moldel;

/**
 * Profile of a user (getProfile answer read for a friend).
 */
public class HxFriendsModel {

	private long uid;
	private String nickname;
	private String icon;
	private String city;
	private String gender;
	/**
	 * Height and weight are ints that stay 0 when not set, unlike PersonInfo, which keeps them as
	 * text.
	 */
	private int height;
	private int weight;
	/**
	 * Birthday is plain text, and no format is checked here.
	 */
	private String birthday;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

}
