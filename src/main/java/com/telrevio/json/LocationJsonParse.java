/*
 * Parses the body so that malformed JSON throws, then persists the current UserConfig through save
 * without reading any field, and returns 0.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.moldel.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationJsonParse implements IJsonParse {

	@Override
	public int parse(Context context, String jsonString) throws JSONException {
		JSONObject dataJson = new JSONObject(jsonString);

        UserConfig.getInstance(context).save(context);
      
		return 0;
	}

}
