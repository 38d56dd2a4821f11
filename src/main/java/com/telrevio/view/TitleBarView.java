package com.telrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevio.R;

/**
 * Title bar of the main tabs: a left button, a centred title or a pair of left/right title tabs
 * (the tab on show is the disabled one), and a right button.
 */
public class TitleBarView extends RelativeLayout {

	private Button btnLeft;
	private Button btnRight;
	private TextView title;
	private LinearLayout titleTabs;
	private TextView titleLeft;
	private TextView titleRight;

	public TitleBarView(Context context) {
		this(context, null);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The lookups below depend on this layout holding these ids.
		LayoutInflater.from(context).inflate(R.layout.widgets_title_bar, this);
		setBackgroundResource(R.color.widgets_title_bar_bg);
		// 48dp, for example 144 px at density 3.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		btnLeft = (Button) findViewById(R.id.widgets_title_btn_left);
		btnRight = (Button) findViewById(R.id.widgets_title_btn_right);
		title = (TextView) findViewById(R.id.widgets_title_text);
		titleTabs = (LinearLayout) findViewById(R.id.widgets_title_tabs);
		titleLeft = (TextView) findViewById(R.id.widgets_title_left);
		titleRight = (TextView) findViewById(R.id.widgets_title_right);
	}

	/**
	 * Visibilities (View.VISIBLE, View.GONE ...) of the left button, the centred title, the pair of
	 * title tabs and the right button.
	 */
	public void setCommonTitle(int leftVisibility, int titleVisibility,
			int tabsVisibility, int rightVisibility) {
		// All four are always applied; there is no default for any of them.
		btnLeft.setVisibility(leftVisibility);
		title.setVisibility(titleVisibility);
		titleTabs.setVisibility(tabsVisibility);
		btnRight.setVisibility(rightVisibility);
	}

	/**
	 * Handed out so the caller can enable and disable the tabs; the tab on show is the disabled
	 * one.
	 */
	public TextView getTitleLeft() {
		return titleLeft;
	}

	public TextView getTitleRight() {
		return titleRight;
	}

	public void setTitleLeft(int resId) {
		titleLeft.setText(resId);
	}

	public void setTitleRight(int resId) {
		titleRight.setText(resId);
	}

	/** The right button's image. */
	public void setBtnRight(int drawableId) {
		// Set as the background, so the image takes the button's size.
		btnRight.setBackgroundResource(drawableId);
	}

	public void setBtnLeftOnclickListener(View.OnClickListener l) {
		btnLeft.setOnClickListener(l);
	}

	public void setBtnRightOnclickListener(View.OnClickListener l) {
		btnRight.setOnClickListener(l);
	}

	/** Opens the popup right below the given view (the title bar). */
	public void setPopWindow(PopupWindow popupWindow, View anchor) {
		// A null popup is ignored.
		if (popupWindow == null) {
			return;
		}
		// Toggles: a second call with the same popup closes it.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			popupWindow.showAsDropDown(anchor);
		}
	}
}
