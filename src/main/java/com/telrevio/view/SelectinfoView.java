/*
 * A row view that pairs a label with a message text; both start from styled attributes and can be
 * changed and read back later.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

public class SelectinfoView extends LinearLayout{
	
	/** title TextView. */
	private TextView titleName;
	/** Message TextView */
	private TextView titleMessage;
	
	private String labelText;
	private String inputText;
	
	public SelectinfoView(Context context) {
		super(context);
	}
	public SelectinfoView(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.view_common_select, this);
		titleName = (TextView)findViewById(R.id.common_title_tv);
		titleMessage = (TextView)findViewById(R.id.common_input_tv);
		// Index 0 of button_resourse is the label and index 1 is the message.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.button_resourse);
		labelText = array.getString(0);
		inputText = array.getString(1);
		titleName.setText(labelText);
		titleMessage.setText(inputText);
		array.recycle();
	}
	public void setLaberText(String str){
		titleName.setText(str);
	}
	public void setMessageText(String str){
		titleMessage.setText(str);
	}
	
	/**
	 * Reads the TextView rather than labelText, so it returns the latest text set, not the
	 * attribute value.
	 */
	public String getLaberText(){
		return titleName.getText().toString();
	}
	
	/**
	 * Likewise reads the TextView, so it reflects any setMessageText call instead of inputText.
	 */
	public String getMessageText(){
		return titleMessage.getText().toString();
	}
}
