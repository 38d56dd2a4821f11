/*
 * Request body for uploading GPS tracks: the user's id and password plus a list of tracks, turned
 * into JSON by Gson from its private fields.
 */
package com.telrevio.gps.moldel;

import com.google.gson.Gson;
import java.util.List;

/**
 * GPS track upload request: the user and the tracks.
 */
public class UploadTrackData {

	private long uid;
	private String password;
	private List<TrackEntity> datas;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDatas(List<TrackEntity> datas) {
		this.datas = datas;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
