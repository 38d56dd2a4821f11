/*
 * Signs a user in by email or phone number and password, by QQ, or by WeChat, then starts the main
 * screen. Each path sends a JSON body, Base64-encoded, through an async network task. Its success
 * callback logs into the Easemob chat service, fetches the profile and the friend list, and sets
 * the first-run flag. The QQ path runs in a set order: loginListener stores the openid,
 * updateUserInfo reads the QQ profile on a worker thread, and a message to mHandler then calls
 * loginOther on the main thread. Login state moves between steps through the UserConfig singleton
 * and through fields such as openId, qqNickName and qqGender.
 */
package com.telrevio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.telrevio.R;
import com.telrevio.common.BitmapManager;
import com.telrevio.common.ImageUtils;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.HxFriendsDAO;
import com.telrevio.moldel.EdtProfile;
import com.telrevio.moldel.GetProfile;
import com.telrevio.moldel.HXFriendsEntity;
import com.telrevio.moldel.HxFriendList;
import com.telrevio.moldel.HxFriendListEntity;
import com.telrevio.moldel.HxFriendListResponse;
import com.telrevio.moldel.HxFriendListResponseEntity;
import com.telrevio.moldel.Login;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.QQLoginContent;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject;
import com.telrevio.util.Base64;
import com.telrevio.util.LogUtil;
import com.telrevio.util.StringUtils;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.widgets.dialog.BottomDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's only state is its fields, and it ends by calling finish once the main screen has
 * been started.
 */
