/*
 * Contract for parsers that build a result of the caller's chosen type from JSON.
 */
package com.telrevio.json;

import android.content.Context;

import org.json.JSONException;

public interface IJsonParseObject {

	<T> T  parse(Context context,String jsonString)throws JSONException;
}
