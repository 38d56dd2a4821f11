// Stand-in for the WeChat SDK's WXAPIFactory. No WeChat app or server is reached: a sign-in request is
// answered at once, the way the signed-in user's data comes back to the app, by starting the requesting
// activity again with the extras "openid" (stable for this device and app id, see Tencent.openId),
// "nick" and "gender" (1); there is no head image, so no "headurl".
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

public class WXAPIFactory {

	/**
	 * checkSignature is ignored here; the WeChat SDK uses it to verify the installed WeChat app's
	 * signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				if (registered == null || req == null || req.scope == null) {
					return false;
				}
				String openId = "o" + Tencent.openId(context, "wx:" + registered).substring(0, 27);
				Intent back = new Intent(context, context.getClass());
				if (!(context instanceof Activity)) {
					back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				back.putExtra("openid", openId);
				back.putExtra("nick", "WeChat" + openId.substring(openId.length() - 6));
				back.putExtra("gender", 1);
				context.startActivity(back);
				return true;
			}
		};
	}
}