public class Login_activity extends Activity {
	@ViewInject(R.id.email_father)
	private LinearLayout emailFather;
	@ViewInject(R.id.password_father)
	private LinearLayout passwordFather;
	@ViewInject(R.id.edit_login_password)
	private EditText login_password;
	@ViewInject(R.id.edit_login_email)
	private EditText login_email;
	@ViewInject(R.id.ohterlogin_qq)
	private Button ohter_qqLogin;
	@ViewInject(R.id.ohterlogin_weichat)
	private Button weiChatLogin;
	@ViewInject(R.id.login_background)
	private LinearLayout bottomLyaout;
	@ViewInject(R.id.login_layout)
	private LinearLayout topLayout;
	@ViewInject(R.id.login_to_register)
	private Button btn_register;
	@ViewInject(R.id.login_to_forgetpassword)
	private Button btn_forgetPassword;
	@ViewInject(R.id.login_login)
	private Button btn_login;
	@ViewInject(R.id.arrow_btn_img)
	private ImageView arrowImg;
	@ViewInject(R.id.other_login_pop)
	private RelativeLayout qqLogin;
	@ViewInject(R.id.other_login_pop_bottom)
	private RelativeLayout pop_bottom;
	@ViewInject(R.id.login_main)
	private RelativeLayout loginMain;
	@ViewInject(R.id.other_login_pop)
	private RelativeLayout qq_pop;
	@ViewInject(R.id.login_background)
	private LinearLayout loginBg;
	/**
	 * mAppid and mTencent are static and public, and each onCreate overwrites them.
	 */
	public static String mAppid;
	public static Tencent mTencent;
	private UserInfo mInfo;
	/**
	 * Written to UserConfig before every login attempt: true for QQ and false for password login.
	 */
	private boolean isQQLogin;
	private String qqNickName;
	private String weichatNick;
	private String weichatUrl;
	private int weichatGender;
	private String qqHeadImg;
	/**
	 * Taken from the launch intent with a default of 0. A value of 2 or 3 shows a QQ prompt in
	 * initView, and any other value shows nothing.
	 */
	private int openIdFlag;
	private String qqGender;
	/**
	 * Broadcast after a downloaded avatar has been stored in UserConfig, so receivers can reload
	 * the photo.
	 */
	private Intent intent = new Intent("com.kunket.ACTION_PERSONCENTER_USER_PHOTO_DOWNLOAD");
	private HxFriendsDAO dao;
	/**
	 * Set from the QQ login response. The handler starts the server login only when this is
	 * non-null.
	 */
	private String openId;
	private PersonInfo person;
	private String weichatOpenid;
	private String qqToken;
	/**
	 * Counts failed chat-service logins. Nothing here resets it, so each activity instance makes
	 * at most three attempts: the first call plus two retries.
	 */
	private int hxLoginTries;
	/**
	 * Built on the main thread, so loginOther runs on the UI thread even though the message comes
	 * from a worker thread.
	 */
	private Handler mHandler;
	private Context context;
	IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		ViewUtils.inject(this);
		// Both SDK clients must exist before any click handler or initView uses them.
		mAppid = "YOUR_QQ_APP_ID";
		mTencent = Tencent.createInstance( mAppid, getApplicationContext() );
		api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		 // When the activity is started with WeChat account extras, initView uses them to log in
		 // at once. A missing gender extra becomes 1, which maps to male in the upload.
		 Intent intent = getIntent();
		 openIdFlag = intent.getIntExtra("openIdFlag", 0);
		 weichatOpenid = intent.getStringExtra("openid");
		 weichatNick = intent.getStringExtra("nick");
		 weichatUrl = intent.getStringExtra("headurl");
		 weichatGender = intent.getIntExtra("gender", 1);
		person  = new PersonInfo();
		dao = (HxFriendsDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);
		 // Only what == 1, sent by updateUserInfo after the QQ profile has been parsed, triggers
		 // the QQ server login.
		 mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// 1: qq个人资料已取得，用openId进行第三方登陆
					if(msg.what == 1 && openId != null){
						loginOther(openId, "qq");
					}
				}
		 };
		// Runs last, because it needs the injected views, the intent extras and the DAO set above.
		initView();
	}

	private void initView() {
		// Downloads the WeChat avatar off the main thread, which Android requires for network
		// calls. It stores the image as a string in UserConfig and broadcasts the update. Failures
		// are printed and ignored.
		new Thread(){
			public void run() {
				try {
                    if(weichatUrl != null){
				        Bitmap bm  = BitmapManager.getImage(weichatUrl);
					 String strBitmap = Util.bitmaptoString(bm);
					 UserConfig.getInstance(context).setBitmap(strBitmap);
					 UserConfig.getInstance(context).save(context);
					 sendBroadcast(intent);	
                    }
                   } catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		loginBg.setBackground(
				ImageUtils.ControlBitMap(context, R.drawable.background_login));
		ohter_qqLogin.setOnClickListener(itemsOnClick);
		weiChatLogin.setOnClickListener(itemsOnClick);
		// Flag 2 and flag 3 show the same prompt with different message and button text. In both,
		// the second button runs the QQ login through btn1listener, and cancel just closes.
		if(openIdFlag == 2){
			BottomDialog dialog  = new BottomDialog(context);
			dialog.setTitle(getString(R.string.qq_login_title));
			dialog.setMessage(getString(R.string.qq_login_message));
			dialog.setButton1(getString(R.string.common_cancel), null);
			dialog.setButton2(getString(R.string.common_another), btn1listener);
			dialog.show();
		}else if(openIdFlag == 3){
			BottomDialog dialog  = new BottomDialog(context);
			dialog.setTitle(getString(R.string.qq_login_title));
			dialog.setMessage(getString(R.string. qq_login_nologin_message));
			dialog.setButton1(getString(R.string.common_cancel), null);
			dialog.setButton2(getString(R.string.common_login), btn1listener);
			dialog.show();
		}
		// A WeChat openid from the launch intent becomes the stored user name. It also starts the
		// server login with type "wx", which routes the result to weichatListener.
		if(weichatOpenid != null){
			UserConfig.getInstance(context).setUserName(weichatOpenid);
			UserConfig.getInstance(context).save(context);
			loginOther(weichatOpenid, "wx");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Shared click handler for the two third-party login buttons, attached in initView.
	 */
	View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.ohterlogin_qq :
					
				    // QQ state is saved before the SDK login starts. The SDK then reports its
				    // result to loginListener, which drives the rest of the QQ flow.
				    isQQLogin = true;
				    
				    UserConfig.getInstance(context).setQQLogin(isQQLogin);
				    UserConfig.getInstance(context).setQqOtherlogin(1);
				    UserConfig.getInstance(context).save(context);
					if(!mTencent.isSessionValid()){
						mTencent.login(Login_activity.this, "all", loginListener);
					}else{
						mTencent.login(Login_activity.this, "all", loginListener);
					}
					break;
				case R.id.ohterlogin_weichat :		
					    // Asks the WeChat app for user-info authorization. Nothing in this class
					    // receives the reply. This class continues the WeChat path in initView
					    // when the activity is started with an openid extra.
					    SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "com.telrevio.zeroner";
						api.sendReq(req);
						// Marks WeChat as the chosen login. login() later resets this and the QQ
						// marker to 2.
						UserConfig.getInstance(context).setWechatLogin(1);
						UserConfig.getInstance(context).save(context);
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Clicks the QQ button in code, so the dialog path sets the same flags as a direct tap.
	 */
	private View.OnClickListener btn1listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ohter_qqLogin.performClick();
		}
	};
	
	/**
	 * Hides the lower panel and shows the upper login panel. toAnimOtherLogin does the reverse.
	 */
	@OnClick(R.id.login_background)
	public void toPop(View v){
		bottomLyaout.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		bottomLyaout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_down));
	}
	@OnClick(R.id.login_to_register)
	public void toRegister(View v){
		// The screen finishes after opening registration, so Back does not return here.
		UI.startSignup(this);
		finish();
	}
	
	@OnClick(R.id.login_to_forgetpassword)
	public void toForgetPasswrod(View v){
		UI.startForgetPassword(this);
		finish();
	}
	
	@OnClick(R.id.arrow_btn_img)
	public void toAnimOtherLogin(View v){
		topLayout.setVisibility(View.GONE);
		bottomLyaout.setVisibility(View.VISIBLE);
		bottomLyaout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_up));
	}
	
	@OnClick(R.id.login_login)
	public  void toMain(View v){
		
		// The QQ flag is cleared and saved before the input is checked, so even a rejected attempt
		// stores false.
		isQQLogin =false;
	   
	    UserConfig.getInstance(context).setQQLogin(isQQLogin);
	    UserConfig.getInstance(context).save(context);
	  
		
        // Both fields are trimmed. A blank field, a user name that is neither an email nor a phone
        // number, or a blank password shakes that field, shows a toast and returns before any
        // request.
        final String user = login_email.getText().toString().trim();
        final String pass = login_password.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
      	  login_email.requestFocus();
      	  Utils.startShake(this, emailFather);
    	  Toast.makeText(context, R.string.empty_username, Toast.LENGTH_SHORT).show();
    	  return;
       }else if(!Util.isEmail(user) && !Util.isPhoneNumber(user)){
    	  login_email.requestFocus();
    	  Utils.startShake(this, emailFather);
    	  Toast.makeText(context, R.string.email_error, Toast.LENGTH_SHORT).show();
    	  return;
       }
       if (TextUtils.isEmpty(pass)) {
      	  login_password.requestFocus();
      	  Utils.startShake(this, passwordFather);
    	  Toast.makeText(context, R.string.empty_password, Toast.LENGTH_SHORT).show();
    	  return;
       }
        
        login(user, pass);
		
	}

	/*
	 * 正常登陆
	 */
	private void login(final String user, final String pass) {
	
		// The task reports an int status to loginEndedListener, whose codes are 0, 2001 and -3.
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context,
				R.string.message_login_loading, R.string.message_login_success,
				true, loginEndedListener);
		HashMap<String, Object> map = new HashMap<String, Object>();
		Login login = new Login();
		login.setEmail(user);
		login.setPassword(pass);
        // The credentials go out as JSON, Base64-encoded, then wrapped by Utils.getRequestMap
        // under the key "login".
        String str = Base64.encode(login.toJson().getBytes());
		HashMap<String, Object> requestParams = Utils.getRequestMap(
				"login", str);
		QueryNetworkDataParam params = new QueryNetworkDataParam(
				"login", requestParams);
		task.execute(new QueryNetworkDataParam[] { params });
		// Credentials are saved as soon as the request is queued, before the server answers.
		// downloadPersonData, getFriendList and the profile uploads read the password back from
		// UserConfig.
		UserConfig.getInstance(context).setUserName(user);
		UserConfig.getInstance(context).setPassword(pass);
		UserConfig.getInstance(context).setQqOtherlogin(2);
		UserConfig.getInstance(context).setWechatLogin(2);
		UserConfig.getInstance(context).save(context);
		
		
    
	}

	/*
    * 第三方登陆
    */
	private void loginOther(String openIdStr,String typeStr) {

		// The callback depends on the type: "qq", in any letter case, goes to
		// loginEndedOtherListener, and any other type, including "wx", goes to weichatListener.
		QueryNetworkDataAsyncTaskObject task = new QueryNetworkDataAsyncTaskObject(context,
				R.string.message_login_loading, R.string.message_login_success,
				true, "qq".equalsIgnoreCase(typeStr)?loginEndedOtherListener:weichatListener);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The server identifies the account by the third-party openid and its type, with no
		// password.
		QQLoginContent content = new QQLoginContent(openIdStr,typeStr);
		String str = Base64.encode(content.toJson().getBytes());
		HashMap<String, Object> requestParams = Utils.getRequestMap("login#logining",str);
		QueryNetworkDataParamObject params = new QueryNetworkDataParamObject(
				"user_login_other_action", requestParams);
		task.execute(new QueryNetworkDataParamObject[] { params });
    
	}


	/*
     * qq第三方登陆回调
     */
	private QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener loginEndedOtherListener = new QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener() {
		@Override
		public void onTaskEnded(Object result) {
			try {
			if(!(result instanceof Integer)){
				if(result!=null)
				 {
                   //登陆环信
					 LoginHX();
					 //请求好友数据
					 getFriendList(UserConfig.getInstance(context).getNewUID(),0);
					 UserConfig.getInstance(context).setFirst(true);
					 UserConfig.getInstance(context).save(context);
					 //upload Userinfo
					 uploadUserQQUserinfo();
					 downloadPersonData();
				 }
				else
				Toast.makeText(context, R.string.message_network_error, Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	};


	/*
		好友列表回调
	*/
	 private QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener getFriendListListener = new QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener() {
			@Override
			public void onTaskEnded(Object result) {
				if(result!=null && !(result instanceof Integer)){
					  HxFriendListResponseEntity object=(HxFriendListResponseEntity)result;
					  List<HxFriendListResponse> list = 	object.getList();
					  HXFriendsEntity entity  =  new HXFriendsEntity();
					  int sum =	dao.querySum();
					  if(sum==0){
						  for(int i=0;i<list.size();i++){
							  entity.setFimage(list.get(i).getIcon());
							  // Each friend must have a non-null nickname, since it is trimmed and
							  // this listener has no catch.
							  entity.setFnick(list.get(i).getNickname().trim());
							  entity.setFuid(list.get(i).getUid());
							  entity.setUid(UserConfig.getInstance(context).getNewUID());
							  entity.setFbirthday(list.get(i).getBirthday());
							  entity.setFgender(list.get(i).getGender());
							  entity.setFcity(list.get(i).getCity());
							  entity.setFheight(list.get(i).getHeight());
							  entity.setFweight(list.get(i).getWeight());
							  entity.setFsignature(list.get(i).getSignature());
							  dao.insert(entity);
						  }
					  }else{
	
						  for(int i=0;i<list.size();i++){
							  entity.setFimage(list.get(i).getIcon());
							  entity.setFnick(list.get(i).getNickname().trim());
							  entity.setFuid(list.get(i).getUid());
							  entity.setUid(UserConfig.getInstance(context).getNewUID());
							  entity.setFbirthday(list.get(i).getBirthday());
							  entity.setFgender(list.get(i).getGender());
							  entity.setFcity(list.get(i).getCity());
							  entity.setFheight(list.get(i).getHeight());
							  entity.setFweight(list.get(i).getWeight());
							  entity.setFsignature(list.get(i).getSignature());
							  if(dao.update(entity)==0){//新加的好友
								  dao.insert(entity);
							  }
						  }
					  }
				  }	
				}		  
    };
    
    
    
    /*
	* 微信第三方登陆回调
	*/
	private QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener weichatListener = new QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener() {
		@Override
		public void onTaskEnded(Object result) {
			try {
			if(!(result instanceof Integer)){
				if(result!=null)
				 {
					  //upload Userinfo
					  uploadUserweiChatUserinfo();
	                   //登陆环信
					  LoginHX();
					  downloadPersonData();
					  // 请求好友数据
					  getFriendList(UserConfig.getInstance(context).getNewUID(),0);
					  UserConfig.getInstance(context).setFirst(true);
					  UserConfig.getInstance(context).save(context);
				 }
					else
				Toast.makeText(context, R.string.message_network_error, Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	};
	
	
	/**
	 * The request carries the given uid inside its content. The outer uid and password come from
	 * UserConfig, so a login must have stored them first. Any exception while building or starting
	 * the task is printed and swallowed.
	 */
	private void getFriendList(long uid, long getFriendTime) {
		try{
		QueryNetworkDataAsyncTaskObject task = new QueryNetworkDataAsyncTaskObject(context,
				R.string.message_login_loading, R.string.message_login_success,
				false, getFriendListListener);
		HashMap<String, Object> map = new HashMap<String, Object>();
		HxFriendListEntity apply = new HxFriendListEntity();
		HxFriendList obj  = apply.getContent();
		obj.setUid(uid);
        obj.setGetFriendTime(0L);
        apply.setUid(UserConfig.getInstance(context).getNewUID());
        apply.setPassword(UserConfig.getInstance(context).getPassword());
        apply.setContent(obj);
        // The JSON body is Base64-encoded. The request key and the task parameter name are the
        // same string.
        String str = Base64.encode(apply.toJson().getBytes());
		HashMap<String, Object> requestParams = Utils.getRequestMap(
				"userFriend#friendList", str);
		QueryNetworkDataParamObject params = new QueryNetworkDataParamObject(
		        "userFriend#friendList", requestParams);
		task.execute(new QueryNetworkDataParamObject[] { params });
	  }catch(Exception e){
		e.printStackTrace();
	  }
	}
    
    
    
    
    //登陆回调
	private QueryNetworkDataAsyncTask.OnTaskEndedListener loginEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
			 if(result == 0){
				 UserConfig.getInstance(context).setQqOpenId(null);
				 UserConfig.getInstance(context).save(context);
                 //登陆环信
				 LoginHX();
				 downloadPersonData();
				 // 请求好友数据
				 getFriendList(UserConfig.getInstance(context).getNewUID(),0);
				 UserConfig.getInstance(context).setFirst(true);
				 UserConfig.getInstance(context).save(context);
				 
			 }
			 if(result==2001){
				 Toast.makeText(context, R.string.message_login_error, Toast.LENGTH_SHORT).show();
			 }
			 if(result==-3){
				 Toast.makeText(context, R.string.message_network_error, Toast.LENGTH_SHORT).show();
			 }

		}
	};
	
	
	/*
	 *访问服务器获取个人资料 
	 */
	private void downloadPersonData(){
		// With no cached user info, the profile is fetched and personCenterListener opens the main
		// screen. Otherwise the main screen opens now and this activity finishes. On the QQ path,
		// updateUserInfo stores user info before the server login even starts.
		if(UserConfig.getInstance(context).getUserInfo()==null){
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(this,
					R.string.message_login_loading, R.string.message_login_success,
					true, personCenterListener);
			HashMap<String, Object> map = new HashMap<String, Object>();
			GetProfile  getProfile  = new GetProfile();
			getProfile.setUid(UserConfig.getInstance(context).getNewUID());
			getProfile.setPassword(UserConfig.getInstance(context).getPassword());
			String getPero = getProfile.toJson();
	        String getPeroner = Base64.encode(getPero.getBytes());
			HashMap<String, Object> requestParams = Utils.getRequestMap(
					"getProfile", getPeroner);
			QueryNetworkDataParam params = new QueryNetworkDataParam(
					"getProfile", requestParams);
			task.execute(new QueryNetworkDataParam[] { params });
		}else{
			UI.startMain(this);
			finish();
		}
	}
	/**
	 * 个人资料回调
	 */
    private QueryNetworkDataAsyncTask.OnTaskEndedListener personCenterListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
			UI.startMain(Login_activity.this);
			if(UserConfig.getInstance(context).getPhotoURL()!=null){
				new Thread(){
					public void run() {
						try {
							 Bitmap bm  = BitmapManager.getImage(UserConfig.getInstance(context).getPhotoURL());
							 String strBitmap = Util.bitmaptoString(bm);
							 UserConfig.getInstance(context).setBitmap(strBitmap);
							 UserConfig.getInstance(context).save(context);
							 sendBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			finish();
		}
	};
	

	
	
	/*
	  * 上传qq个人信息 	
	 */
    void uploadUserQQUserinfo(){
    	// A null listener means the upload result is never checked.
    	QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context,
				R.string.person_loading, R.string.person_loading_success,
				true, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		EdtProfile profile = new EdtProfile();
		profile.setUid(UserConfig.getInstance(context).getNewUID());
		profile.setPassword(UserConfig.getInstance(context).getPassword());
		try {
			// Uses the QQ nickname when updateUserInfo has set one, and a fixed fallback name
			// otherwise.
			if(qqNickName!=null){
				profile.setNickname(StringUtils.filterOffUtf8Mb4(qqNickName));
			}else{
				profile.setNickname(StringUtils.filterOffUtf8Mb4("wearfit"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Height, weight, birthday and the three settings fields get fixed default values, not
		// values from QQ.
		profile.setHeight(170.0f);
		profile.setWeight(60);
		profile.setBirthday("1990-01-01");
		// qqGender is the QQ "gender" string, which was set before the message that started this
		// login. 男 maps to male, 女 maps to female, and anything else, including null, maps to
		// male.
		if("男".equals(qqGender)){
			profile.setGender("male");
		}else if("女".equals(qqGender)){
			profile.setGender("female");
		}else{
			profile.setGender("male");
		}
		profile.setMeetset("5");
		profile.setClockset("8:00");
		profile.setSecretset("0");
		profile.setBdaddress(UserConfig.getInstance(context).getDerviceAddress());
		
		String edPerson = profile.toJson();
        String edPersonstr = Base64.encode(edPerson.getBytes());
		HashMap<String, Object> requestParams = Utils.getRequestMap(
				"edtProfile", edPersonstr);
		QueryNetworkDataParam params = new QueryNetworkDataParam(
				"edtProfile",
				requestParams);
		task.execute(new QueryNetworkDataParam[] { params });   
		// The target-steps broadcast goes out as soon as the upload is queued, not after it
		// finishes.
		context.sendBroadcast(new Intent("com.kunket.ACTION_TARGET_STEPS"));
	}
	
	
    /*
     *上传微信个人资料
	 */ 
    
	void uploadUserweiChatUserinfo() {
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(context,
				R.string.person_loading, R.string.person_loading_success,
				true, null);
		HashMap<String, Object> map = new HashMap<String, Object>();
		EdtProfile profile = new EdtProfile();
		profile.setUid(UserConfig.getInstance(context).getNewUID());
		profile.setPassword(UserConfig.getInstance(context).getPassword());
		try {
			// The nickname comes from the "nick" launch extra, with a fixed fallback when that
			// extra is missing.
			if (weichatNick != null) {
				profile.setNickname(StringUtils
						.filterOffUtf8Mb4(weichatNick));
			} else {
				profile.setNickname(StringUtils.filterOffUtf8Mb4("wearFit"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		profile.setHeight(170.0f);
		profile.setWeight(60);
		profile.setBirthday("1990-01-01");
		// WeChat gender codes: 1 is male, 2 is female, and any other value defaults to male.
		if (1 == weichatGender) {
			profile.setGender("male");
		} else if (2 == weichatGender) {
			profile.setGender("female");
		} else {
			profile.setGender("male");
		}
		profile.setMeetset("5");
		profile.setClockset("8:00");
		profile.setSecretset("0");
		profile.setBdaddress(UserConfig.getInstance(context)
				.getDerviceAddress());

		String edPerson = profile.toJson();
		String edPersonstr = Base64.encode(edPerson.getBytes());
		HashMap<String, Object> requestParams = Utils.getRequestMap(
				"edtProfile", edPersonstr);
		QueryNetworkDataParam params = new QueryNetworkDataParam(
				"edtProfile", requestParams);
		task.execute(new QueryNetworkDataParam[] { params });
		context.sendBroadcast(new Intent("com.kunket.ACTION_TARGET_STEPS"));
    }

	
	
	

	/*
     *取得qq个人资料回调
     */
	private void updateUserInfo() {
		// Does nothing unless the QQ SDK reports a valid session. Its onError and onCancel are
		// empty, so a failed profile read stops the QQ flow with no message.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				
				}
				@Override
				public void onComplete(final Object response) {

					// Parsing runs on a new thread. A missing "nickname", "figureurl_qq_2" or
					// "gender" key throws JSONException before the message is sent, so the server
					// login never starts.
					new Thread() {
						@Override
						public void run() {
									JSONObject json = (JSONObject) response;
									try {
										qqNickName = json.getString("nickname").trim();
										qqNickName = Util.stringFilter(qqNickName);
										qqHeadImg = json.getString("figureurl_qq_2");
										qqGender = json.getString("gender");
										person.setNickName(qqNickName);
										person.setGender(qqGender);
										// The profile is saved as JSON before message 1 is posted,
										// so downloadPersonData later finds cached user info.
										UserConfig.getInstance(context).setUserInfo(person.toJson());
										UserConfig.getInstance(context).save(context);
										// Hands control back to the main thread, where mHandler
										// calls loginOther with the stored openId.
										mHandler.sendEmptyMessage(1);
										if(qqHeadImg!=null){
											// The avatar is downloaded on a separate thread, so
											// the server login does not wait for the image.
											new Thread() {
											       public void run() {
					                                  try {
													  Bitmap bm = BitmapManager.getImage(qqHeadImg);
													  String strBitmap = Util.bitmaptoString(bm);
													  UserConfig.getInstance(context).setBitmap(strBitmap);
													  UserConfig.getInstance(context).save(context);
													  sendBroadcast(intent);
												    } catch (Exception e) {
											 		e.printStackTrace();
											 	   }
												}
										     }.start();
										   }
									   } catch (JSONException e) {
									      e.printStackTrace();
									  }
									// Logs the full QQ response, followed by the nickname re-read
									// as UTF-8.
									try {
										LogUtil.i("APP", "个人资料" + json.toString()
												+ "中国好声音"+ new String(String.valueOf(qqNickName).getBytes(), "utf-8"));
									}catch (UnsupportedEncodingException e ) {
										e.printStackTrace();
									}
								}
							}.start();
				}
				@Override
				public void onCancel() {
			
				}
			};
			// Reads the QQ user profile with the session token. The result comes back through the
			// listener above.
			mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		
		}
	}
	
	
	
	
	
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				return;
			}
			 JSONObject jsonResponse = (JSONObject) response;
		
			 try {
			  openId = jsonResponse.getString("openid");
			  qqToken = jsonResponse.getString("access_token");
			 
			 UserConfig.getInstance(context).setQqOpenId(openId);
			 UserConfig.getInstance(context).setQqToken(qqToken);
			 
			 UserConfig.getInstance(context).setUserName(openId);
			
			 
			 UserConfig.getInstance(context).save(context);
			 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
			// An empty JSON object stops here, so doComplete runs only for a response with
			// content.
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			
			doComplete((JSONObject) response);
		}
	
		/**
		 * Hook that subclasses override. The base version does nothing.
		 */
		protected void doComplete(JSONObject values) {

		}
		@Override
		public void onError(UiError e) {
		}
		@Override
		public void onCancel() {
		}
	}
	
	/**
	 * Login listener passed to mTencent.login. Once the session is stored, it starts reading the
	 * QQ profile.
	 */
	public IUiListener loginListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject values) {
			updateUserInfo();
		}
	};
	
	private void LoginHX() {
		// Logs into the chat service with the account uid as a string and the stored chat
		// password, so a server login must have saved both. On success it records those
		// credentials in the application, loads local groups and conversations, rebuilds the
		// contact list and updates the display nick.
		EMChatManager.getInstance().login(String.valueOf(UserConfig.getInstance(context).getNewUID()),UserConfig.getInstance(context).getHxPassword(), new EMCallBack() {
			@Override
			public void onSuccess() {
				ZeronerApplication.getInstance().setUserName(String.valueOf(UserConfig.getInstance(context).getNewUID()));
				ZeronerApplication.getInstance().setPassword(UserConfig.getInstance(context).getHxPassword());
				try {
					// ** 第一次登录或者之前logout后，加载所有本地群和回话
					// ** manually load all local groups and
					// conversations in case we are auto login
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					processContactsAndGroups();
				} catch (com.easemob.exceptions.EaseMobException e) {
					e.printStackTrace();
				}
				LogUtil.i("APP", "环信登陆成功");
				// update current user's display name
				EMChatManager.getInstance().updateCurrentUserNick(ZeronerApplication.currentUserNick.trim());
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				// The counter is incremented before the comparison, so errors 1 and 2 retry and
				// error 3 stops.
				if (++hxLoginTries < 3) { // a few tries, not endlessly
					LoginHX();
				}
				LogUtil.i("APP", "环信登陆失败");
			}
		});
	}
	
	/**
	 * Each contact user name must parse as a long, since it is used as a uid. A
	 * NumberFormatException here is not covered by the EaseMobException catch in LoginHX.
	 * Nicknames come from the local friend table that the friend sync fills.
	 */
	private void processContactsAndGroups() throws com.easemob.exceptions.EaseMobException {
		// demo中简单的处理成每次登陆都去获取好友username，开发者自己根据情况而定
		List<String> usernames = EMContactManager.getInstance().getContactUserNames();
		System.out.println("----------------" + usernames.toString());
		EMLog.d("roster", "contacts size: " + usernames.size());
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			String nickName = dao.queryNickname(Long.parseLong(username));
			User user = new User();
			user.setUid(Long.parseLong(username));
			user.setUsername(username);
			user.setNick(nickName);
			if (nickName != null) {
				setUserHearder(nickName, user);
			} else {
				setUserHearder("", user);
			}
			userlist.put(username, user);
		}
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		newFriends.setNick("申请与通知");
		newFriends.setHeader("");
		userlist.put("item_new_friends", newFriends);
		// 存入内存
		ZeronerApplication.getInstance().setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	@SuppressLint("DefaultLocale")
	protected void setUserHearder(String username, User user) {
		String headerName = null;
		username.trim();
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick().trim();
		} else {
			headerName = user.getUsername().trim();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
			        .toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}
	
	
}
