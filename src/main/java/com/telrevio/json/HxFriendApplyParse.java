/*
 * Parses the friend-application response only so it can be logged. Malformed JSON throws, nothing
 * is stored, and 0 is returned.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加好友
 */
public class HxFriendApplyParse implements IJsonParse {
	
	@Override
	public int parse(Context context, String jsonString) throws JSONException {
		
		JSONObject dataJson = new JSONObject(jsonString);
    LogUtil.i("APP", "申请好友返回的值"+dataJson.toString());
		return 0;
	}
}
