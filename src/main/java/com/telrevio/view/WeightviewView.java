/*
 * Wheel picker for body weight whose entries and labels depend on the unit setting: whole
 * kilograms from 20 to 204 labeled Kg, or whole pounds from 44 to 449 labeled Ibs. It selects the
 * entry matching currWeight, and after each fling strips the unit suffix from the chosen label,
 * stores the number in currWeight and copies it into resultWeight for getResultWeight. init
 * rebuilds layout, adapter and list, and mWeight is handed to the adapter by reference, so
 * refilling it changes what the wheel shows.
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

import java.util.ArrayList;

public class WeightviewView extends LinearLayout implements TosGallery.OnEndFlingListener {
    ArrayList<TextInfo> mWeight = new ArrayList<TextInfo>();
    private WheelView mAnythingTwo;
    private TextView mTitleTV;
    /**
     * 获取Weight
     */
    public String getResultWeight() {
        return resultWeight;
    }
    /*
     * 设置给出范围
     */
    private int minWeight = 20;
    /**
     * The max bounds are exclusive in prepareData's loops, so the last entries are 204 and 449.
     */
    private int maxWeight = 205;
    private int minWeightEnglish = 44;
    private int maxWeightEnglish = 450;
    private String resultWeight;
    /**
     * currWeight holds the bare number as text and is shared by both units; it is not converted
     * when the unit changes.
     */
    private String currWeight = "50";// 默认数组中值

    public enum TypeHeight {
        HEGHT, WEIGHT;
    }

    TypeHeight type = TypeHeight.WEIGHT;

    public void setType(TypeHeight type) {
        // A null type falls back to WEIGHT, and init rebuilds the view for the new type.
        this.type = type == null ? TypeHeight.WEIGHT : type;

        init();
    }

    public WeightviewView(Context context) {
        super(context);
        init();
    }

    public WeightviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setData(getCurrWeight());
        // Clearing the children first keeps each init from stacking another inflated picker.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.view_weight_picker, this);
        mAnythingTwo = (WheelView) findViewById(R.id.picker_two);
        mTitleTV = (TextView) findViewById(R.id.picker_title_tv);
        mAnythingTwo.setOnEndFlingListener(this);
        mAnythingTwo.setScrollCycle(true);
        mAnythingTwo.setUnselectedAlpha(0.3f);
        // Only WEIGHT sets a title; HEGHT leaves the layout's own title.
        switch (type) {
        case HEGHT:
            break;
        case WEIGHT:
            mTitleTV.setText(R.string.activity_personcenter_weight);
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
        // The unit is read again in onEndFling, which must get the same answer for its suffix
        // stripping to match these labels.
        if(UserConfig.getInstance(getContext()).isEnglishUnit()){
            for (int i = minWeightEnglish; i < maxWeightEnglish; i++) {
                mWeight.add(new TextInfo(i, String.format("%sIbs", i), true));
            }
            ((WheelTextAdapter) mAnythingTwo.getAdapter()).setData(mWeight);
            // Index is value - 44, so the default 50 selects index 6, the entry 50Ibs; currWeight
            // must lie in 44 to 449 for the index to fall within the list.
            mAnythingTwo.setSelection(Integer.parseInt(getCurrWeight())-minWeightEnglish);
        }else{
            for (int i = minWeight; i < maxWeight; i++) {
                mWeight.add(new TextInfo(i, String.format("%dKg", i), true));
            }
            ((WheelTextAdapter) mAnythingTwo.getAdapter()).setData(mWeight);
            // Index is value - 20, so 50 selects index 30, the entry 50Kg; values outside 20 to
            // 204 give a position off the list.
            mAnythingTwo.setSelection(Integer.parseInt(getCurrWeight()) - minWeight);
        }
        
    }

    @Override
    public void onEndFling(TosGallery v) {
        int position = v.getSelectedItemPosition();

        switch (v.getId()) {

        case R.id.picker_two:
            if(UserConfig.getInstance(getContext()).isEnglishUnit()){
                // Dropping the last three characters removes Ibs, so 150Ibs becomes 150.
                setCurrWeight(mWeight.get(position).mText.substring(0, mWeight.get(position).mText.length() - 3));
            }else{
                // Dropping the last two characters removes Kg, so 72Kg becomes 72.
                setCurrWeight(mWeight.get(position).mText.substring(0, mWeight.get(position).mText.length() - 2));
            }         
            setData(getCurrWeight());
            break;

        }
    }
    /**
     * mIndex holds the weight value, not the list position; every entry is built selected and
     * black.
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
                // The 50 dp default height is turned into pixels once, e.g. 150 px at density 3.0.
                mHeight = (int) dip2px(context, mHeight);
            }
        
            public void setData(ArrayList<TextInfo> data) {
                mData = data;
                notifyDataSetChanged();
            }
        
            /**
             * Width is kept as given, while height is taken in dp and converted to pixels.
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
                // A recycled view keeps its earlier setup, so only text and color are refreshed.
                if (textView == null)
                    textView = (TextView) convertView;
                
                TextInfo item = mData.get(position);

                textView.setText(item.mText);
                textView.setTextColor(item.mColor);
                return convertView;
            }
        
    }
	/**
	 * Stores the value that getResultWeight returns; init and each fling both pass currWeight.
	 */
	public void setData(String weight) {
		resultWeight = weight;
	}
	public String getCurrWeight() {
		return currWeight;
	}
	public void setCurrWeight(String currWeight) {
		this.currWeight = currWeight;
	}


}
