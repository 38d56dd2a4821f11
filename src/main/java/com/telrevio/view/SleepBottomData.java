/*
 * Inflates a layout with an icon and two text views, fills them once from the view's XML
 * attributes, and then lets callers overwrite or read back the two texts; the getters return what
 * is on screen, so they reflect later setter calls rather than the values read at inflation.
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

public class SleepBottomData extends LinearLayout {
	private TextView labelText, labelData;
	private ImageView iconBg;
	private int bgId;
	private String labelMessage, data;

	public SleepBottomData(Context context) {
		super(context);
	}

	public SleepBottomData(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_sleep_common_data,
				this);
		iconBg = (ImageView) findViewById(R.id.icon_src);
		labelText = (TextView) findViewById(R.id.label_sleep_text);
		labelData = (TextView) findViewById(R.id.data_text);
		// 定义能带自定义属性的集合
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.sleep_view_resourse);
		// Indices 0 to 2 are positions in the styleable array; an unset icon gives 0, which
		// setBackgroundResource below treats as removing the background.
		bgId = typedArray.getResourceId(0, 0);
		labelMessage = typedArray.getString(1);
		data = typedArray.getString(2);
		iconBg.setBackgroundResource(bgId);
		labelText.setText(labelMessage);
		labelData.setText(data);
		typedArray.recycle();
	}

	public void setLabelMessage(String msg) {
		this.labelText.setText(msg);
	}

	public void setData(String data) {
		this.labelData.setText(data);
	}

	public String getLabelMessge() {
		return this.labelText.getText().toString();
	}

	public String getData() {
		return this.labelData.getText().toString();
	}
}
