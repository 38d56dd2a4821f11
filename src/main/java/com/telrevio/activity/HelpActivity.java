/*
 * Shows the help page, with the app's version name after the update_app label, and the back button
 * closes it.
 */
package com.telrevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The help page from the menu: how to use the app and the app's version.
 */
public class HelpActivity extends BaseActivity {
	@ViewInject(R.id.help_version)
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ViewUtils.inject(this);
		setTitleText(R.string.menu_edit_help);
		// The text is the update_app label, a space, then the version name read by
		// Util.getClientVersionName.
		version.setText(getString(R.string.update_app) + " "
				+ Util.getClientVersionName(this));
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
