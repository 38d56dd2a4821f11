/*
 * Edits the zero-point settings: an on/off switch, a friend chosen in ZeroFriendActivity, and a
 * greeting with a live remaining-characters hint. The switch state is saved as soon as it changes
 * and also returned with result code 80. The friend is saved when the picker returns result 120.
 * The greeting is saved only when the button is pressed with non-empty text.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevio.R;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.LogUtil;
import com.telrevio.view.CheckPrefView;
import com.telrevio.view.SelectinfoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 *
 * 零界点页面
 *
 */
public class ZeroActivity extends BaseActivity{
	private CheckPrefView zeroCheck;
	private EditText zeroGreetings;
	private SelectinfoView zeroFriend;
	private Context mContext;
	private TextView zeroText;
	private TextWatcher watcher;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	private Button okButton;
	/**
	 * Used here only to compute the remaining-characters hint.
	 */
	private static final int maxLength=10;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zero);
		ViewUtils.inject(this);
		mContext=this;
		setTitleText(R.string.activity_dervicesetting_zero);
		init();
		
	}
	

	
	private void init(){
		watcher=new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String textBefore=mContext.getResources().getString(R.string.zero_text1);
				String textAfter=mContext.getResources().getString(R.string.zero_text2);
				// Nothing clamps this value. "hello" leaves 5, and more than 10 characters would
				// show a negative count.
				int remaining=maxLength-s.toString().length();
				StringBuilder sb=new StringBuilder();
				sb.append(textBefore).append(remaining).append(textAfter);
				zeroText.setText(sb.toString());
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		// Each toggle saves the flag at once and enables or disables the friend row, the greeting
		// field and the save button together. It also replaces the result with code 80 and the
		// current "openOrClose" value.
		checkChangeListener=new CompoundButton.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					getUserConfig().setZeroOpenorclose(true);
					zeroFriend.setClickable(true);
					zeroGreetings.setFocusable(true);
					zeroGreetings.setFocusableInTouchMode(true);
					okButton.setClickable(true);
				} else {
					getUserConfig().setZeroOpenorclose(false);
					zeroFriend.setClickable(false);
					zeroGreetings.setFocusable(false);
					zeroGreetings.setFocusableInTouchMode(false);
					okButton.setClickable(false);
				}
				getUserConfig().save(ZeroActivity.this);
				Intent it = new Intent();
				it.putExtra("openOrClose", getUserConfig().isZeroOpenorclose());
				setResult(80, it);				
			}
		};
		okButton=(Button) findViewById(R.id.button);
		zeroCheck=(CheckPrefView) findViewById(R.id.zero_check);
		zeroFriend=(SelectinfoView) findViewById(R.id.zero_friend);
		zeroGreetings=(EditText) findViewById(R.id.zero_greeting);
		zeroText=(TextView) findViewById(R.id.zero_text);
		
		zeroCheck.setOnCheckedChangeListener(checkChangeListener);
		zeroCheck.setChecked(getUserConfig().isZeroOpenorclose());
		zeroFriend.setMessageText(getUserConfig().getFriendName());
		// The watcher is attached before setText, so restoring the saved greeting also fills in
		// the remaining-characters hint.
		zeroGreetings.addTextChangedListener(watcher);
		zeroGreetings.setText(getUserConfig().getZeroGreetings());
		// Puts the cursor after the restored text; skipped when the greeting is empty.
		if (getUserConfig().getZeroGreetings().length() != 0)
			zeroGreetings.setSelection(getUserConfig().getZeroGreetings().length());
		
		// Applies the same enabled or disabled state as the switch listener, based on the saved
		// flag.
		if (getUserConfig().isZeroOpenorclose()) {
			zeroFriend.setClickable(true);
			zeroGreetings.setFocusable(true);
			zeroGreetings.setFocusableInTouchMode(true);
			okButton.setClickable(true);
		} else {
			zeroFriend.setClickable(false);
			zeroGreetings.setFocusable(false);
			zeroGreetings.setFocusableInTouchMode(false);
			okButton.setClickable(false);
		}
	}
	
	@OnClick(R.id.zero_friend)//选择零界点对象
	public void toZeroFriend(View v){
		Intent intent = new Intent(mContext, ZeroFriendActivity.class);
		startActivityForResult(intent, 120);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch checks the result code, not the request code, so it matches whatever sets
		// result 120. The name and ID are stored and saved through the UserConfig singleton.
		if (120 == resultCode) {
			String friendName = data.getStringExtra("friendname");// 姓名
			String friendnameId = data.getStringExtra("friendnameId");// ID
			LogUtil.e("friendName=",friendName);
			LogUtil.e("friendnameId=",friendnameId);
			zeroFriend.setMessageText(friendName);
			getUserConfig().setFriendName(friendName);
			getUserConfig().setFriendnameId(friendnameId);
			//保存数据
			UserConfig.getInstance(mContext).save(mContext);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@OnClick(R.id.button)
	public void saveGreeting(View v){
		// The friend name is taken from the row's displayed text. Empty greeting text shows a
		// toast and keeps the screen open; otherwise the values are saved and the screen closes.
		String zeroStr=zeroGreetings.getText().toString();
		String friendName=zeroFriend.getMessageText();
		if(zeroStr!=null&&zeroStr.length()>0){
			
			getUserConfig().setFriendName(friendName);
			getUserConfig().setZeroGreetings(zeroStr);
			getUserConfig().save(this);
			finish();
		}else{
			Toast.makeText(mContext, R.string.zero_greetings_toast, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Closing here keeps any result already set by a switch toggle.
	 */
	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v){
		finish();
	}
	
	
}
