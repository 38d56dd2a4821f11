/*
 * Runs the sign-up screen, where the user registers with an email address or a mainland phone
 * number plus a nickname and a password. A phone number is confirmed by an SMS code through SMSSDK
 * before anything is sent to the server. SMSSDK callbacks are forwarded to handleMessage on the
 * main thread. A successful code check stores the number in verifiedPhone and calls register
 * again, and that second pass builds the Base64-encoded request and runs it on
 * QueryNetworkDataAsyncTask. A 120-second countdown thread keeps the get-code button disabled
 * while it updates the button's label.
 */
package com.telrevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.telrevio.R;
import com.telrevio.common.UI;
import com.telrevio.moldel.Register;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

/**
 * Implements Handler.Callback so that SMSSDK events, repacked as Messages in initSMSSDK, arrive in
 * handleMessage on the thread that created the Handler.
 */
public class Register_activity extends BaseActivity implements Handler.Callback{
	@ViewInject(R.id.button_back_menu)
	Button backTo;
	@ViewInject(R.id.to_register)
	private Button register;
	@ViewInject(R.id.register_name)
	private EditText email;
	@ViewInject(R.id.register_nickname)
	private EditText nickname;
	/**
	 * The only password field register reads, bound to R.id.nickName; its trimmed text is both
	 * length-checked and sent as the password.
	 */
	@ViewInject(R.id.nickName)
	private EditText passwordAgain;
	
	@ViewInject(R.id.phone_nianzheng)
	private Button code_nz;//获取验证码按钮
	@ViewInject(R.id.phone_n_z)
	private LinearLayout phone_nz;//电话号码验证
	@ViewInject(R.id.phone_code_et)
	private EditText phone_code;//获取的验证码
	@ViewInject(R.id.register_email_layout)
	private LinearLayout reg_email_bg;
	@ViewInject(R.id.regster_password_again_bg)
	private LinearLayout reg_passAgain_bg;
	@ViewInject(R.id.register_password_layout)
	private LinearLayout reg_pass_bg;
	@ViewInject(R.id.eye_see)
	private CheckBox eye;
	
	
	private Context context;
	/**
	 * Both values are handed to SMSSDK.initSDK on every initView.
	 */
	private static String APPKEY = "YOUR_SMSSDK_APP_KEY";
	private static String APPSECRET = "YOUR_SMSSDK_APP_SECRET";
	/**
	 * Stays null unless setOnSendMessageHandler is called before the get-code click, and is passed
	 * to SMSSDK.getVerificationCode as is.
	 */
	private OnSendMessageHandler osmHandler;
	private static final int RETRY_INTERVAL = 120;
	/**
	 * Seconds left before another code may be requested, shared between CountDown's worker thread
	 * and the label updates it posts to the main thread.
	 */
	private int time=RETRY_INTERVAL;
	private Handler mHandler = new Handler();
	/**
	 * Phone number last confirmed by SMSSDK; register only skips code submission while the entered
	 * number equals this value.
	 */
	private String verifiedPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		ViewUtils.inject(this);
		setTitleText(R.string.activity_title_register);
		
