/*
 * Builds the photo URL from the server_url string resource, then /files/, then the returned
 * filename. It stores the URL in UserConfig, saves, and returns 0.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.R;
import com.telrevio.moldel.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写到UserConfig
 */
public class MenberPhotoParse implements IJsonParse {
	
	@Override
	public int parse(Context context, String jsonString) throws JSONException {
		JSONObject dataJson = new JSONObject(jsonString);
		
		String end = dataJson.getString("filename");
		
		UserConfig.getInstance(context).setPhotoURL(context.getString(R.string.server_url) + "/files/"+end);
		
		UserConfig.getInstance(context).save(context);
		return 0;
	}
}
