/*
 * Shows the message passed as the "msg" string extra in a dialog-themed activity, and OK closes
 * it.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrevio.R;

/**
 * A small dialog-style screen showing the "msg" extra with an OK button that closes it.
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the window is built with the dialog look.
		setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView message = (TextView) findViewById(R.id.alert_message);
		Button ok = (Button) findViewById(R.id.alert_ok);
		String msg = getIntent().getStringExtra("msg");
		// Without the extra, the layout's own text stays.
		if (msg != null) {
			message.setText(msg);
		}
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
