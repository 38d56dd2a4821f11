/*
 * Shows an icon above a text value in an inflated circle layout; the icon comes from the first
 * styled attribute, and setters later swap the background, the icon, the text colour and the text.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

public class CommonSportView extends LinearLayout{
	private LinearLayout layout;
	private ImageView imageIcon;
	private TextView sportData;
	private int iconId;
	public CommonSportView(Context context) {
		super(context);
	}
	public CommonSportView(Context context,AttributeSet attrs) {
		super(context,attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.common_sport_button);
		// Index 0 of common_sport_button is the icon resource, 0 when the attribute is absent; it
		// is read before initView, which applies it to the inflated icon.
		iconId = array.getResourceId(0, 0);
		initView();
		array.recycle();
	}
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_common_circle, this);
		layout = (LinearLayout)findViewById(R.id.sport_button_bglayout);
		imageIcon = (ImageView)findViewById(R.id.sport_icon);
		sportData = (TextView)findViewById(R.id.sport_data);
		imageIcon.setImageResource(iconId);
	}
	
	/**
	 * back and icon are drawable resource ids, but textTextColor is a packed colour value passed
	 * straight to setTextColor, not a colour resource id.
	 */
	public void setLayoutBackground(int back,int icon,int textTextColor){
		layout.setBackgroundResource(back);
		imageIcon.setImageResource(icon);
		sportData.setTextColor(textTextColor);
	}
	
	public void setSportDataText(String str){
		sportData.setText(str);
	}
}
