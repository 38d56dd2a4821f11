/*
 * Builds an HxFriendsModel from the top-level object of the body, not from a content wrapper as
 * the other friend parsers do. Unlike them it reads no signature, and any missing key throws
 * JSONException.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.moldel.HxFriendsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class HxFriendAdded implements IJsonParseObject {

	@SuppressWarnings("unchecked")
	@Override
	public HxFriendsModel parse(Context context, String jsonString) throws JSONException {
		
		JSONObject dataJson = new JSONObject(jsonString);
		HxFriendsModel model = new HxFriendsModel();
		model.setBirthday(dataJson.getString("birthday"));
		model.setGender(dataJson.getString("gender"));
		model.setHeight(dataJson.getInt("height"));
		model.setWeight(dataJson.getInt("weight"));
		model.setIcon(dataJson.getString("icon"));
		model.setNickname(dataJson.getString("nickname"));
		model.setUid(dataJson.getLong("uid"));
		model.setCity(dataJson.getString("city"));
		return model ;
	}

}
