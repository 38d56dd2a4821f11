/*
 * Lays out adapter views as a vertical strip around a selected position plus a pixel offset,
 * mDelta, and rebuilds every child on each layout or scroll. A drag changes the offset through
 * scrollByPixels, which moves the selection each time half an item is crossed. On release, a
 * Scroller fling, a snap or a tap-to-item scroll is applied frame by frame from computeScroll.
 * settle() ends each motion on a whole item and then calls OnEndFlingListener. Adapter changes
 * reset the cached item height and clamp the selection, and with scroll cycle on, positions wrap
 * modulo the item count.
 */
package com.telrevio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Vertical scrolling strip of adapter views with one selected item in the middle. A drag or fling
 * always settles on a whole item; the new selection is then reported through
 * {@link OnEndFlingListener}. With scroll cycle on, the items repeat endlessly.
 */
public class TosGallery extends ViewGroup {

	public interface OnEndFlingListener {
		public void onEndFling(TosGallery v);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	/** Items shown at once when the height is not fixed by the parent. */
	private static final int VISIBLE_ITEMS = 5;

	private Adapter mAdapter;
	private OnEndFlingListener mEndFlingListener;
	private boolean mScrollCycle;
	private float mUnselectedAlpha = 1f;
	private int mSelected;
	/** Scroll distance in pixels past the selected item (positive = towards later items). */
	private float mDelta;
	private int mItemHeight;

	private final Scroller mScroller;
	/**
	 * Scroller Y already applied; each frame scrolls by the difference, so every scroll starts at
	 * 0 with this reset to 0.
	 */
	private int mLastScrollerY;
	/**
	 * True while a fling or snap is being driven from computeScroll.
	 */
	private boolean mSettling;
	private VelocityTracker mVelocityTracker;
	private float mLastY, mDownY;
	private boolean mDragging;
	private final int mTouchSlop, mMinFling, mMaxFling;

	/**
	 * Children removed at each layout, offered back to the adapter as convertView; leftovers are
	 * dropped at the end of the layout.
	 */
	private final ArrayList<View> mRecycled = new ArrayList<View>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Zero makes getItemHeight measure again, since the new data's views may have another
			// height.
			mItemHeight = 0;
			clampSelection();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Children and recycled views came from the previous adapter, so none of them are reused.
		mRecycled.clear();
		removeAllViewsInLayout();
		// Run directly so the selection is clamped and the new data laid out even before the
		// adapter reports a change.
		mObserver.onChanged();
	}

	public Adapter getAdapter() {
		return mAdapter;
	}

	public void setOnEndFlingListener(OnEndFlingListener l) {
		mEndFlingListener = l;
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
		requestLayout();
	}

	public void setUnselectedAlpha(float alpha) {
		mUnselectedAlpha = alpha;
		requestLayout();
	}

	public void setSelection(int position) {
		// A running fling would otherwise keep moving the selection just set.
		mScroller.forceFinished(true);
		mSettling = false;
		mSelected = position;
		mDelta = 0;
		clampSelection();
		requestLayout();
		invalidate();
	}

	public int getSelectedItemPosition() {
		return mSelected;
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void clampSelection() {
		int count = getCount();
		if (count == 0) {
			mSelected = 0;
		} else if (mScrollCycle) {
			// Wraps negatives as well: -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4.
			mSelected = ((mSelected % count) + count) % count;
		} else {
			mSelected = Math.max(0, Math.min(count - 1, mSelected));
		}
	}

	/** Height of one item, taken from the layout params the adapter's views carry. */
	protected int getItemHeight() {
		if (mItemHeight <= 0 && getCount() > 0) {
			// Item 0's view is measured once; the result is cached in mItemHeight until the data
			// changes.
			View v = mAdapter.getView(0, mRecycled.isEmpty() ? null : mRecycled.get(0), this);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			if (lp != null && lp.height > 0) {
				mItemHeight = lp.height;
			} else {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				mItemHeight = v.getMeasuredHeight();
			}
		}
		// With no items, or a view of zero height, 40 dp is used so the divisions below never see
		// 0.
		if (mItemHeight <= 0) {
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// Five items tall unless the parent fixes the height; an AT_MOST limit still caps it.
			height = getItemHeight() * VISIBLE_ITEMS;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutItems();
	}

	/** Places the selected item in the middle and as many neighbours as fit above and below. */
	private void layoutItems() {
		for (int i = 0; i < getChildCount(); i++) {
			mRecycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = getCount();
		if (count == 0 || getWidth() == 0) {
			return;
		}
		int itemH = getItemHeight();
		int centerY = getHeight() / 2;
		// Half the height in items on each side, plus two spare. For example, a height of 200 with
		// 40-pixel items gives 200/40/2+2 = 4, so k runs -4..4. The test below drops rows that
		// fall off screen.
		int range = getHeight() / itemH / 2 + 2;
		for (int k = -range; k <= range; k++) {
			int pos = mSelected + k;
			if (mScrollCycle) {
				pos = ((pos % count) + count) % count;
			} else if (pos < 0 || pos >= count) {
				continue;
			}
			// Item k is centred k items below the middle, shifted up by mDelta. With a height of
			// 200, 40-pixel items and mDelta 10, k=0 gets top = 100 - 10 - 20 = 70.
			int top = (int) (centerY + k * itemH - mDelta - itemH / 2f);
			if (top + itemH < 0 || top > getHeight()) {
				continue;
			}
			View convert = mRecycled.isEmpty() ? null : mRecycled.remove(mRecycled.size() - 1);
			View child = mAdapter.getView(pos, convert, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, itemH);
			}
			child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemH, MeasureSpec.EXACTLY));
			child.layout(0, top, getWidth(), top + itemH);
			// Only the middle item, and only while within half an item of centre, is drawn fully
			// opaque.
			child.setAlpha(k == 0 && Math.abs(mDelta) < itemH / 2f ? 1f : mUnselectedAlpha);
			addViewInLayout(child, -1, lp, true);
		}
		mRecycled.clear();
	}

