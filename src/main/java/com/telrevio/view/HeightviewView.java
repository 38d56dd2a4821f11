/*
 * Builds a one-wheel height picker whose items are in centimetres or in feet, chosen by the user's
 * unit setting. init inflates the layout, configures the wheel and calls initData, which fills the
 * shared mHeight list and selects the item that matches currHeight. When a fling ends, onEndFling
 * strips the unit from the chosen label and stores the number as both currHeight and the result. A
 * type change re-runs init and keeps currHeight.
 */
package com.telrevio.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.moldel.UserConfig;

import java.math.BigDecimal;
import java.util.ArrayList;

public class HeightviewView extends LinearLayout implements
		TosGallery.OnEndFlingListener {

	/** Height item ArrayList. */
	ArrayList<TextInfo> mHeight = new ArrayList<TextInfo>();

	/** Height WheelView */
	private WheelView mAnythingOne;
	/** Title TextView */
	private TextView mTitleTV;

	/**
	 * Value returned by getResultHeight, a number string without its unit, such as "170" or
	 * "5.60".
	 */
	private String resultHeight;

	/** minHight */
	private int minHeight = 90;

	/** maxHight */
	private int maxHeight = 230;

	/** minHightEnglish */
	private int minHeightEnglish = 295;

	/** maxHightEnglish */
	private int maxHeightEnglish = 755;

	/**
	 * Holds whole centimetres, or feet with two decimals after an imperial fling; prepareData
	 * tells the two apart by whether it contains a dot.
	 */
	private String currHeight = "170";

	public enum TypeHeight {
		HEGHT, WEIGHT
	};

	TypeHeight type = TypeHeight.HEGHT;

	public HeightviewView(Context context) {
		super(context);
		init();
	}

	public HeightviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setType(TypeHeight type) {
		if (type == null) {
			this.type = TypeHeight.HEGHT;
		} else {
			this.type = type;
		}
		// Re-runs the whole init, which replaces the layout inflated before.
		init();
	}

	private void init() {
		// Seeds the result with the current height before the wheel exists, so in metric mode the
		// result equals the shown height before any fling.
		setData(getCurrHeight());
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(R.layout.view_height_picker,
				this);
		mAnythingOne = (WheelView) findViewById(R.id.picker_one);
		mTitleTV = (TextView) findViewById(R.id.picker_title_tv);

		mAnythingOne.setOnEndFlingListener(this);
		mAnythingOne.setScrollCycle(true);
		mAnythingOne.setUnselectedAlpha(0.3f);
		switch (type) {
		case HEGHT:
			mTitleTV.setText(R.string.activity_personcenter_height);
			break;
		case WEIGHT:
			break;
		}
		initData();
	}

	/**
	 * init data
	 */
	public void initData() {
		mAnythingOne.setAdapter(new WheelTextAdapter(getContext()));
		prepareData();
	}

	private void prepareData() {
		mHeight.clear();
		if (UserConfig.getInstance(getContext()).isEnglishUnit()) {
			// Steps of 5 from 295 to 750 give 92 labels, from "2.95Ft" to "7.50Ft"; each index is
			// the height in hundredths of a foot.
			for (int i = minHeightEnglish; i < maxHeightEnglish; i += 5) {

				mHeight.add(new TextInfo(i,
						String.format("%sFt",
								new BigDecimal(i / 100.0).setScale(2,
										BigDecimal.ROUND_HALF_UP).toString()),
						true));
			}
			((WheelTextAdapter) mAnythingOne.getAdapter()).setData(mHeight);
			// the default is centimetres, a flung height feet ("5.60"); the items are 0.05 ft apart
			float feet = getCurrHeight().contains(".") ? Float.parseFloat(getCurrHeight())
					: Integer.parseInt(getCurrHeight()) / 30.48f;
			// Trace for the default "170": 170 / 30.48 = 5.577 ft, times 20 rounds to 112, and
			// minus 59 gives position 53, the label "5.60Ft".
			mAnythingOne.setSelection(Math.round(feet * 20) - minHeightEnglish / 5);
			// the item it shows is the result until a fling
			setData(mHeight.get(mAnythingOne.getSelectedItemPosition()).mText.replace("Ft", ""));
		} else {
			for (int i = minHeight; i < maxHeight; i++) {
				mHeight.add(new TextInfo(i, String.format("%dcm", i), true));
			}
			((WheelTextAdapter) mAnythingOne.getAdapter()).setData(mHeight);
			// currHeight must be whole centimetres here, for example "170" gives position 80;
			// heights from 90 to 229 map onto positions 0 to 139.
			mAnythingOne.setSelection(Integer.parseInt(getCurrHeight())
					- minHeight);
		}
	}

	public String getResultHeight() {
		return resultHeight;
	}

	@Override
	public void onEndFling(TosGallery v) {
		int position = v.getSelectedItemPosition();
		switch (v.getId()) {
		case R.id.picker_one:
			// Drops the last two characters, the "cm" or "Ft" suffix, so "170cm" becomes "170" and
			// "5.60Ft" becomes "5.60".
			this.setCurrHeight(mHeight.get(position).mText.substring(0,this.mHeight.get(position).mText.length()-2));
			this.setData(getCurrHeight());
			break;
		}
	}

	public void setData(String currheight) {
		this.resultHeight = currheight;
	}

	public String getCurrHeight() {
		return currHeight;
	}

	/**
	 * Only stores the value; the wheel moves to it on the next prepareData, which initData or
	 * setType runs.
	 */
	public void setCurrHeight(String currHeight) {
		this.currHeight = currHeight;
	}

	/**
	 * Data holder class
	 * 
	 */
	protected class TextInfo {
		public int mIndex = 0;
		public String mText = null;
		public boolean mIsSelected = false;
		public int mColor = Color.BLACK;

		public TextInfo(int index, String text, boolean isSelected) {
			mIndex = index;
			mText = text;
			mIsSelected = isSelected;
			if (isSelected)
				mColor = Color.BLACK;
		}

	}

	/**
	 * String wheel adapter
	 * 
	 */
	protected class WheelTextAdapter extends BaseAdapter {
		ArrayList<TextInfo> mData = null;
		int mWidth = ViewGroup.LayoutParams.FILL_PARENT;
		/**
		 * Item height, which the constructor turns from 50 dp into pixels; inside the adapter this
		 * name hides the outer list of heights.
		 */
		int mHeight = 50;
		Context mContext = null;

		public WheelTextAdapter(Context context) {
			mContext = context;
			mHeight = (int) dip2px(context, mHeight);
		}

		public void setData(ArrayList<TextInfo> data) {
			mData = data;
			this.notifyDataSetChanged();
		}

		/**
		 * width is used in pixels as given, while height is taken in dp and converted.
		 */
		public void setItemSize(int width, int height) {
			mWidth = width;
			mHeight = (int) dip2px(mContext, height);
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		private float dip2px(Context context, float val) {
			final float scale = context.getResources().getDisplayMetrics().density;
			return val * scale;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView v = null;
			// Only a new TextView gets its size, gravity and font set up, since a recycled one
			// already has them; both paths then set the text and colour of the item at position.
			if (convertView == null) {
				convertView = new TextView(this.mContext);
				convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth,
						mHeight));
				v = (TextView) convertView;
				v.setGravity(Gravity.CENTER);
				v.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
				v.setTextColor(Color.BLACK);
			}
			if (v == null)
				v = (TextView) convertView;

			TextInfo textInfo = mData.get(position);
			v.setText(textInfo.mText);
			v.setTextColor(textInfo.mColor);
			return convertView;
		}
	}
}
