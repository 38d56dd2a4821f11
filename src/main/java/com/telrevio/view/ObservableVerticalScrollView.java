/*
 * Reports when vertical scrolling comes to rest by polling the scroll position every 100 ms once
 * startScrollerTask is called, and then passing the settled scrollY to the registered listener.
 */
package com.telrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableVerticalScrollView extends ScrollView {
	private OnVerticalScrollStopListner onVerticalScrollstopListner;
	/**
	 * Polling interval in milliseconds, used by both postDelayed calls.
	 */
	private int newCheck = 100;
	private int intitPosition;

	public ObservableVerticalScrollView(Context context) {
		super(context);
	}

	public ObservableVerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollerTask = new Runnable() {
			@Override
			public void run() {
				int newPosition = ObservableVerticalScrollView.this.getScrollY();
				// If the position has not moved in the last 100 ms, the listener gets scrollY once
				// and polling ends; otherwise the new position is recorded and the check is posted
				// again.
				if (intitPosition - newPosition == 0) {// has stopped
					if (onVerticalScrollstopListner != null) {
						onVerticalScrollstopListner
								.onVerticalScrollChange(ObservableVerticalScrollView.this
										.getScrollY());
					}
				} else {
					intitPosition = ObservableVerticalScrollView.this.getScrollY();
					ObservableVerticalScrollView.this.postDelayed(scrollerTask,
							newCheck);
				}
			}
		};
	}

	public ObservableVerticalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnVerticalScrollStopListner {
		void onVerticalScrollChange(int bottom);
	}

	public void setOnVerticalScrollStopListner(
			OnVerticalScrollStopListner onVerticalScrollstopListner) {
		this.onVerticalScrollstopListner = onVerticalScrollstopListner;
	}

	/**
	 * Records the starting position first, so the first check only reports a stop if nothing moved
	 * during the initial 100 ms.
	 */
	public void startScrollerTask() {
		intitPosition = getScrollY();
		this.postDelayed(scrollerTask, newCheck);
	}

	private Runnable scrollerTask;
}
