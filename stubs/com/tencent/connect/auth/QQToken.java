// Stand-in for the Tencent QQ SDK's QQToken: the open id and access token of a QQ sign-in.
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;
	private String openId, accessToken;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void set(String openId, String accessToken) {
		this.openId = openId;
		this.accessToken = accessToken;
	}
}
