package com.telrevio.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/** Whether the JSON object text holds the key. */
	public static boolean isFound(String key, String jsonString) {
		try {
			// Text that does not parse as a JSON object gives false instead of throwing.
			return new JSONObject(jsonString).has(key);
		} catch (JSONException e) {
			return false;
		}
	}

	/** Whether the key is missing from the JSON object text or holds null or "". */
	public static boolean isFoundKeyValueNull(String key, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			// optString turns non-string values into text, so only a value printing as empty
			// counts as empty. Unparsable text counts as missing.
			return !json.has(key) || json.isNull(key) || "".equals(json.optString(key));
		} catch (JSONException e) {
			return true;
		}
	}
}
