// Stand-in for the Tencent QQ SDK's UserInfo: the profile of the signed-in QQ user. The stand-in knows
// no real QQ profile, so it answers with a nickname made from the open id, gender "男" and no head image
// ("figureurl_qq_2" empty), on the main thread; without a sign-in it answers with an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		final String openId = token.getOpenId();
		final JSONObject json = new JSONObject();
		try {
			if (openId != null) {
				json.put("ret", 0);
				json.put("nickname", "QQ" + openId.substring(openId.length() - 6));
				json.put("gender", "男");
				json.put("figureurl_qq_2", "");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openId == null) {
					listener.onError(new UiError(100030, "not signed in", null));
				} else {
					listener.onComplete(json);
				}
			}
		});
	}
}
