/*
 * A full-width popup holding two login buttons that share the caller's click listener, so that
 * listener must tell them apart by view id. It fades its content in, uses the AnimBottom window
 * animation, and closes when a touch is released above its panel.
 */
package com.telrevio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.telrevio.R;

public class QQLoginPop extends PopupWindow {
	private View view;
	private Button qqLogin,weChatLogin;
	@SuppressLint("InflateParams")
	public QQLoginPop(Context context, View.OnClickListener itemClick) {
		super(context);
		this.view = View.inflate(context, R.layout.qq_login_pop, null);
		qqLogin =(Button) view.findViewById(R.id.qq_login_img);
		weChatLogin =(Button) view.findViewById(R.id.wechat_login);
		qqLogin.setOnClickListener(itemClick);
		weChatLogin.setOnClickListener(itemClick);
		// 设置弹出窗体的View
		setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge in the root view's coordinates is the boundary: a release
				// with y above it dismisses the popup.
				int height = view.findViewById(R.id.layout_pop).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returns true for every event, so the root keeps receiving the rest of each
				// gesture, including the ACTION_UP checked above.
				return true;
			}
		});
	}
}
