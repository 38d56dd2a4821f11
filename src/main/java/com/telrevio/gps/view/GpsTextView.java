/*
 * Builds a compound widget from the view_gps_text layout, which holds two TextViews: one is
 * reached through the name methods and the other through the num methods. The attribute-set
 * constructor inflates the layout into this LinearLayout, binds both views and fills them from the
 * styleable's first two string attributes. Every setter and getter then acts directly on those
 * bound views.
 */
package com.telrevio.gps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

public class GpsTextView extends LinearLayout {
	private TextView num;
	private TextView name;
	private String nameText;
	private String numText;
	public GpsTextView(Context context) {
		super(context);
	}
	public GpsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_gps_text, this);
		name = (TextView) findViewById(R.id.gps_name_tv);
		num = (TextView) findViewById(R.id.gps_num_tv);
		// Index 0 supplies the name text and index 1 the number text. getString returns null for
		// an unset attribute, which setText shows as empty. The array is recycled only after both
		// values are read.
		TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.button_resourse);
		nameText = typedArray.getString(0);
		numText=typedArray.getString(1);
		name.setText(nameText);
		num.setText(numText);
		typedArray.recycle();
	}
	
	public void setNameText(int nameId) {
		name.setText(nameId);
	}
	public void setNumText(String message) {
		num.setText(message);
	}
	
	/**
	 * Sizes are taken as density-independent pixels, so one value gives the same physical size on
	 * any screen density.
	 */
	public void setNumTextSize(float size){
		num.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	
	public void setNameTextSize(float size){
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}


	public void setNameText(String message) {
		name.setText(message);
	}
	public void setNumText(int numId) {
		num.setText(numId);
	}
	public String getNameText() {
		return name.getText().toString();
	}
	public String getNumText() {
		return num.getText().toString();
	}
}
