/*
 * Supplies a shared frame for the app's screens. onCreate installs a common layout with a title
 * bar, a back button and a right button. Each setContentView overload then places the subclass's
 * content inside that frame's content area instead of replacing the window. Each instance is
 * pushed onto the application's screen manager on creation and removed in finish. Small helpers
 * set the title and the right button and reach the user configuration.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.lidroid.xutils.ViewUtils;

public class BaseActivity extends Activity{
	LinearLayout contentLayout;
	TextView activityTitle;
	Button backTo,rightBtn;
	protected NotificationManager notificationManager;
	private static final int notifiId = 11;
	
	
	/**
	 * Subclasses must call super.onCreate before their own setContentView, because contentLayout
	 * is only looked up here and the overrides below add into it.
	 */
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ZeronerApplication app = (ZeronerApplication)getApplication();
		app.getScreenManager().pushActivity(this);
		// Calls the superclass version directly so the frame layout becomes the window content;
		// going through the override would add it into contentLayout, which is still null at this
		// point.
		super.setContentView(R.layout.common_baseactivity);
		ViewUtils.inject(this);
		contentLayout = (LinearLayout) findViewById(R.id.base_content_layout);
		activityTitle = (TextView) findViewById(R.id.base_titlebar_text);
		backTo = (Button) findViewById(R.id.button_back_menu);
		rightBtn = (Button)findViewById(R.id.button_right);
	}
	
	@Override  
    public void setContentView(int layoutResID) {  
		// Inflating with a null parent discards the root's XML layout parameters, so MATCH_PARENT
		// in both directions is applied before the view is added to the content area.
		View newViewContent = LayoutInflater.from(this).inflate(layoutResID,null);  
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
        newViewContent.setLayoutParams(layoutParams);  
        contentLayout.addView(newViewContent);  
   
    }  
   
    @Override  
    public void setContentView(final View view) {  
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);  
        contentLayout.addView(view, layoutParams);  
    }  
   
    @Override  
    public void setContentView(final View view, final ViewGroup.LayoutParams params) {  
        contentLayout.addView(view, params);  
    }  
    
    protected  void setRightText(int titleResId) {  
        rightBtn.setText(titleResId);  
    }  
    protected  void setRightText(CharSequence rightText){
    	rightBtn.setText(rightText); 
    }
    
    
    protected  void setRightBackGround(Drawable bgResId) {  
        rightBtn.setBackground(bgResId);  
    }
    protected  void setRightBackGround(CharSequence rightBg){
    	rightBtn.setText(rightBg); 
    }
    
    /**
     * Hides with GONE rather than INVISIBLE so the title bar reclaims the button's space; the
     * Boolean is unboxed, so it must not be null.
     */
    protected void setRightVisible(Boolean isFlag){
    	if(isFlag){
    		rightBtn.setVisibility(View.VISIBLE);
    	}else{
    		rightBtn.setVisibility(View.GONE);
    	} 
    }
    protected void setTitleText(int titleResId) {  
         activityTitle.setText(titleResId);  
    }  
    protected  void setTitleText(CharSequence title){
    	activityTitle.setText(title);
    }
	
	protected UserConfig getUserConfig(){
		return UserConfig.getInstance(this);
	}
	
	protected void saveUserConfig(){
		UserConfig.getInstance(this).save(this);
	}
	
	/**
	 * Removing from the screen manager here pairs with the push in onCreate, so screens closed
	 * through finish leave its list.
	 */
	@Override
	public void finish() {
		ZeronerApplication app = (ZeronerApplication)getApplication();
		app.getScreenManager().removeActivity(this);
		super.finish();
	}
}
