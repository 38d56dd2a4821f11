/*
 * Records update information in UserConfig and saves it. When the body has a ver key, its first
 * two characters, url and updatedetail are stored; otherwise ver is set to "0".
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.moldel.UserConfig;
import com.telrevio.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionJsonParse implements IJsonParse {

    @Override
    public int parse(Context context, String jsonString) throws JSONException {
        JSONObject dataJson = new JSONObject(jsonString);
        if(JsonUtil.isFound("ver", jsonString)){
            // ver needs at least two characters; for example, "123" is stored as "12".
            UserConfig.getInstance(context).setVer(dataJson.getString("ver").substring(0, 2));
            UserConfig.getInstance(context).setUrl(dataJson.getString("url"));
            UserConfig.getInstance(context).setUpdateDetail(dataJson.getString("updatedetail"));
            UserConfig.getInstance(context).save(context);
        }else{
            UserConfig.getInstance(context).setVer("0");
            UserConfig.getInstance(context).save(context);
        }
        
        return 0;
    }
}