		initView();
	}

	private void initView() {
		
		// SMSSDK is set up before any listener can trigger a code request.
		initSMSSDK();
		
		email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {//改变时
				
				// Only shows the verification row, for an 11-character value that
				// Util.isPhoneNumber accepts; hiding is left to afterTextChanged.
				if (email.getText().toString().trim().length()==11&&Util.isPhoneNumber(email.getText().toString().trim())) {
					phone_nz.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {//之前
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {//之后
				// Hides the row as soon as the text stops being a phone number, for example after
				// one digit of a valid number is deleted.
				if (!Util.isPhoneNumber(email.getText().toString().trim())) {
					phone_nz.setVisibility(View.GONE);
				}
			}
		});
		
		// Toggles plain or masked display of passwordAgain only.
		eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					passwordAgain.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					passwordAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		
	}
	
	/**初始化短信验证*/
	private void initSMSSDK(){
		SMSSDK.initSDK(this, APPKEY, APPSECRET);
		// Created here on the main thread, so handler.sendMessage moves each SDK callback onto the
		// main looper, where it may touch views.
		final Handler handler = new Handler(this);
		// Packs event into arg1, result into arg2 and the payload into obj, which is the layout
		// handleMessage unpacks.
		EventHandler eventHandler = new EventHandler() {
			
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		SMSSDK.registerEventHandler(eventHandler);
	}
	
	public void setOnSendMessageHandler(OnSendMessageHandler h){
		osmHandler = h;
	}
	@OnClick(R.id.title_back)
	public void backTo(View v){
		finish();
	}
	
	@OnClick(R.id.phone_nianzheng)
	public void toSMSnz(View v){
		String phone = email.getText().toString().trim();
		// Uses country code 86 with the trimmed text of the email field, then starts the countdown
		// without waiting for the SDK's reply.
		SMSSDK.getVerificationCode("86", phone, osmHandler);
		new Thread(new CountDown()).start();
	}

	/**
	 * Decrements time once a second, posting each new value to the button, and ends when time
	 * reaches 0. Starting from 120, the first posted update reads at least 119, and the button
	 * stays disabled for about 120 seconds.
	 */
	class CountDown implements Runnable{

		@Override
		public void run() {
			while(time>0){
				time--;
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						code_nz.setText(time+"");
						code_nz.setEnabled(false);
					}
				});
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					code_nz.setText(R.string.get_nianzhengma_again);
					code_nz.setEnabled(true);
				}
			});
			// Resets the counter so that the next click counts down the full interval again.
			time=RETRY_INTERVAL;
			
		}
		
	}
	@OnClick(R.id.to_register)
	public void register(View v) {
		final String user = email.getText().toString().trim();
		final String nick = nickname.getText().toString().trim();
		String passOk = passwordAgain.getText().toString().trim();
		String verificationCode = phone_code.getText().toString().trim();
		
		//校验输入
		if (TextUtils.isEmpty(user)) {
			// Checks run in order and stop at the first failing field, which gets focus, a shake
			// of its background and a toast. For example, an empty nickname with a 5-character
			// password reports only the password length.
			email.requestFocus();
			Utils.startShake(this, reg_email_bg);
			Toast.makeText(context, R.string.empty_username, Toast.LENGTH_SHORT).show();
		} else if (!Util.isEmail(user) && !Util.isPhoneNumber(user)) {
			email.requestFocus();
			Utils.startShake(this, reg_email_bg);
			Toast.makeText(context, R.string.email_error, Toast.LENGTH_SHORT).show();
		}else if(passOk.length()<6){
			passwordAgain.requestFocus();
			Utils.startShake(this, reg_pass_bg);
			Toast.makeText(context, R.string.email_password_length, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(nick)) {
			nickname.requestFocus();
			Utils.startShake(this, reg_pass_bg);
			Toast.makeText(context, R.string.empty_nickname, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passOk)) {
			passwordAgain.requestFocus();
			Utils.startShake(this, reg_passAgain_bg);
			Toast.makeText(context, R.string.empty_password, Toast.LENGTH_SHORT).show();
		} else {
			// A phone number that is not yet verified triggers submission of the typed code and
			// nothing else. handleMessage calls register again once SMSSDK confirms the code, and
			// that call reaches the network request because verifiedPhone then matches.
			if(Util.isPhoneNumber(user) && !user.equals(verifiedPhone)){
				// registers once SMSSDK has confirmed the code (handleMessage)
				SMSSDK.submitVerificationCode("86", user, verificationCode);
				return;
			}
				QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context,
						R.string.message_register_loading,
						R.string.message_login_success, true,
						registerEndedListener);
				
				HashMap<String, Object> mHashMap = new HashMap<String, Object>();
				Register register = new Register();
				register.setUsername(user);
				register.setPassword(passOk);
				register.setNickname(nick);
				// Platform is 2 for a phone number and 1 for an email; input failing both checks
				// is stopped earlier by validation.
				if (Util.isPhoneNumber(user)) {
					register.setPlatform(2);
				}else if (Util.isEmail(user)) {
					register.setPlatform(1);
				}

				// Base64 编码
				String encodedRegister = Base64.encode(register.toJson().getBytes());

				// The Base64 JSON travels under the method name "register#newRegister" in the map
				// from Utils.getRequestMap, and the task runs it as "register".
				HashMap<String, Object> requestParams = Utils.getRequestMap(
						"register#newRegister", encodedRegister);

				QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("register",
						requestParams);
				task.execute(params);
				
			// 保存用户和密码
			getUserConfig().setRegNickName(nick);
			// The credentials are saved as soon as the request is started, before onTaskEnded
			// reports its result.
			getUserConfig().setUserName(user);
			getUserConfig().setPassword(passOk);
			getUserConfig().save(context);
		}

	}

	private QueryNetworkDataAsyncTask.OnTaskEndedListener registerEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {

			// 0 opens the guide and closes the screen, 2004 reports an existing user and -3 a
			// network error; any other code shows nothing here.
			if (result == 0) {
				UI.startGuide(Register_activity.this);
				finish();
			}
			if (result == 2004) {
				Toast.makeText(context, R.string.activity_user_exist,
						Toast.LENGTH_SHORT).show();
			}
			if(result == -3){
				Toast.makeText(context, R.string.message_network_error,
						Toast.LENGTH_SHORT).show();
				
			}
			
		}

	};
	@Override
	public boolean handleMessage(Message msg) {
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		// Any result other than -1 is handled as a failure whose payload is printed as a
		// Throwable, with a toast only for a rejected code submission. A successful code
		// submission on a live screen reads the "phone" entry of the result map and re-enters
		// register with the register button as the view. Other successful events are ignored.
		if (result != -1) {
			((Throwable) data).printStackTrace();
			if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && !isFinishing()) {
				Toast.makeText(context, R.string.register_code_error, Toast.LENGTH_SHORT).show();
			}
		} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && !isFinishing()) {
			verifiedPhone = (String) ((HashMap<?, ?>) data).get("phone");
			register(register);
		}
		return false;
	}

}