	/** Moves the strip by dy pixels, moving the selection whenever half an item is passed. */
	private void scrollByPixels(float dy) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		int itemH = getItemHeight();
		mDelta += dy;
		// For example, with 40-pixel items, mDelta 15 and dy 10, the sum 25 passes 20, so the
		// selection moves to the next item and mDelta becomes -15.
		while (mDelta > itemH / 2f) {
			if (!mScrollCycle && mSelected >= count - 1) {
				break;
			}
			mSelected = mScrollCycle ? (mSelected + 1) % count : mSelected + 1;
			mDelta -= itemH;
		}
		while (mDelta < -itemH / 2f) {
			if (!mScrollCycle && mSelected <= 0) {
				break;
			}
			mSelected = mScrollCycle ? (mSelected - 1 + count) % count : mSelected - 1;
			mDelta += itemH;
		}
		// Without cycling, the first and last items cannot be pulled past the centre.
		if (!mScrollCycle) {
			if (mSelected == 0 && mDelta < 0) {
				mDelta = 0;
			}
			if (mSelected == count - 1 && mDelta > 0) {
				mDelta = 0;
			}
		}
		layoutItems();
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims every touch, so children never receive touch events; taps are handled in
		// onTouchEvent.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0 || !isEnabled()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mSettling = false;
			mLastY = mDownY = event.getY();
			mDragging = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// A finger moving up gives a positive dy, towards later items.
				scrollByPixels(mLastY - event.getY());
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				int vy = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(vy) > mMinFling) {
					mLastScrollerY = 0;
					// The velocity is negated because a downward finger (positive vy) must move
					// towards earlier items. Starting at 0 with near-unbounded limits lets
					// computeScroll apply the fling as plain deltas.
					mScroller.fling(0, 0, 0, -vy, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
					mSettling = true;
					invalidate();
				} else {
					settle();
				}
			} else {
				// A tap on a neighbour brings that item to the middle.
				int steps = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
				smoothScrollBy(steps * getItemHeight() - mDelta);
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			settle();
			break;
		}
		return true;
	}

	private void smoothScrollBy(float dy) {
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, Math.round(dy), 250);
		mSettling = true;
		invalidate();
	}

	/** Snaps to the nearest whole item, or reports the selection when already on one. */
	private void settle() {
		// An offset under half a pixel counts as resting on an item.
		if (Math.round(mDelta) != 0) {
			smoothScrollBy(-mDelta);
		} else {
			mDelta = 0;
			mSettling = false;
			layoutItems();
			invalidate();
			if (mEndFlingListener != null) {
				mEndFlingListener.onEndFling(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (!mSettling) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			scrollByPixels(y - mLastScrollerY);
			mLastScrollerY = y;
			postInvalidateOnAnimation();
		} else {
			// The last position is applied before snapping so no distance from the scroll is lost.
			int y = mScroller.getCurrY();
			if (y != mLastScrollerY) {
				scrollByPixels(y - mLastScrollerY);
			}
			mSettling = false;
			// May start another snap, which sets mSettling again; otherwise it reports the
			// selection.
			settle();
		}
	}
}
