package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * QQ or WeChat log in request: the open id and the type ("qq" or "wx").
 */
public class QQLoginContent {

	private String openid;
	/**
	 * Both fields are fixed at construction; there are no setters.
	 */
	private String type;

	public QQLoginContent(String openid, String type) {
		this.openid = openid;
		this.type = type;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
