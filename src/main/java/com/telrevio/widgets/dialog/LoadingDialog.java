/*
 * A centred dialog, sized to its content and opened with no window animation, that shows the
 * stored message in the layout's message view. Text given to setMessage is kept in a field, and
 * initData copies it into the view once that view has been found.
 */
package com.telrevio.widgets.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.telrevio.R;

/**
 * Small centred "please wait" dialog: a spinner and a message.
 */
public class LoadingDialog extends AbsCustomDialog {

	private TextView messageView;
	private CharSequence message;

	public LoadingDialog(Context context) {
		super(context);
	}

	/**
	 * The text is always stored, but it reaches the screen right away only when initView has
	 * already found the view; otherwise initData shows it later.
	 */
	public void setMessage(String message) {
		this.message = message;
		if (messageView != null) {
			messageView.setText(message);
		}
	}

	@Override
	public void initView() {
		messageView = (TextView) findViewById(R.id.widgets_loading_message);
	}

	@Override
	public void initData() {
		// This line reads messageView, so initView must have run first; before that, the field is
		// null.
		messageView.setText(message);
	}

	@Override
	public void initListener() {
	}

	@Override
	public int getWindowAnimationsResId() {
		return 0;
	}

	@Override
	public int getLayoutResID() {
		return R.layout.widgets_loading_dialog;
	}

	@Override
	public int getWidth() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getGravity() {
		return Gravity.CENTER;
	}
}
