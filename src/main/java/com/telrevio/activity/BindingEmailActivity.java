/*
 * Lets the user bind an email address or a phone number to the account, chosen by the Type extra.
 * The screen shows either the current binding with a rebind button or an input form. Submitting
 * sends the uid, password, entered text and type as Base64-encoded JSON through an asynchronous
 * network task. When that task reports 0, the new value is stored and, as with the back button,
 * the screen finishes with result code 120 carrying the binding content and type. The input field
 * links the click handler to the task listener.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrevio.R;
import com.telrevio.moldel.BindingContent;
import com.telrevio.moldel.BindingEmailOrPhone;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class BindingEmailActivity extends BaseActivity{
	@ViewInject(R.id.binding_email_layout)
	private LinearLayout bindingEmailLinearLayout;
	@ViewInject(R.id.already_binding_layout)
	private LinearLayout alreadyBindingLinearLayout;
	@ViewInject(R.id.binding_email_edittext)
	private EditText bindingEmailEt;
	
	@ViewInject(R.id.binding_button)
	private Button bindingBtn;
	@ViewInject(R.id.already_binding_textview)
	private TextView alreadyBindingTextView;
	@ViewInject(R.id.again_binding_button)
	private Button againBindingBtn;
	@ViewInject(R.id.button_back_menu)
	private Button backTo;
	//绑定类型，1为邮箱，其他为手机
	private int type;
	private Context mContext;
	
	//绑定手机
	@ViewInject(R.id.binding_phone_layout)
	private LinearLayout bindingPhoneLinearLayout;
	
	@ViewInject(R.id.binding_phone_edittext)
	private EditText bindingPhoneEt;
	
	/**
	 * input holds the text submitted last and is read back by the task listener on success;
	 * bindingContent is the binding currently shown and the one returned to the caller.
	 */
	private String input,bindingContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.bindingemail);
		// Injection runs after setContentView so the annotated views are already inside the frame
		// when their ids are looked up.
		ViewUtils.inject(this);
		// The starting intent must carry extras with Type and a non-null content, otherwise
		// initView fails on equals.
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("Type");
		bindingContent = bundle.getString("content");
		initView();
	}
	
	private void initView(){
		if(type == 1){
			setTitleText(R.string.binding_eamil);
			// A content equal to the localized no_binding text means nothing is bound yet, so the
			// input form is shown; any other string is displayed through the already-bound text
			// with the rebind button.
			if(!bindingContent.equals(getString(R.string.no_binding))){
				bindingEmailLinearLayout.setVisibility(View.GONE);
				bindingPhoneLinearLayout.setVisibility(View.GONE);
				alreadyBindingLinearLayout.setVisibility(View.VISIBLE);
				bindingBtn.setVisibility(View.GONE);
				againBindingBtn.setVisibility(View.VISIBLE);
				
				alreadyBindingTextView.setText(getString(R.string.already_binding_email, bindingContent));
			}else{
				bindingEmailLinearLayout.setVisibility(View.VISIBLE);
				bindingPhoneLinearLayout.setVisibility(View.GONE);
				alreadyBindingLinearLayout.setVisibility(View.GONE);
				bindingBtn.setVisibility(View.VISIBLE);
				againBindingBtn.setVisibility(View.GONE);
			}
		}else{
			setTitleText(R.string.binding_phone);
			if(!bindingContent.equals(getString(R.string.no_binding))){
				bindingEmailLinearLayout.setVisibility(View.GONE);
				bindingPhoneLinearLayout.setVisibility(View.GONE);
				alreadyBindingLinearLayout.setVisibility(View.VISIBLE);
				bindingBtn.setVisibility(View.GONE);
				againBindingBtn.setVisibility(View.VISIBLE);
				alreadyBindingTextView.setText(getString(R.string.already_binding_phone, bindingContent));
			}else{
				bindingEmailLinearLayout.setVisibility(View.GONE);
				bindingPhoneLinearLayout.setVisibility(View.VISIBLE);
				alreadyBindingLinearLayout.setVisibility(View.GONE);
				bindingBtn.setVisibility(View.VISIBLE);
				againBindingBtn.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Returns the unchanged binding as well, so the caller gets result code 120 with both extras
	 * whether or not a new binding was made.
	 */
	@OnClick(R.id.button_back_menu)
	public void backTo(View v){
			Intent intent = new Intent();
			intent.putExtra("bindingcontent", bindingContent);
			intent.putExtra("bindingtype", type);
			setResult(120, intent);
			finish();
		}
	@OnClick(R.id.again_binding_button)
	public void againBinding(View v){
		if(type == 1){
			bindingEmailLinearLayout.setVisibility(View.VISIBLE);
			bindingPhoneLinearLayout.setVisibility(View.GONE);
			alreadyBindingLinearLayout.setVisibility(View.GONE);
			bindingBtn.setVisibility(View.VISIBLE);
			againBindingBtn.setVisibility(View.GONE);
		}else{
			bindingEmailLinearLayout.setVisibility(View.GONE);
			bindingPhoneLinearLayout.setVisibility(View.VISIBLE);
			alreadyBindingLinearLayout.setVisibility(View.GONE);
			bindingBtn.setVisibility(View.VISIBLE);
			againBindingBtn.setVisibility(View.GONE);
		}
	}
	
	@OnClick(R.id.binding_button)
	public void toBinding(View v){
			if(type == 1){
				input = bindingEmailEt.getText().toString();
				// An empty field stops here with a toast, and no request is sent.
				if(TextUtils.isEmpty(input)){
					Toast.makeText(mContext, R.string.binding_email_null, Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				input = bindingPhoneEt.getText().toString();
				if(TextUtils.isEmpty(input)){
					Toast.makeText(mContext, R.string.binding_phone_null, Toast.LENGTH_SHORT).show();
					return;
				}
			}
			QueryNetworkDataAsyncTask bindingEmailOrPhone = new QueryNetworkDataAsyncTask(mContext, R.string.binding_loading, R.string.binding_success, true,
				sendMessageListener);
		
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			BindingEmailOrPhone binding = new BindingEmailOrPhone();
			binding.setUid(getUserConfig().getNewUID());
			binding.setPassword(getUserConfig().getPassword());
		
			 
			BindingContent bCon = new BindingContent();
			bCon.setText(input);
			// The platform is the type as text, so an email binding sends "1" and a phone binding
			// sends whatever other number was passed.
			bCon.setPlatform(String.valueOf(type));
		
			binding.setContent(bCon);
		
			String bindingJson = binding.toJson();
			// The JSON is turned into bytes with the platform default charset before Base64, and
			// the result is passed with the method name to build the request parameters.
			String bindingB64e = Base64.encode(bindingJson.getBytes());
			paramsMap = Utils.getRequestMap("edtProfile#editPhoneOrEmail", bindingB64e);
			// The string tag and the parameter map travel together into the task, which calls
			// sendMessageListener when it ends.
			QueryNetworkDataAsyncTask.QueryNetworkDataParam param = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("bindingemailorphone", paramsMap);
			bindingEmailOrPhone.execute(param);
	}
	
	
	private QueryNetworkDataAsyncTask.OnTaskEndedListener sendMessageListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener(){

		@Override
		public void onTaskEnded(int result) {
			// Only result 0 updates bindingContent and closes the screen; any other result leaves
			// the form open for another try.
			if(result==0){
				bindingContent = input;
				Toast.makeText(mContext, R.string.binding_success, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("bindingcontent", bindingContent);
				intent.putExtra("bindingtype", type);
				setResult(120, intent);
				finish();
			}
		}
		
	};
	
}
