/*
 * Maps the content object of an add-friend response into an HxAddFriendResponseEntity, copying
 * profile fields one to one. Any absent or mistyped key throws JSONException rather than yielding
 * a partly filled entity.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.moldel.HxAddFriendResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class HxAddFriendsSuccessParse implements IJsonParseObject {

	@Override
	public HxAddFriendResponseEntity parse(Context context, String jsonString) throws JSONException {
		
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONObject contentJson = jsonObject.getJSONObject("content");
		
		
		HxAddFriendResponseEntity response = new HxAddFriendResponseEntity();

		response.setNickname(contentJson.getString("nickname"));
		response.setIcon(contentJson.getString("icon"));
		// uid is read as a long, while height and weight are read as ints.
		response.setUid(contentJson.getLong("uid"));
		response.setCity(contentJson.getString("city"));
		response.setGender(contentJson.getString("gender"));
		response.setHeight(contentJson.getInt("height"));
		
		response.setWeight(contentJson.getInt("weight"));
		response.setSignature(contentJson.getString("signature"));
		response.setBirthday(contentJson.getString("birthday"));
		
		return response;
	}

}
