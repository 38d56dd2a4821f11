/*
 * Keeps the title, message, button texts and listeners in fields, so setters called before show()
 * still take effect. The views exist only once onCreate runs initView, after which initData copies
 * the fields into them; later setter calls update the views directly. A button with null text is
 * hidden. A click on either button runs its listener, if set, then dismisses the dialog.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.telrevio.R;

/**
 * Question sheet at the bottom of the screen: a title, a message and two buttons. A button runs
 * its listener (if any) and closes the dialog; a button given no text is hidden.
 */
public class BottomDialog extends AbsCustomDialog implements View.OnClickListener {

	private TextView titleView;
	private TextView messageView;
	private Button button1;
	private Button button2;
	private CharSequence title;
	private CharSequence message;
	private String button1Text;
	private String button2Text;
	private View.OnClickListener button1Listener;
	private View.OnClickListener button2Listener;

	public BottomDialog(Context context) {
		super(context);
	}

	/**
	 * Super is not called, so the text goes only to the layout's title view.
	 */
	@Override
	public void setTitle(CharSequence title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setMessage(String message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	public void setButton1(String text, View.OnClickListener l) {
		button1Text = text;
		button1Listener = l;
		if (button1 != null) {
			showButton(button1, text);
		}
	}

	public void setButton2(String text, View.OnClickListener l) {
		button2Text = text;
		button2Listener = l;
		if (button2 != null) {
			showButton(button2, text);
		}
	}

	/**
	 * GONE, not INVISIBLE, so a hidden button takes no room.
	 */
	private void showButton(Button button, String text) {
		button.setText(text);
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void initView() {
		titleView = (TextView) findViewById(R.id.widgets_dialog_title);
		messageView = (TextView) findViewById(R.id.widgets_dialog_message);
		button1 = (Button) findViewById(R.id.widgets_dialog_btn1);
		button2 = (Button) findViewById(R.id.widgets_dialog_btn2);
	}

	@Override
	public void initData() {
		titleView.setText(title);
		messageView.setText(message);
		showButton(button1, button1Text);
		showButton(button2, button2Text);
	}

	@Override
	public void initListener() {
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than button 1 is treated as button 2.
		View.OnClickListener l = v.getId() == R.id.widgets_dialog_btn1 ? button1Listener : button2Listener;
		if (l != null) {
			l.onClick(v);
		}
		// Runs after the listener, and also when no listener is set.
		dismiss();
	}

	@Override
	public int getWindowAnimationsResId() {
		return R.style.BottomDialogAnim;
	}

	@Override
	public int getLayoutResID() {
		return R.layout.widgets_bottom_dialog;
	}

	@Override
	public int getWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getGravity() {
		return Gravity.BOTTOM;
	}
}
