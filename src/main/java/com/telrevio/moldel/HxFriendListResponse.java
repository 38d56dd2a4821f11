/*
 * Holds one friend's profile entry from the friend-list answer. Every field has a plain setter and
 * getter, and nothing here checks or converts the values.
 */
package com.telrevio.moldel;

/**
 * One friend of the friend list answer.
 */
public class HxFriendListResponse {

	private long uid;
	private String nickname;
	private String icon;
	private String city;
	private String gender;
	/**
	 * Height and weight are ints that stay 0 until set, while the String fields stay null.
	 */
	private int height;
	private int weight;
	private String signature;
	/**
	 * Birthday is kept as text; no date format is parsed or checked here.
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

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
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

	public String getCity() {
		return city;
	}

	public String getGender() {
		return gender;
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public String getSignature() {
		return signature;
	}

	public String getBirthday() {
		return birthday;
	}

}
