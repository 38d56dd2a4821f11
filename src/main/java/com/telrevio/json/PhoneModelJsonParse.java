/*
 * Reads the url key, stores it as the phone URL in UserConfig, saves, and returns the same string;
 * a missing url throws JSONException before anything is stored.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.moldel.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneModelJsonParse implements IJsonParseObject {

    @Override
    public String parse(Context context, String jsonString) throws JSONException {
        JSONObject dataJson = new JSONObject(jsonString);
        String PhoneUrl=dataJson.getString("url");
        UserConfig.getInstance(context).setPhoneUrl(PhoneUrl);
        UserConfig.getInstance(context).save(context);
        return PhoneUrl;
    }

}
