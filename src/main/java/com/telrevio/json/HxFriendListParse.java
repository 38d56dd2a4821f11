/*
 * Builds a friend list from a response whose content object carries getFriendTime and a data
 * array. One HxFriendListResponse is filled per array element and added to the list that the
 * HxFriendListResponseEntity provides. Any missing key or wrong type throws JSONException, so no
 * partly built entity is returned.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.moldel.HxFriendListResponse;
import com.telrevio.moldel.HxFriendListResponseEntity;
import com.telrevio.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HxFriendListParse implements IJsonParseObject {

    @Override
    public HxFriendListResponseEntity parse(Context context, String jsonString) throws JSONException {
        JSONObject dataJson = new JSONObject(jsonString);

        HxFriendListResponseEntity friendListResponseEntity = new HxFriendListResponseEntity();
        // Entries are appended to this list in array order and then set back on the entity; an
        // empty data array leaves the list as the entity created it.
        List<HxFriendListResponse> lists = friendListResponseEntity.getList();
        JSONObject content=dataJson.getJSONObject("content");
        friendListResponseEntity.setGetFriendTime(content.getLong("getFriendTime"));

        JSONArray jsonArray = content.getJSONArray("data");
        for (int i = 0; i < jsonArray.length(); i++) {
            HxFriendListResponse friendListResponse = new HxFriendListResponse();
            JSONObject object = jsonArray.getJSONObject(i);
            friendListResponse.setIcon(object.getString("icon"));
            friendListResponse.setNickname(object.getString("nickname"));
            friendListResponse.setUid(object.getLong("uid"));
            friendListResponse.setBirthday(object.getString("birthday"));
            friendListResponse.setCity(object.getString("city"));
            friendListResponse.setGender(object.getString("gender"));
            friendListResponse.setHeight(object.getInt("height"));
            friendListResponse.setWeight(object.getInt("weight"));
            friendListResponse.setSignature(object.getString("signature"));
            lists.add(friendListResponse);
        }

        friendListResponseEntity.setList(lists);
        // The whole response body is logged only after every entry has parsed.
        LogUtil.i("APP", "HxFriendListParse" + dataJson.toString());
        return friendListResponseEntity;
    }

}
