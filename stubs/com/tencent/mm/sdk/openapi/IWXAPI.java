// Stand-in for the WeChat SDK's IWXAPI (see WXAPIFactory for what the stand-in does).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendAuth.Req req);
}
