package com.telrevio.moldel;

import com.google.gson.Gson;
import java.util.List;

/**
 * Sport upload request: the user and the records to upload.
 */
public class UploadEntity {

	private long uid;
	private String password;
	/**
	 * datas is sent as given; a null list is left out of the JSON by Gson.
	 */
	private List<UploadData> datas;

	public UploadEntity(long uid, String password, List<UploadData> datas) {
		this.uid = uid;
		this.password = password;
		this.datas = datas;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
