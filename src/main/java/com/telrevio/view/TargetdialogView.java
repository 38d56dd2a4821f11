/*
 * Wheel picker for a step target: it builds one entry per 1000 steps from 1000 to 60000, selects
 * the entry matching currWeight, and after each fling copies the chosen entry's text into
 * currWeight and then resultWeight, which getResultWeight returns. init rebuilds the whole view,
 * so construction and setType both end with a fresh layout, adapter and list. mWeight is handed to
 * the adapter by reference, so refilling it also changes what the wheel shows.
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

import java.util.ArrayList;

public class TargetdialogView extends LinearLayout implements TosGallery.OnEndFlingListener {
    ArrayList<TextInfo> mWeight = new ArrayList<TextInfo>();
    private WheelView mAnythingTwo;
    private TextView mTitleTV;
    /**
     * 获取Weight
     */
    public String getResultWeight() {
        return resultWeight;
    }

    /**
     * Range and step give 60 entries, (60000 - 1000) / 1000 + 1; currWeight defaults to 10000 and
     * is kept as the entry's text, not as a number.
     */
    private int minWeight = 1000;
    private int maxWeight = 60000;
    private String resultWeight;
    private String currWeight = "10000";

    public enum TypeTarget {
        STEPTARGET, WEIGHTTARGET;
    }

    TypeTarget type = TypeTarget.STEPTARGET;

    public void setType(TypeTarget type) {
        // A null type falls back to STEPTARGET; init then discards and rebuilds the children.
        this.type = type == null ? TypeTarget.STEPTARGET : type;

        init();
    }

    public TargetdialogView(Context context) {
        super(context);
        init();
    }

    public TargetdialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * 初始化
     */
    private void init(){
        setData(getCurrWeight());
        // Removing the old children first keeps repeated init calls from stacking a second
        // inflated picker.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_target_picker, this);
        mAnythingTwo = (WheelView) findViewById(R.id.picker_two);
        mTitleTV = (TextView) findViewById(R.id.picker_title_tv);
        mAnythingTwo.setOnEndFlingListener(this);
        mAnythingTwo.setScrollCycle(true);
        mAnythingTwo.setUnselectedAlpha(0.3f);
        // Only STEPTARGET sets a title; WEIGHTTARGET keeps whatever the layout supplies.
        switch (type) {
        case STEPTARGET:
            mTitleTV.setText(R.string.msg_steps_target_set);
            break;
        case WEIGHTTARGET:               
            break;
        default:
            break;
        }
        initData();
    }
    public void initData() {

        WheelTextAdapter adapter3 = new WheelTextAdapter(getContext());
        mAnythingTwo.setAdapter(adapter3);
        prepareData();

    }

    /**
     * mWeight is emptied, then refilled with every entry.
     */
    private void prepareData() {
        mWeight.clear();

        for (int i = minWeight; i <= maxWeight; i += 1000) {
            mWeight.add(new TextInfo(i, String.format("%d", i), true));
        }

        ((WheelTextAdapter) mAnythingTwo.getAdapter()).setData(mWeight);

        // Index is value / 1000 - 1, so 10000 selects index 9, the entry for 10000, and 2500
        // truncates to index 1 (2000); currWeight must be a decimal string or parseInt throws.
        mAnythingTwo.setSelection(Integer.parseInt(getCurrWeight())/1000 - 1);
    }

    @Override
    public void onEndFling(TosGallery v) {
        int position = v.getSelectedItemPosition();

        switch (v.getId()) {

        case R.id.picker_two:
            // The entry's text is the plain %d number, so it can be stored and later parsed back
            // unchanged.
            setCurrWeight(mWeight.get(position).mText);
            setData(getCurrWeight());
            break;

        }
    }
    /**
     * mIndex holds the step value itself, not the list position; every entry here is built
     * selected and black.
     */
    protected class TextInfo {
        public int mIndex;
        public String mText;
        public boolean mIsSelected = false;
        public int mColor = Color.BLACK;

        public TextInfo(int index, String text, boolean bSelected) {
            mIndex = index;
            mText = text;
            mIsSelected = bSelected;
            if (bSelected) {
                mColor = Color.BLACK;
            }
        }
    }
    protected class WheelTextAdapter extends BaseAdapter {
        ArrayList<TextInfo> mData = null;
        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int mHeight = 50;
        Context mContext = null;

        public WheelTextAdapter(Context context) {
            mContext = context;
            // The 50 dp default height is turned into pixels once, e.g. 100 px at density 2.0.
            mHeight = (int) dip2px(context, mHeight);
        }

        public void setData(ArrayList<TextInfo> data) {
            mData = data;
            notifyDataSetChanged();
        }

        /**
         * Width is used as given, while height is taken in dp and converted.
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
            float density = context.getResources().getDisplayMetrics().density;
            return val * density;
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

            TextView textView = null;
            if (convertView == null) {
                convertView = new TextView(mContext);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                textView = (TextView) convertView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setTextColor(Color.BLACK);
            }
            // A recycled view arrives already set up, so only its text and color are refreshed
            // below.
            if (textView == null)
                textView = (TextView) convertView;

            TextInfo item = mData.get(position);

            textView.setText(item.mText);
            textView.setTextColor(item.mColor);
            return convertView;
        }

    }
	public void setData(String currheight) {
		// resultWeight takes currWeight; every call in this class passes getCurrWeight(), so the
		// argument and the stored value agree.
		resultWeight = currWeight;
	}
	public String getCurrWeight() {
		return currWeight;
	}
	public void setCurrWeight(String currWeight) {
		this.currWeight = currWeight;
	}
}
