/*
 * A row view that shows a title, a status message and an image, plus an update icon and an arrow
 * that callers can show or hide. The texts and the image start from styled attributes, and setters
 * replace them later.
 */
package com.telrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;

public class SelectImageInfoView extends LinearLayout{
	
	/** title TextView. */
	private TextView titleImgName;
	/** message TextView */
	private TextView titleImgMessage;
	/**ImageView*/
	private ImageView imageIcon;
	/**ImageView*/
	private ImageView updateIcon;
	/**ImageView*/
	private ImageView lvAarrow;
	
	private String labelImgText;
	private String labelStatue;
	private int imageSrc;
	
	public SelectImageInfoView(Context context) {
		super(context);
	}
	public SelectImageInfoView(Context context,AttributeSet attrs) {
		super(context,attrs);
		LayoutInflater.from(context).inflate(R.layout.view_common_image_select, this);
		titleImgName = (TextView)findViewById(R.id.common_image_title_tv);
		titleImgMessage = (TextView)findViewById(R.id.common_image_input_tv);
        imageIcon =(ImageView)findViewById(R.id.common_image_photo);
        updateIcon =(ImageView)findViewById(R.id.update_red_icon);
        lvAarrow =(ImageView)findViewById(R.id.arrow_image);
		// Indices of button_image_resourse: 0 is the title, 1 the message and 2 the image
		// resource; a missing image gives 0.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.button_image_resourse);
		labelImgText = array.getString(0);
		labelStatue = array.getString(1);
		imageSrc=array.getResourceId(2, 0);
		titleImgName.setText(labelImgText);
		titleImgMessage.setText(labelStatue);
		imageIcon.setImageResource(imageSrc);
		array.recycle();
	}
	public void setLaberImageText(String str){
		titleImgName.setText(str);
	}
	public void setMessageImageText(String str){
		titleImgMessage.setText(str);
	}
	
	/**
	 * Overload that takes a string resource id, which the TextView resolves against the app
	 * resources.
	 */
	public void setMessageImageText(int id){
		titleImgMessage.setText(id);
	}
	public void setImageSrc(int imageSrc){
		imageIcon.setImageResource(imageSrc);
	}
	/**
	 * Uses GONE rather than INVISIBLE, so hiding the icon also frees its space in the row; true
	 * shows it.
	 */
	public void setUpdateIconDisply(boolean isdismodle){
		if(isdismodle){
			updateIcon.setVisibility(View.VISIBLE);
		}else{
			updateIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * The arrow follows the same rule: true shows it, and false removes it from the layout.
	 */
	public void setAarrowDisply(boolean isdismodle){
		if(isdismodle){
			lvAarrow.setVisibility(View.VISIBLE);
		}else{
			lvAarrow.setVisibility(View.GONE);
		}
	}
}
