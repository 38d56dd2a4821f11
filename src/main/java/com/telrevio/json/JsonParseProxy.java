package com.telrevio.json;

import android.content.Context;

import com.telrevio.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unwraps the envelope: resp_code, then the Base64 "resp_text", then its errorid, before handing
 * the decoded JSON to the wrapped parser.
 */
public class JsonParseProxy implements IJsonParse {

	private IJsonParse jsonParse;

	public JsonParseProxy(IJsonParse jsonParse) {

		this.jsonParse = jsonParse;
	}

	/**
	 * @return 返回开关变量
	 * */
	@Override
	public int parse(Context context, String jsonString) throws JSONException {

			// 开关状态
			int resCode = 7;
			// 将jsonstring转换成jsonobject
			JSONObject dataJson = new JSONObject(jsonString);
			// 读取jsonobject中的respcode
			int respCode = Integer.parseInt(dataJson
					.getString("resp_code"));
			// if resp_code=0则继续判断errorid
			if (respCode == 0) {
				// For any resp_code other than 0, the initial 7 is returned unchanged.
				String response = dataJson.getString("resp_text");
				// 将base64解码并且强制转化为string
				String responseJson = new String(Base64.decode(response));
				// 将responsejson 从意义的jsonobject读取errorid
				int errorid = Integer.parseInt(new JSONObject(responseJson)
						.getString("errorid"));
				// 如果errorid等于0 说明返回正常
				if (errorid == 0 && jsonParse != null) {
					// The inner parser gets the decoded text, not the outer envelope.
					resCode = jsonParse.parse(context, responseJson);
				} else {
					// errorid itself (0 when there is nothing to parse, else the server's error code)
					resCode = errorid;
				}
		   }
			// 将resCode返回
			return resCode;
	}

}
