package com.telrevio.moldel;

import com.google.gson.Gson;
import java.util.List;

/**
 * Sleep upload request: the user and one entry per night.
 */
public class UploadSleepData {

	private long uid;
	private String password;
	/**
	 * One SleepEntity per night; until setDatas is called the list is null and Gson omits it.
	 */
	private List<SleepEntity> datas;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDatas(List<SleepEntity> datas) {
		this.datas = datas;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
