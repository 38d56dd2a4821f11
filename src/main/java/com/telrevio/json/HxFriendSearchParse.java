/*
 * Reads one page of friend search results. The content object supplies the page number and a data
 * array, and each entry yields an HxFriendSearchListResponse. Results are appended in array order
 * to the list the HxFriendSearchListResponseEntity returns, and the final count is logged.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.moldel.HxFriendSearchListResponse;
import com.telrevio.moldel.HxFriendSearchListResponseEntity;
import com.telrevio.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索好友
 */
public class HxFriendSearchParse implements IJsonParseObject {

	@SuppressWarnings("unchecked")
	@Override
	public HxFriendSearchListResponseEntity parse(Context context, String jsonString) throws JSONException {
		
		HxFriendSearchListResponseEntity entity = new HxFriendSearchListResponseEntity();
		List<HxFriendSearchListResponse> friendList = entity.getFriendList();
		JSONObject content=new JSONObject(jsonString).getJSONObject("content");

		JSONArray jsonArray = content.getJSONArray("data");

        entity.setPage(content.getInt("page"));

		// Only uid, nickname and icon are read per entry, so other keys in an entry are ignored;
		// for example, a data array of three entries logs a size of 3.
		for (int i = 0; i < jsonArray.length(); i++) {
			HxFriendSearchListResponse hxFriendBean = new HxFriendSearchListResponse();	
			JSONObject object = jsonArray.getJSONObject(i);
			hxFriendBean.setUid(object.getLong("uid"));
			hxFriendBean.setNickname(object.getString("nickname"));
			hxFriendBean.setIcon(object.getString("icon"));
			friendList.add(hxFriendBean);
		}
		
		entity.setFriendList(friendList);
		LogUtil.i("HxFriendSearchParse", "Back Parameters="+entity.getFriendList().size());
		return entity;
	}

}
