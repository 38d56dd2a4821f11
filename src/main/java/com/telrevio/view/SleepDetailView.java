/*
 * Shows one sleep segment as three text views for its type, start time and end time; callers push
 * ready-made strings through the three setters, and nothing is stored besides the text on screen.
 */
package com.telrevio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

public class SleepDetailView extends LinearLayout {
	private TextView sleepType, sleepStart, sleepEnd;

	public SleepDetailView(Context context) {
		this(context, null);
	}

	public SleepDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors inflate the layout here and bind the three text views the setters
		// write to.
		LayoutInflater.from(context).inflate(R.layout.view_sleep_detail, this);
		sleepType = (TextView) findViewById(R.id.sleep_type);
		sleepStart = (TextView) findViewById(R.id.sleep_type_startTime);
		sleepEnd = (TextView) findViewById(R.id.sleep_type_endTime);

	}

	/**
	 * Strings are shown exactly as passed, with no formatting done here.
	 */
	public void setSleepType(String type) {
		sleepType.setText(type);
	}

	public void setSleepStart(String start) {
		sleepStart.setText(start);
	}

	public void setSleepEnd(String end) {
		sleepEnd.setText(end);
	}

}
