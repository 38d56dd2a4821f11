/*
 * Contract for parsers that consume a JSON body and return an int status.
 */
package com.telrevio.json;

import android.content.Context;

import org.json.JSONException;

public interface IJsonParse {

	int parse(Context context, String jsonString) throws JSONException;
}
