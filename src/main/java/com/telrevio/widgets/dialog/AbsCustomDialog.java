package com.telrevio.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.telrevio.R;

/**
 * Base of the app's dialogs: a subclass names its layout, size, gravity and window animation,
 * and finds its views in initView, fills them in initData and wires them in initListener; the
 * three run once, when the dialog is first shown.
 */
public abstract class AbsCustomDialog extends Dialog {

	public AbsCustomDialog(Context context) {
		super(context, R.style.WidgetsDialog);
		// Set here rather than in onCreate, so a caller's own setCancelable calls before show win.
		setCancelable(getCancelable());
		setCanceledOnTouchOutside(getCanceledOnTouchOutside());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is set first; the window settings below and the lookups in initView need it.
		setContentView(getLayoutResID());
		Window window = getWindow();
		// 0 means the default window animation.
		if (getWindowAnimationsResId() != 0) {
			window.setWindowAnimations(getWindowAnimationsResId());
		}
		// Transparent by default, so the layout's own background shows.
		window.setBackgroundDrawableResource(getBackgroundDrawableResourceId());
		WindowManager.LayoutParams params = window.getAttributes();
		// Layout constants such as MATCH_PARENT, or sizes in pixels.
		params.width = getWidth();
		params.height = getHeight();
		params.gravity = getGravity();
		window.setAttributes(params);
		// The order matters: views are found, then filled, then wired.
		initView();
		initData();
		initListener();
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();

	public abstract int getWindowAnimationsResId();

	public abstract int getLayoutResID();

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract int getGravity();

	public int getBackgroundDrawableResourceId() {
		return android.R.color.transparent;
	}

	public boolean getCancelable() {
		return true;
	}

	public boolean getCanceledOnTouchOutside() {
		return true;
	}
}
