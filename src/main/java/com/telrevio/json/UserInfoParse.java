/*
 * Loads the user profile from the server response into UserConfig. An empty nickname only sets the
 * Spalish flag, stores nothing else and skips save. Otherwise the fields go into a PersonInfo
 * whose JSON form becomes the user info, gender and photo URL are also set directly, and the
 * config is saved.
 */
package com.telrevio.json;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.telrevio.R;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.JsonUtil;
import com.telrevio.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析用户信息并保存到本地
 */
@SuppressLint("UseValueOf")
public class UserInfoParse implements IJsonParse {

    @SuppressLint("UseValueOf")
    @Override
    public int parse(Context context, String jsonString) throws JSONException {
        JSONObject dataJson = new JSONObject(jsonString);
        PersonInfo person = new PersonInfo();
        LogUtil.i("APP","个人信息"+dataJson.toString());


        if(TextUtils.isEmpty(dataJson.getString("nickname"))||dataJson.getString("nickname").equals("")){
            UserConfig.getInstance(context).setSpalish(true);
        }else{
            person.setBirthday(dataJson.getString("birthday"));
            person.setGender(dataJson.getString("gender"));

            // Height and weight are stored only when JsonUtil.isFoundKeyValueNull reports false
            // for the key. The double is narrowed to float and truncated toward zero, so 172.8
            // becomes "172".
            if(!JsonUtil.isFoundKeyValueNull("height",jsonString)){
                Double fHeight = dataJson.getDouble("height");
                int iHeight = new Float(fHeight).intValue();
                person.setHeight(String.valueOf(iHeight));
            }
            if(!JsonUtil.isFoundKeyValueNull("weight",jsonString)){
                double fWeight = dataJson.getDouble("weight");
                int iWeight = new Float(fWeight).intValue();
                person.setWeight(String.valueOf(iWeight));
            }


            person.setNickName(dataJson.getString("nickname"));
            //性别存在UserConfig里
            UserConfig.getInstance(context).setGender(dataJson.getString("gender"));
            // An empty icon sets the photo URL to null; otherwise the URL is the server_url
            // resource plus /files/ and the icon name.
            if(TextUtils.isEmpty(dataJson.getString("icon"))){
                UserConfig.getInstance(context).setPhotoURL(null);
            }else{
                UserConfig.getInstance(context).setPhotoURL(context.getString(R.string.server_url) + "/files/" + dataJson.getString("icon"));
            }
            UserConfig.getInstance(context).setUserInfo(person.toJson());

            UserConfig.getInstance(context).save(context);
        }
        return 0;
    }
}
