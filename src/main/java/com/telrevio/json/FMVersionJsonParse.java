/*
 * Stores the given text, without parsing it, as the FM version info in UserConfig, persists it
 * with save, and returns 0.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.moldel.UserConfig;

import org.json.JSONException;

public class FMVersionJsonParse implements IJsonParse {

    @Override
    public int parse(Context context, String jsonString) throws JSONException {
        UserConfig.getInstance(context).setFmVersionInfo(jsonString);
        UserConfig.getInstance(context).save(context);
        return 0;
    }
}
