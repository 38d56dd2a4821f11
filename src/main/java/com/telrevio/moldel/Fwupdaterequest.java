/*
 * Builds the firmware update request and serializes it with Gson, keyed by field name. uid, needFW
 * and deviceversion are primitives and always sent, as 0 when unset, while unset texts are left
 * out.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Firmware update request: the band's model, platform and firmware version.
 */
public class Fwupdaterequest {

	private long uid;
	private String password;
	private String devicemodel;
	private int needFW;
	private String platform;
	private int deviceversion;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDevicemodel(String devicemodel) {
		this.devicemodel = devicemodel;
	}

	public void setNeedFW(int needFW) {
		this.needFW = needFW;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setDeviceversion(int deviceversion) {
		this.deviceversion = deviceversion;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
