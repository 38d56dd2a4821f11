package com.telrevio.widgets.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

/**
 * Update offer in the middle of the screen: the title, the new version's notes one per line, and
 * two buttons (as {@link BottomDialog}).
 */
public class VersionDialog extends BottomDialog {

	public VersionDialog(Context context) {
		super(context);
	}

	public void setMessages(String[] lines) {
		// Notes are joined one per line, so {"a", "b"} gives "a\nb". A null array clears the
		// message.
		setMessage(lines == null ? null : TextUtils.join("\n", lines));
	}

	@Override
	public int getWindowAnimationsResId() {
		return 0;
	}

	@Override
	public int getWidth() {
		// The dialog is 85% of the screen width, so 720 px gives 612 px.
		return (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
	}

	@Override
	public int getGravity() {
		return Gravity.CENTER;
	}
}
