/*
 * The user's own profile; toJson writes it with Gson, and the getters return the stored strings
 * unchanged.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * The user's profile as kept in UserConfig (as JSON).
 */
public class PersonInfo {

	private String nickName;
	private String gender;
	/**
	 * Height and weight are strings, so StepService.profileValue parses them with Float.parseFloat
	 * and falls back to its defaults when they are null or not numeric.
	 */
	private String height;
	private String weight;
	private String birthday;

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getNickName() {
		return nickName;
	}

	public String getGender() {
		return gender;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getBirthday() {
		return birthday;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
