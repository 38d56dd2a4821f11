/*
 * Holds the fields of a sport download request and turns them into JSON with Gson. The keys are
 * the field names, so renaming a field here changes the request the server receives.
 */
package com.telrevio.moldel;

import com.google.gson.Gson;

/**
 * Sport download request: granularity, data type and the time range (yyyyMMddHHmm).
 */
public class DlPedoData {

	private long uid;
	private String password;
	private String granu;
	private String data_type;
	private String startTime;
	private String endTime;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setGranu(String granu) {
		this.granu = granu;
	}

	public void setData_type(String data_type) {
		this.data_type = data_type;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
