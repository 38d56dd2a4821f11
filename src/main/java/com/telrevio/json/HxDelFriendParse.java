/*
 * Parses the delete-friend response only to log it. Malformed JSON throws; otherwise nothing is
 * stored and 0 is returned.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HxDelFriendParse implements IJsonParse {
	
	@Override
	public int parse(Context context, String jsonString) throws JSONException {
		
		JSONObject dataJson = new JSONObject(jsonString);
		LogUtil.i("APP", "删除好友后的返回值"+ dataJson.toString());
		return 0;
	}
}
