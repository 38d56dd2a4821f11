/*
 * Unwraps the server envelope before handing the payload to a typed parser. resp_code must be 0,
 * and resp_text is Base64-decoded into JSON whose errorid must also be 0. Only then does the
 * wrapped IJsonParseObject receive the decoded text.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseProxyObject implements IJsonParseObject {

	private IJsonParseObject jsonParseObject;

	public JsonParseProxyObject(IJsonParseObject jsonParseObject)
	{

		this. jsonParseObject=jsonParseObject;
	}

	@Override
	public <T> T parse(Context context, String jsonString)
			throws JSONException {
		JSONObject dataJson = new JSONObject(jsonString);
		// 读取jsonobject中的respcode
		int respCode = Integer.parseInt(dataJson
				.getString("resp_code"));
		// if resp_code=0则继续判断errorid
		if (respCode == 0) {
			String response = dataJson.getString("resp_text");
			String responseJson = new String(Base64.decode(response));
			// 将responsejson 从意义的jsonobject读取errorid
			int errorid = Integer.parseInt(new JSONObject(responseJson)
					.getString("errorid"));
			// 如果errorid等于0 说明返回正常
			if (errorid == 0 && jsonParseObject != null) 
			{
				return jsonParseObject.parse(context, responseJson);
			}
		}

		// Null covers every other case: a nonzero resp_code, a nonzero errorid, or a null
		// delegate.
		return null;
	}

}
