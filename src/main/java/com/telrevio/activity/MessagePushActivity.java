/*
 * Settings screen that controls which phone events are forwarded as alerts: incoming calls, SMS,
 * and two messaging-app toggles. onCreate fills the toggles from UserConfig and static
 * ZeronerApplication flags, and only then attaches listeners that write changes back. Each
 * onResume checks whether this app's package is among the system's enabled notification listeners.
 * If it is not, the settingQQ and settingWeiXing toggles are disabled and a dialog offers the
 * notification access settings. The SMS app is picked on PackageNameActivity, whose result code 60
 * stores its name and package. A WebView shows the page at the configured phone URL, and the
 * reflection in setConfigCallback points a WebView static at the window manager, then clears it
 * with null in onDestroy.
 */
package com.telrevio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.LogUtil;
import com.telrevio.util.Util;
import com.telrevio.view.CheckPrefView;
import com.telrevio.view.WeekrepeatView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;

public class MessagePushActivity extends BaseActivity {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.progressbar)
	private ProgressBar mProgressBar;

	/**
	 * Holds this activity; it is the Context passed to every UserConfig save and to the intents
	 * below.
	 */
	private Context mContext;
	@ViewInject(R.id.settings_phone)
	private CheckPrefView settingAlert;
	@ViewInject(R.id.settings_message)
	private CheckPrefView settingSms;
	@ViewInject(R.id.settings_qq)
	private CheckPrefView settingQQ;
	@ViewInject(R.id.settings_wechat)
	private CheckPrefView settingWeiXing;
	@ViewInject(R.id.set_apk_mms)
	private WeekrepeatView settingSmsApk;
	@ViewInject(R.id.settings_sys)
	private WeekrepeatView settingSys;
	private WebView webView;
	@ViewInject(R.id.add_message_push)
	private Button toSelectPackage;

	/**
	 * Parsed from the stored devices-info JSON; only its model string is read, to decide whether
	 * the add-push button is shown.
	 */
	private FMdeviceInfo fMdeviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_push);
		mContext = this;
		// Must follow setContentView, because injection looks up the annotated ids in the inflated
		// layout and initView needs those fields non-null.
		ViewUtils.inject(this);
		setTitleText(R.string.activity_message_text);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		String androidVersion = Util.getAndroidDisplayVersion(this);
		LogUtil.i("info", androidVersion);
		setConfigCallback((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE));
		setProgressBarVisibility(true);

		// An SMS app counts as chosen only if its name is non-null and non-empty. The description
		// then reads "name-package", e.g. "Messages-com.example.sms". Otherwise the SMS toggle
		// stays disabled until onActivityResult enables it.
		if (getUserConfig().getApkName() != null
				&& !getUserConfig().getApkName().equals("")) {
			settingSmsApk.setDescription(getUserConfig().getApkName() + "-"
					+ getUserConfig().getApkPackage());
		} else {
			settingSms.setEnabled(false);
		}

		// The call toggle is the inverse of power saving: checked means power saving is off.
		settingAlert.setChecked(!getUserConfig().isPowerSaving());

		settingQQ.setChecked(getUserConfig().isQqOpen());
		settingWeiXing.setChecked(getUserConfig().isWeiChatOpen());
		// When the toggle starts checked, the open flag and package name are written and saved
		// again on every creation of this screen.
		if (settingWeiXing.isCheck()) {
			getUserConfig().setWeiChatOpen(true);
			getUserConfig().setWeiChatPackageName("com.tencent.mm");
			getUserConfig().save(mContext);
		}
		// SMS state comes from the static ZeronerApplication.smsAlert, not from the saved
		// UserConfig.
		settingSms.setChecked(ZeronerApplication.smsAlert);
		// Listeners are attached only after all initial setChecked calls, so filling the toggles
		// runs before any of these handlers exists.
		settingAlert.setOnCheckedChangeListener(phoneListener);
		settingSms.setOnCheckedChangeListener(smsListener);
		settingQQ.setOnCheckedChangeListener(qqListener);
		settingWeiXing.setOnCheckedChangeListener(weChatListener);

		// Gson returns null for null or empty JSON, so the null check covers the case where no
		// device info is stored.
		fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext)
				.getDevicesInfo());
		if (fMdeviceInfo != null) {
			// The extra button appears only when the model contains "5+", e.g. "X5+ Pro"; for any
			// other model it keeps the layout's visibility.
			if (fMdeviceInfo.getModel().indexOf("5+") != -1) {
				toSelectPackage.setVisibility(View.VISIBLE);
			}
		}
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(UserConfig.getInstance(mContext).getPhoneUrl());

		webView = (WebView) findViewById(R.id.webview);
		// Returning true after loading the URL into the same view keeps every clicked link inside
		// this WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs 0 to 100 and is passed straight to the bar.
				mProgressBar.setProgress(progress);
			}
		});
		WebSettings websettings = webView.getSettings();
		websettings.setBuiltInZoomControls(true);
		websettings.setJavaScriptEnabled(true);

	}

	private FMdeviceInfo jsonToFMdeviceInfo(String gsonString) {
		Gson gson = new Gson();
		return gson.fromJson(gsonString, FMdeviceInfo.class);
	}

	@OnClick(R.id.settings_sys)
	public void toSysSetting(View v) {
		// Opens the system accessibility settings page through its action string.
		Intent accessibilityServiceIntent = new Intent(
				"android.settings.ACCESSIBILITY_SETTINGS");
		startActivity(accessibilityServiceIntent);
	}

	/**
	 * Walks private WebView internals: the mWebViewCore field type, its mBrowserFrame type, then
	 * the static sConfigCallback. If that static is non-null, its mWindowManager is set to the
	 * argument. Any missing field or access failure is swallowed, so where these fields do not
	 * exist the call does nothing.
	 */
	public void setConfigCallback(WindowManager windowManager) {
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			// get(null) works because sConfigCallback is static, so there is no instance to read
			// it from.
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);

		} catch (Exception e) {
		}
	}

	/**
	 * Checked saves power saving as false and sets both static flags true; unchecked does the
	 * reverse. The flags are static, so other code reading ZeronerApplication sees the change at
	 * once.
	 */
	private OnCheckedChangeListener phoneListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				byte[] data = new byte[1];
				data[0] = 0x03;
				getUserConfig().setPowerSaving(false);
				getUserConfig().save(mContext);
				ZeronerApplication.flag = true;
				ZeronerApplication.phoneAlert = true;
			} else {
				getUserConfig().setPowerSaving(true);
				getUserConfig().save(mContext);
				ZeronerApplication.flag = false;
				byte[] data = new byte[1];
				data[0] = 0x02;
				ZeronerApplication.phoneAlert = false;
			}
		}
	};
	/**
	 * Changes only the static smsAlert flag; nothing is written to UserConfig.
	 */
	private OnCheckedChangeListener smsListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				ZeronerApplication.smsAlert = true;

			} else {
				ZeronerApplication.smsAlert = false;
			}
		}
	};
	/**
	 * Each change is saved at once. Unchecking also replaces the stored package name with "com".
	 */
	private OnCheckedChangeListener qqListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				getUserConfig().setQqOpen(true);
				getUserConfig().setQqPackageName("com.tencent.mobileqq");
				getUserConfig().save(mContext);
			} else {
				getUserConfig().setQqOpen(false);
				getUserConfig().setQqPackageName("com");
				getUserConfig().save(mContext);
			}
		}
	};
	/**
	 * Works like qqListener for the WeiXing fields, with the package name set when checked and
	 * "com" when unchecked.
	 */
	private OnCheckedChangeListener weChatListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				getUserConfig().setWeiChatOpen(true);
				getUserConfig().setWeiChatPackageName("com.tencent.mm");
				getUserConfig().save(mContext);
			} else {
				getUserConfig().setWeiChatOpen(false);
				getUserConfig().setWeiChatPackageName("com");
				getUserConfig().save(mContext);
			}
		}
	};

	/**
	 * Runs on every resume, so returning from the notification access settings re-enables the two
	 * app toggles once access is granted. The dialog reappears on each resume while access is
	 * still missing.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!isEnabled()) {
			settingQQ.setEnabled(false);
			settingWeiXing.setEnabled(false);
		} else {
			settingQQ.setEnabled(true);
			settingWeiXing.setEnabled(true);
		}

		if (!isEnabled()) {
			showConfirmDialog();
		}

	}

	@SuppressLint("NewApi")
	private void showConfirmDialog() {
		new AlertDialog.Builder(MessagePushActivity.this)
				.setMessage(getString(R.string.notification_push_open))
				.setTitle(getString(R.string.notification_push_title))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								openNotificationAccess();
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						}).create().show();
	}

	private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

	/**
	 * The secure setting is a colon-separated list of flattened component names, e.g.
	 * "com.a/com.a.Svc:com.b/.Listener". The result is true if any entry's package equals this
	 * app's package. A null or empty setting gives false, and entries that fail to parse are
	 * skipped.
	 */
	private boolean isEnabled() {
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(),
				ENABLED_NOTIFICATION_LISTENERS);
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				final ComponentName cn = ComponentName
						.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void openNotificationAccess() {
		startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

	/**
	 * Request code 50 is sent, but onActivityResult checks only the result code.
	 */
	@OnClick(R.id.set_apk_mms)
	public void toSlectSmsApk(View v) {
		Intent intent = new Intent(mContext, PackageNameActivity.class);

		startActivityForResult(intent, 50);
	}

	@OnClick(R.id.add_message_push)
	public void toSelectPackage(View v) {
		Intent intent = new Intent(mContext,
				OtherSoftwareMessagePushActivity.class);
		startActivity(intent);
	}

	/**
	 * Only result code 60 stores the chosen app, updates the description and enables the SMS
	 * toggle; every other result just goes to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == 60) {
			settingSmsApk.setDescription(data.getStringExtra("apkName") + "-"
					+ data.getStringExtra(("apkPackage")));
			getUserConfig().setApkName(data.getStringExtra("apkName"));
			getUserConfig().setApkPackage(data.getStringExtra("apkPackage"));
			getUserConfig().save(mContext);
			settingSms.setEnabled(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}

	/**
	 * The WebView is torn down first, then setConfigCallback(null) clears the window manager held
	 * by the static callback.
	 */
	@Override
	protected void onDestroy() {
		webView.clearCache(true);
		webView.removeAllViews();
		webView.destroy();
		setConfigCallback(null);
		super.onDestroy();
		super.onDestroy();
	}

}
