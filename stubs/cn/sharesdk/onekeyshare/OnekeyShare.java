// Stand-in for ShareSDK's OnekeyShare: show() lists the platforms in a dialog; picking one builds the
// share (title, text, the bitmap saved as a PNG in the cache folder), lets the app's
// ShareContentCustomizeCallback adjust it, and keeps it in lastPlatform/lastShare instead of posting it
// anywhere (no network), then reports success in a toast.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

	static final String[] PLATFORMS = { "SinaWeibo", "QZone", "Wechat", "WechatMoments", "QQ" };

	/** The last completed share (for tests and logs). */
	public static volatile Platform lastPlatform;
	public static volatile Platform.ShareParams lastShare;

	private String title, text;
	private Bitmap bitmap;
	private ShareContentCustomizeCallback customizeCallback;

	/** The stand-in signs in nowhere, so single sign-on is off anyway. */
	public void disableSSOWhenAuthorize() {
	}

	/** Progress notifications are not shown by the stand-in. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setViewToShareBmp(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void show(final Context context) {
		new AlertDialog.Builder(context).setTitle(title).setItems(PLATFORMS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				share(context, new Platform(PLATFORMS[which]));
			}
		}).show();
	}

	private void share(Context context, Platform platform) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setText(text);
		if (bitmap != null) {
			File f = new File(context.getCacheDir(), "share_" + System.currentTimeMillis() + ".png");
			try {
				FileOutputStream out = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				params.setImagePath(f.getAbsolutePath());
			} catch (IOException e) {
				Log.w("OnekeyShare", "image not saved", e);
			}
		}
		if (customizeCallback != null) {
			customizeCallback.onShare(platform, params);
		}
		lastPlatform = platform;
		lastShare = params;
		Toast.makeText(context, platform.getName() + ": OK", Toast.LENGTH_SHORT).show();
	}
}
