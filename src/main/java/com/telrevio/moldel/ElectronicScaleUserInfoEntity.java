/*
 * Maps one scale user slot to a row of TB_SCALE_USER, keyed by USERID. The (userId, flag)
 * constructor makes a slot with just its number and FLAG, for example (3, 1) for a free slot 3.
 * The other numeric fields are filled through setters, while NICKNAME, FLAG, URI and EMAIL can
 * only be read here.
 */
package com.telrevio.moldel;

import com.telrevio.sqlite.Column;
import com.telrevio.sqlite.Id;
import com.telrevio.sqlite.Table;

import java.io.Serializable;

/**
 * One of the ten user slots of the scale (USERID 0 to 9); FLAG 1 marks a free slot.
 */
@Table(name = "TB_SCALE_USER")
public class ElectronicScaleUserInfoEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * USERID is the primary key, so each of the ten slot numbers, 0 to 9, has at most one row
	 * regardless of EMAIL.
	 */
	@Id
	@Column(name = "USERID", type = "INTEGER")
	private int userId;
	@Column(name = "HEADER", type = "INTEGER")
	private int header;
	@Column(name = "USERSEX", type = "INTEGER")
	private int userSex;
	@Column(name = "TYPE", type = "INTEGER")
	private int type;
	@Column(name = "HEIGHT", type = "INTEGER")
	private int height;
	@Column(name = "AGE", type = "INTEGER")
	private int age;
	@Column(name = "WEIGHTUNIT", type = "INTEGER")
	private int weightUnit;
	/**
	 * CHECKSUM is stored as the plain int the caller gives; nothing here computes it or checks it
	 * against the other fields.
	 */
	@Column(name = "CHECKSUM", type = "INTEGER")
	private int checkSum;
	@Column(name = "NICKNAME", type = "TEXT")
	private String nickName;
	@Column(name = "FLAG", type = "INTEGER")
	private int flag;
	@Column(name = "URI", type = "TEXT")
	private String uri;
	@Column(name = "EMAIL", type = "TEXT")
	private String email;

	public ElectronicScaleUserInfoEntity() {
	}

	public ElectronicScaleUserInfoEntity(int userId, int flag) {
		this.userId = userId;
		this.flag = flag;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getHeader() {
		return header;
	}

	public void setHeader(int header) {
		this.header = header;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}

	public int getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(int checkSum) {
		this.checkSum = checkSum;
	}

	public String getNickName() {
		return nickName;
	}

	public int getFlag() {
		return flag;
	}

	public String getUri() {
		return uri;
	}

	public String getEmail() {
		return email;
	}
}
