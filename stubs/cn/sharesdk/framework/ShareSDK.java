// Stand-in for ShareSDK's ShareSDK: no social network is reached, so there is nothing to set up;
// OnekeyShare keeps what is shared.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
