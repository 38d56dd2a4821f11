/*
 * Shows the forum in a WebView loaded from the server_url string plus "/bbs/", with JavaScript on.
 * Links load in the same view, a progress bar follows page loading, and the back button steps back
 * through the web history before closing the screen.
 */
package com.telrevio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrevio.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The forum page from the menu: the forum's web pages on the app's server, links opening in the
 * same view.
 */
public class BBSActivity extends BaseActivity {
	@ViewInject(R.id.bbs_webview)
	private WebView webView;
	@ViewInject(R.id.bbs_progressbar)
	private ProgressBar progressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs);
		ViewUtils.inject(this);
		setTitleText(R.string.menu_edit_bbs);
		webView.getSettings().setJavaScriptEnabled(true);
		// Loading the URL here and returning true keeps navigation inside this WebView instead of
		// handing links to another app.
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
				progressBar.setProgress(progress);
				// The bar shows while loading and hides at 100: progress 40 shows it at 40%, and
				// 100 removes it.
				progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		webView.loadUrl(getString(R.string.server_url) + "/bbs/");
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		// Back walks the page history first and closes the screen only when no earlier page is
		// left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
