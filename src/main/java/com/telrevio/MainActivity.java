/*
 * Runs the app's main screen, a sliding-menu activity that restores the login from stored settings
 * when created, starts background network requests and places a content fragment and a menu
 * fragment. Settings are read from and written to the UserConfig singleton. Requests share one
 * pattern: a model object is turned into JSON, Base64-encoded, wrapped by Utils.getRequestMap and
 * run on an async task whose listener reacts to the result code. Listeners chain further work: a
 * successful password login starts the chat-service login, which builds the contact list and then
 * requests the friend list to sync into the local friends table. Results reach other screens
 * through broadcasts, and a receiver registered here opens the menu or closes the activity on
 * request.
 */
package com.telrevio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.telrevio.activity.Login_activity;
import com.telrevio.common.BitmapManager;
import com.telrevio.common.ImageUtils;
import com.telrevio.common.TimeService;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSleepDataDAO;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.HxFriendsDAO;
import com.telrevio.fragment.ContentFragment;
import com.telrevio.fragment.MenuFragment;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.GetProfile;
import com.telrevio.moldel.HXFriendsEntity;
import com.telrevio.moldel.HxFriendList;
import com.telrevio.moldel.HxFriendListEntity;
import com.telrevio.moldel.HxFriendListResponse;
import com.telrevio.moldel.HxFriendListResponseEntity;
import com.telrevio.moldel.Login;
import com.telrevio.moldel.PersonGrade;
import com.telrevio.moldel.PhoneModel;
import com.telrevio.moldel.QQLoginContent;
import com.telrevio.moldel.Savemembericon;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.VersionsDetection;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most state lives in UserConfig rather than in fields; the fields hold DAOs, the receiver and
 * reusable broadcast intents that listeners fill and send.
 */
@SuppressLint("DefaultLocale")
public class MainActivity extends SlidingFragmentActivity
{

	private Fragment mContent, mMenu;
	// 自定义广播接收器
	private BroadcastReceiver mReceiver;

	/**
	 * Reused for every grade result; gradeEndedListener overwrites its two extras before each
	 * broadcast.
	 */
	private Intent gradeintent = new Intent(
			"com.kunket.ACTION_PERSON_GRADE");
	/**
	 * Sport download DAO, read only to learn whether any day data exists for the user.
	 */
	DownloadSportDAO downloadDAO;
	private HxFriendsDAO dao;// 好友列表数据库操作类
	/**
	 * Bound device identity as stored; both null means no device is bound, and onCreate chooses
	 * its login path from that.
	 */
	private String deviceName, deviceAddress;

	private ImageView titleRed;

	public boolean isConflict = false;
	private boolean isCurrentAccountRemoved = false;

	private Context mContext;

	private AudioManager aManager;
	// 弱引用
	private WeakReference<Context> mApp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// A saved state flagged account_removed means the activity is being recreated after the
		// account was removed: it logs out of the chat service and returns to login without
		// building the UI.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false))
		{
			ZeronerApplication.getInstance().logout(null);
			finish();
			startActivity(new Intent(MainActivity.this, Login_activity.class));
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false))
		{
			// On a saved login conflict the session is not logged out; only the screen is replaced
			// by login.
			finish();
			startActivity(new Intent(MainActivity.this, Login_activity.class));
			return;
		}

		setContentView(R.layout.layout_main);
		mContext = this;

		// Both DAOs come from the shared factory and must exist before any download or friend-sync
		// callback runs.
		downloadDAO = (DownloadSportDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		dao = (HxFriendsDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);

		deviceName = UserConfig.getInstance(this).getDerviceName();
		deviceAddress = UserConfig.getInstance(this).getDerviceAddress();
		// The refresh flag is raised on every creation and then saved.
		UserConfig.getInstance(mContext).setReflush(true);
		UserConfig.getInstance(mContext).save(mContext);

		titleRed = (ImageView) findViewById(R.id.title_red);

		// 注册自定义广播接收器
		mReceiver = new BroadcastReceiver()
		{
			// Handles the two actions added to the filter below; any other action is ignored.
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// 控制侧拉菜单显示隐藏
				if (intent.getAction().equals(
						"com.kunket.ACTION_SHOW_MENU"))
				{
					getSlidingMenu().showMenu();
				} else if (intent.getAction().equals(
						"com.kunket.ACTION_MAINACTIVITY_FINISH"))
				{
					finish();
				}
			}
		};
		// The filter is registered only later at registerReceiver, so the early-return paths above
		// never register the receiver.
		IntentFilter filter = new IntentFilter(
				"com.kunket.ACTION_SHOW_MENU");
		// 添加退出主界面广播
		filter.addAction("com.kunket.ACTION_MAINACTIVITY_FINISH");
		// Stores the installed version code; versionEndedListener later compares the server
		// version against this value.
		UserConfig.getInstance(mContext).setAppVision(
				Util.getClientVersionCode(mContext));
		UserConfig.getInstance(mContext).save(mContext);
		// 判断是否有已绑定的设备
		if (deviceAddress == null && deviceName == null)
		{
			// 修改连接状态
			UserConfig.getInstance(this).setConnectOk("");
			// Saves the empty connection state that marks no bound device; a login follows only
			// when a user name is stored.
			UserConfig.getInstance(this).save(this);
			// 判断是否已经登录
			if (!UserConfig.getInstance(mContext).getUserName().equals("")
					|| !TextUtils.isEmpty(UserConfig.getInstance(mContext)
							.getUserName()))
			{
				// 判断qq登录
				if (UserConfig.getInstance(mContext).getQqOtherlogin() == 1)
				{
					// QQ is checked first, then WeChat, and only then the stored e-mail and
					// password; the stored user name serves as the open id.
					loginOther(UserConfig.getInstance(mContext).getUserName(),
							"qq");
				} else if (UserConfig.getInstance(mContext).getWechatLogin() == 1)
				{ // 判断微信登录
					loginOther(UserConfig.getInstance(mContext).getUserName(),
							"wx");
				} else
				{
					// A password login reaches the chat-service login only through
					// loginEndedListener, after a result of 0.
					login(UserConfig.getInstance(mContext).getUserName(),
							UserConfig.getInstance(mContext).getPassword());
				}
			}
		} else
		{
			// With a bound device the connection state is set to YY and the same login choice
			// follows, even without a stored user name check.
			UserConfig.getInstance(this).setConnectOk("YY");
			UserConfig.getInstance(this).save(this);
			// 判断qq登录
			if (UserConfig.getInstance(mContext).getQqOtherlogin() == 1)
			{
				loginOther(UserConfig.getInstance(mContext).getUserName(),
						"qq");
			} else if (UserConfig.getInstance(mContext).getWechatLogin() == 1)
			{ // 判断微信登录
				loginOther(UserConfig.getInstance(mContext).getUserName(),
						"wx");
			} else
			{
				login(UserConfig.getInstance(mContext).getUserName(),
						UserConfig.getInstance(mContext).getPassword());
			}
			// In this branch the chat-service login starts at once, without waiting for the
			// password login result.
			LoginHX();
		}

		registerReceiver(mReceiver, filter);

		// On first launch the guide is shown and the flag cleared; finish only schedules closing,
		// so the rest of onCreate still runs.
		if (UserConfig.getInstance(mContext).isSpalish())
		{
			UI.startGuide(this);
			UserConfig.getInstance(mContext).setSpalish(false);
			finish();
		}
		initSlidingMenu(savedInstanceState);

		// With no stored user name and password the sign-in screen opens; as above, the code below
		// still executes.
		if (TextUtils.isEmpty(UserConfig.getInstance(mContext).getUserName())
				&& TextUtils.isEmpty(UserConfig.getInstance(mContext)
						.getPassword()))
		{
			UI.startSignin(this);
			finish();
		}

		// Each of these starts its own network task and none waits for another, so their results
		// may arrive in any order.
		downloadPersonData();
		detectionVersion();
		// TimeService is started on every creation; starting a service that is already running
		// only delivers another start command.
		Intent service = new Intent(MainActivity.this, TimeService.class);
		startService(service);
		downloadDialyData();
		downloadSleepData();
		loadPhoneModel();
		// 登陆之后,查看qq登陆保存的图标,上传到服务器
		uploadUserqqPhoto(UserConfig.getInstance(mContext).getBitmap());
		// The audio manager is reached through a weak reference to this activity's context.
		mApp = new WeakReference<Context>(mContext);
		aManager =  (AudioManager) mApp.get().getSystemService(Context.AUDIO_SERVICE);
		//拿到铃声启用之前的状态
		int ringerMode = aManager.getRingerMode();
		// Keeps the ringer mode in effect at start-up so it can be read back from UserConfig
		// later.
		UserConfig.getInstance(mContext).setRingModel(ringerMode);
		UserConfig.getInstance(mContext).save(mContext);
		
	}

	// 上传用户头像
	void uploadUserqqPhoto(String strBitMap)
	{

		// A null photo string becomes an empty icon, so the request is always sent.
		final String icon = strBitMap != null ? strBitMap : "";

		QueryNetworkDataAsyncTask asyncTask = new QueryNetworkDataAsyncTask(
				mContext, R.string.message_login_loading,
				R.string.message_login_success, false, listener);
		HashMap<String, Object> pro = new HashMap<String, Object>();

		Savemembericon member = new Savemembericon();
		member.setUid(UserConfig.getInstance(mContext).getNewUID());
		member.setPassword(UserConfig.getInstance(mContext).getPassword());
		member.setIcon(icon);

		// The body is the member JSON, Base64-encoded and wrapped under the savemembericon request
		// name.
		String profileInfo = member.toJson();
		String profileInfoB64e = com.telrevio.util.Base64.encode(profileInfo
				.getBytes());
		pro = Utils.getRequestMap("savemembericon", profileInfoB64e);

		QueryNetworkDataAsyncTask.QueryNetworkDataParam param_pro = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
				"edtProfileUserphoto", pro);
		asyncTask.execute(param_pro);
	}

	/**
	 * On result 0 the current photo string is attached to the shared photo intent and broadcast
	 * through the application context; other results are ignored.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener listener = new QueryNetworkDataAsyncTask.OnTaskEndedListener()
	{
		@Override
		public void onTaskEnded(int result)
		{
			if (result == 0)
			{
				intent.putExtra(
						"userphoto",
						UserConfig.getInstance(mContext).getBitmap());
				getApplicationContext().sendBroadcast(intent);
			}

		}
	};

	/**
	 * Requests daily sport data for a window that ends today at 23:59. With no local sport rows
	 * the window starts at 197001010000 and fetches everything; otherwise it starts seven days
	 * back at 0000, so the last week is fetched again. For today D in yyyyMMdd form, start is (D
	 * minus 7 days)+0000 and end is D+2359.
	 */
	private void downloadDialyData()
	{

		QueryNetworkDataAsyncTask asyncTask = new QueryNetworkDataAsyncTask(
				mContext, R.string.message_login_logining,
				R.string.message_login_success, false, null);
		HashMap<String, Object> params = new HashMap<String, Object>();

		DlPedoData dlPedo = new DlPedoData();
		dlPedo.setUid(UserConfig.getInstance(mContext).getNewUID());
		dlPedo.setPassword(UserConfig.getInstance(mContext).getPassword());
		dlPedo.setGranu("day");
		dlPedo.setData_type("sport");
		String maxDate = downloadDAO.getDateMax(UserConfig
				.getInstance(mContext).getUserName());
		// Only a null result from getDateMax counts as no data; the stored date itself does not
		// set the start.
		if (maxDate == null)
			dlPedo.setStartTime("197001010000");
		else
		{

			DateUtil date = new DateUtil(new Date());
			date.addDay(-7);
			String dateStr = date.getSyyyyMMddDate();
			dlPedo.setStartTime(dateStr + "0000");
		}
		// End time is today's date plus 2359, the last minute of the day.
		Calendar cc = Calendar.getInstance();
		cc.setTime(new Date());
		String endtime = TimeUtil.getDateStrDate(cc, "yyyyMMdd");
		String endtimeEnd = endtime + "2359";
		dlPedo.setEndTime(endtimeEnd);
		String dlLoad = com.telrevio.util.Base64.encode(dlPedo.toJson().getBytes());
		params = Utils.getRequestMap("dlPedoData",dlLoad);
		QueryNetworkDataAsyncTask.QueryNetworkDataParam param = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
				"dlPedoData", params);
		asyncTask.execute(param);
	}

	// 其他登录
	private void loginOther(String openid, String otherlogin)
	{

		QueryNetworkDataAsyncTaskObject asyncTask = new QueryNetworkDataAsyncTaskObject(
				mContext, R.string.message_login_loading,
				R.string.message_login_success, false, null);
		HashMap<String, Object> otherinfo = new HashMap<String, Object>();

		// The open id and the login type qq or wx form the login body.
		QQLoginContent qqlogin = new QQLoginContent(openid, otherlogin);

		String loginInfo = qqlogin.toJson();
		String loginInfoB64e = com.telrevio.util.Base64.encode(loginInfo.getBytes());
		otherinfo = Utils.getRequestMap("login#logining", loginInfoB64e);

		QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject param_login = new QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject(
				"user_login_other_action", otherinfo);
		asyncTask.execute(param_login);

		// Flags are saved after the task starts: qq gives QqOtherlogin 1 and WechatLogin 2, wx
		// gives 2 and 1, and any other value gives 2 for both, so onCreate picks the same login
		// type next time.
		UserConfig.getInstance(mContext).setQqOtherlogin("qq".equals(otherlogin) ? 1 : 2);
		UserConfig.getInstance(mContext).setWechatLogin("wx".equals(otherlogin) ? 1 : 2);
		UserConfig.getInstance(mContext).save(mContext);
	}

	// 提交登录
	private void login(String email, String password)
	{

		// Uses loginEndedListener, so a successful result chains to LoginHX.
		QueryNetworkDataAsyncTask asyncTask = new QueryNetworkDataAsyncTask(
				mContext, R.string.message_login_loading,
				R.string.message_login_success, false, loginEndedListener);
		HashMap<String, Object> loginInfo = new HashMap<String, Object>();

		Login login = new Login();
		login.setEmail(email);
		login.setPassword(password);
		String logInfo = login.toJson();
		String logInfoB64e = com.telrevio.util.Base64.encode(logInfo.getBytes());
		loginInfo = Utils.getRequestMap("login", logInfoB64e);

		QueryNetworkDataAsyncTask.QueryNetworkDataParam param_login = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("login",
				loginInfo);
		asyncTask.execute(param_login);
	}

	/**
	 * Only result 0 continues to the chat-service login; other results do nothing.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener loginEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener()
	{

		@Override
		public void onTaskEnded(int result)
		{

			if (result == 0)
			{
				LoginHX();
			}

		}
	};

	public void loadPhoneModel()
	{
		// Reports the phone model string from Util.getPhoneLogo with the user's id and password;
		// with no listener the outcome is not observed.
		QueryNetworkDataAsyncTaskObject asyncTask = new QueryNetworkDataAsyncTaskObject(
				mContext, R.string.message_login_loading,
				R.string.message_login_success, false, null);
		HashMap<String, Object> modelInfo = new HashMap<String, Object>();
		PhoneModel pm = new PhoneModel();
		pm.setUid(UserConfig.getInstance(mContext).getNewUID());
		pm.setPassword(UserConfig.getInstance(mContext).getPassword());

		String phoneModel = Util.getPhoneLogo(mContext);
		pm.setPhone_model(phoneModel);
		String modelJson = pm.toJson();
		String modelB64e = com.telrevio.util.Base64.encode(
				modelJson.getBytes());
		modelInfo = Utils.getRequestMap("phoneCategory", modelB64e);

		QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject updateInfo = new QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject(
				"PHONE_MODEL_LOGO", modelInfo);

		asyncTask.execute(updateInfo);

	}

	// 登录环信
	private void LoginHX()
	{

		// Logs in with the numeric user id as a string and the separate chat password; the
		// callback below fires later, not within this call.
		EMChatManager.getInstance().login("" + UserConfig.getInstance(mContext).getNewUID(),
				UserConfig.getInstance(mContext).getHxPassword(), new EMCallBack()
				{// 回调
					@Override
					public void onSuccess()
					{
						// On success the application's chat credentials are set to the same id and
						// chat password.
						ZeronerApplication
								.getInstance()
								.setUserName(
										""+UserConfig.getInstance(mContext)
												.getNewUID());
						ZeronerApplication
								.getInstance()
								.setPassword(
										UserConfig.getInstance(mContext)
												.getHxPassword());
						// The contact handling below depends on local groups and conversations
						// being loaded first.
						try
						{
							// 第一次登录或者之前logout后，加载所有本地群和回话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							// 处理好友和群组
							List<String> usernames = EMContactManager
									.getInstance().getContactUserNames();
							// 添加user"申请与通知"
							User newFriends = new User();
							newFriends.setUsername("item_new_friends");
							newFriends.setNick("申请与通知");
							newFriends.setHeader("");
							// 添加"群聊"
							User groupUser = new User();
							groupUser.setUsername("item_groups");
							groupUser.setNick("群聊");
							groupUser.setHeader("");

							Map<String, User> userlist = new HashMap<String, User>();
							// Each contact name is parsed as a long id to look up the stored
							// nickname; a non-numeric name throws NumberFormatException, which the
							// EaseMobException catch does not handle.
							for (String username : usernames)
							{
								String nickName = dao.queryNickname(Long
										.parseLong(username));// 根据环信id得到nickname
								User user = new User();
								user.setUid(Long.parseLong(username));
								user.setUsername(username);
								user.setNick(nickName);
								if (nickName != null
										|| "null".equalsIgnoreCase(nickName))
									setUserHearder(nickName, user);
								else
									setUserHearder("", user);

								userlist.put(username, user);
							}

							// The two pseudo-entries are put after the loop, so they replace any
							// contact keyed with the same name.
							userlist.put("item_new_friends", newFriends);
							userlist.put("item_groups", groupUser);

							ZeronerApplication.getInstance().setContactList(
									userlist);

							// This local UserDao shadows the friends DAO field for the rest of the
							// block.
							UserDao dao = new UserDao(mContext);
							List<User> users = new ArrayList<User>(userlist
									.values());
							dao.saveContactList(users);

							// Friend sync starts only after the contact list is saved locally.
							getFriendList(
									UserConfig.getInstance(mContext)
											.getNewUID(), 0);
							// 获取群聊列表
							EMGroupManager.getInstance().getGroupsFromServer();
						} catch (EaseMobException e)
						{
							e.printStackTrace();
						}
						LogUtil.i("APP", "环信登陆成功");
						// The nick update runs even when the block above threw; currentUserNick
						// must be non-null for trim to succeed.
						EMChatManager.getInstance().updateCurrentUserNick(
								ZeronerApplication.currentUserNick.trim());
					}

					@Override
					public void onProgress(int progress, String status)
					{}

					@Override
					public void onError(int code, String message)
					{
						LogUtil.i("APP", "环信登陆失败");
					}
				});
	}

	/**
	 * Runs for any result code: if a photo URL is stored, a background thread downloads it, stores
	 * it as a string in UserConfig, saves and broadcasts the photo intent. An exception in that
	 * thread is printed and the broadcast is skipped.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener personCenterListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener()
	{

		@Override
		public void onTaskEnded(int result)
		{
			if (UserConfig.getInstance(mContext).getPhotoURL() != null)
			{
				new Thread()
				{

					@Override
					public void run()
					{
						try
						{
							Bitmap bm = BitmapManager
									.getImage((UserConfig
											.getInstance(mContext)
											.getPhotoURL()));
							String strBitmap = Util.bitmaptoString(bm);
							UserConfig.getInstance(mContext).setBitmap(
									strBitmap);
							UserConfig.getInstance(mContext).save(mContext);
							sendBroadcast(intent);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}.start();

			}

		}

	};

	/**
	 * 从服务器拉取好友列表
	 * 
	 * @param uid
	 *            用户唯一标识
	 * @param getFriendTime
	 *            拉取朋友列表时间
	 */
	private void getFriendList(long uid, long getFriendTime)
	{

		// Any exception while building the request is printed and no request is sent.
		try
		{
			QueryNetworkDataAsyncTaskObject asyncTask = new QueryNetworkDataAsyncTaskObject(
					mContext, R.string.message_login_loading,
					R.string.message_login_success, false,
					getFriendListListener);
			HashMap<String, Object> info = new HashMap<String, Object>();
			HxFriendListEntity apply = new HxFriendListEntity();

			// The content object is taken from the entity, filled, then set back before
			// serialising.
			HxFriendList obj = apply.getContent();

			obj.setUid(uid);
			// The content's friend time is set to 0 here.
			obj.setGetFriendTime(0L);
			apply.setUid(UserConfig.getInstance(mContext).getNewUID());
			apply.setPassword(UserConfig.getInstance(mContext).getPassword());

			apply.setContent(obj);

			String loginInfo = apply.toJson();
			String loginInfoB64e = com.telrevio.util.Base64.encode(loginInfo
					.getBytes());
			info = Utils.getRequestMap("userFriend#friendList", loginInfoB64e);

			QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject param_register = new QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject(
					"userFriend#friendList", info);
			asyncTask.execute(param_register);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener getFriendListListener = new QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener()
	{

		@Override
		public void onTaskEnded(Object result)
		{

			// Null and Integer results carry no list and are ignored; any other result must be a
			// HxFriendListResponseEntity or the cast throws.
			if (result == null)
				return;
			if (!(result instanceof Integer))
			{
				HxFriendListResponseEntity entity = (HxFriendListResponseEntity) result;
				List<HxFriendListResponse> list = entity.getList();
				// 将网络获得的好友插入本地
				HXFriendsEntity hxFriendsEntity = new HXFriendsEntity();
				int sum = dao.querySum();
				// An empty local table takes plain inserts; otherwise each friend is updated, and
				// inserted only when the update touched no rows, such as a friend added since the
				// last sync.
				if (sum == 0)
				{
					for (int i = 0; i < list.size(); i++)
					{
						hxFriendsEntity.setFimage(list.get(i).getIcon());
						hxFriendsEntity.setFnick(list.get(i).getNickname()
								.trim());
						hxFriendsEntity.setFuid(list.get(i).getUid());
						hxFriendsEntity.setUid(UserConfig
								.getInstance(mContext).getNewUID());
						hxFriendsEntity.setFbirthday(list.get(i).getBirthday());
						hxFriendsEntity.setFgender(list.get(i).getGender());
						hxFriendsEntity.setFcity(list.get(i).getCity());
						hxFriendsEntity.setFheight(list.get(i).getHeight());
						hxFriendsEntity.setFweight(list.get(i).getWeight());
						hxFriendsEntity.setFsignature(list.get(i)
								.getSignature());
						dao.insert(hxFriendsEntity);
					}

				} else
				{
					for (int i = 0; i < list.size(); i++)
					{
						hxFriendsEntity.setFimage(list.get(i).getIcon());
						hxFriendsEntity.setFnick(list.get(i).getNickname()
								.trim());
						hxFriendsEntity.setFuid(list.get(i).getUid());
						hxFriendsEntity.setUid(UserConfig
								.getInstance(mContext).getNewUID());
						hxFriendsEntity.setFbirthday(list.get(i).getBirthday());
						hxFriendsEntity.setFgender(list.get(i).getGender());
						hxFriendsEntity.setFcity(list.get(i).getCity());
						hxFriendsEntity.setFheight(list.get(i).getHeight());
						hxFriendsEntity.setFweight(list.get(i).getWeight());
						hxFriendsEntity.setFsignature(list.get(i)
								.getSignature());
						if (dao.update(hxFriendsEntity) == 0)
						{ // 新加的好友
							dao.insert(hxFriendsEntity);
						}
					}
				}

			}

		}

	};

	/**
	 * Sets the index header from the user's nick, or from the user name when the nick is empty.
	 * item_new_friends gets an empty header and a leading digit gives #, so a nick 7up gives #.
	 * Otherwise the first character goes through HanziToPinyin and the first letter of its target,
	 * uppercased, becomes the header.
	 */
	protected void setUserHearder(String username, User user)
	{
		username.trim();
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick()))
		{
			headerName = user.getNick().trim();
		} else
		{
			headerName = user.getUsername().trim();
		}
		// The trimmed header name must be non-empty, or charAt(0) and substring below throw.
		if (headerName.equals("item_new_friends"))
		{
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0)))
		{
			user.setHeader("#");
		} else
		{
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target
					.substring(0, 1).toUpperCase());
			// If that letter, lower-cased, falls outside a to z, for instance a symbol, the header
			// becomes # instead.
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z')
			{
				user.setHeader("#");
			}
		}
	}

	/**
	 * Shared photo broadcast intent, sent by both listener and personCenterListener; once listener
	 * adds the userphoto extra, it stays on this object for later sends.
	 */
	private Intent intent = new Intent(
			"com.kunket.ACTION_PERSONCENTER_USER_PHOTO_DOWNLOAD");

	/**
	 * Fetches the profile only when stored user info is null or empty; otherwise nothing is
	 * requested and the photo is not refreshed here.
	 */
	private void downloadPersonData()
	{

		if (UserConfig.getInstance(mContext).getUserInfo() == null
				|| "".equals(UserConfig.getInstance(mContext).getUserInfo()))
		{

			QueryNetworkDataAsyncTask asyncTask = new QueryNetworkDataAsyncTask(
					MainActivity.this, R.string.message_login_loading,
					R.string.message_login_success, false, personCenterListener);
			HashMap<String, Object> proInfo = new HashMap<String, Object>();
			GetProfile getProfile = new GetProfile();
			getProfile.setUid(UserConfig.getInstance(mContext).getNewUID());
			getProfile.setPassword(UserConfig.getInstance(mContext)
					.getPassword());
			String getPero = getProfile.toJson();
			String getPeroner = com.telrevio.util.Base64.encode(getPero
					.getBytes());
			proInfo = Utils.getRequestMap("getProfile", getPeroner);

			QueryNetworkDataAsyncTask.QueryNetworkDataParam pro = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"getProfile", proInfo);
			asyncTask.execute(pro);

		}
	}

	/**
	 * 当前用户账户是否被移除
	 * 
	 * @return
	 */
	public boolean getCurrentAccountRemoved()
	{
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The unread refresh is skipped only when both flags are set.
		if (!isConflict || !isCurrentAccountRemoved)
		{
			updateUnreadLabel();
			updateUnreadAddressLable();
			// Tells the chat manager that the activity is in the foreground.
			EMChatManager.getInstance().activityResumed();
		}
	}

	/**
	 * 查询未读消息数，目前不更新界面
	 */
	public void updateUnreadLabel()
	{
		// The count is read and discarded.
		getUnreadMsgCountTotal();
	}

	/**
	 * 获取好友或者群聊的未读消息数
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal()
	{
		int unreadAddressCountTotal = 0;
		// Returns the unread count of the item_new_friends pseudo-contact, or 0 when absent;
		// getContactList must return a non-null map.
		if (ZeronerApplication.getInstance().getContactList()
				.get("item_new_friends") != null)
			unreadAddressCountTotal = ZeronerApplication.getInstance()
					.getContactList().get("item_new_friends")
					.getUnreadMsgCount();
		return unreadAddressCountTotal;
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal()
	{
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 在主线程查询申请与通知消息数，目前不更新界面
	 */
	public void updateUnreadAddressLable()
	{
		// Posted to the UI thread; the returned count is not used.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				getUnreadAddressCountTotal();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 返回键触发
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// 发通知给sportfragment是否取消注册广播接收器
			Intent intent = new Intent(
					"com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT");
			// Back sends the unregister broadcast first, then falls through to default handling;
			// the event is not consumed here.
			sendBroadcast(intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Layouts without menu_frame get it as the behind view with full-screen swiping; layouts that
	 * already contain it use a placeholder behind view with sliding disabled.
	 */
	private void initSlidingMenu(Bundle savedInstanceState)
	{
		// 设置左侧滑动菜单
		if (findViewById(R.id.menu_frame) == null)
		{
			setBehindContentView(R.layout.menu_frame);
			getSlidingMenu().setSlidingEnabled(true);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else
		{
			// add a dummy view
			View v = new View(this);
			setBehindContentView(v);
			getSlidingMenu().setSlidingEnabled(false);
			getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		// set the Above View Fragment
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "mContent");
		// A fragment restored from saved state is reused; otherwise a new ContentFragment is made.
		if (mContent == null)
			mContent = new ContentFragment();

		// set the Above View
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();
		// set the Behind View Fragment
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MenuFragment()).commit();
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// Offset, scroll scale and a 250 dp width, converted to pixels for this screen, set the
		// menu geometry.
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeEnabled(false);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.25f);
		// 设置侧滑菜单的宽度
		sm.setBehindWidth(Util.dip2px(mContext, 250));

		sm.setBackground(ImageUtils.ControlBitMap(mContext,
				R.drawable.menu_background));
		sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer()
		{
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen)
			{
				// The behind view grows from 0.75 closed to 1.0 open; half open gives 0.5 * 0.25 +
				// 0.75 = 0.875. The pivot lies left of the canvas, at minus half its width.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});

		sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer()
		{
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen)
			{
				// The content shrinks from 1.0 closed to 0.75 open, pivoting on its left edge at
				// mid height; half open gives 0.875.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
	}

	/**
	 * 判断某个服务是否正在运行的方法
	 * 
	 * @param context
	 * @param serviceName
	 *            是包名+服务的类名
	 * @return true代表正在运行，false代表服务没有正在运行
	 */
	public static boolean isServiceWorked(Context context, String serviceName)
	{
		// serviceName must be the full class name, since it is matched against each running
		// service's component class name; the loop returns on the first match.
		ActivityManager myManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningService = 
				(ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < runningService.size(); i++)
		{
			if (runningService.get(i).service.getClassName().toString()
					.equals(serviceName))
			{
				return true;
			}
		}
		return false;
	}

	public void switchContent(Fragment fragment)
	{
		// The fragment must be a ContentFragment or this cast throws ClassCastException; the menu
		// closes after the swap.
		mContent = (ContentFragment) fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	public void switchMenuContent(Fragment fragment)
	{
		// The fragment must be a MenuFragment or this cast throws; the menu opens after the swap.
		mMenu = (MenuFragment) fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, fragment).commit();
		getSlidingMenu().showMenu();
	}

	@Override
	protected void onDestroy()
	{

		// The activity removes itself from the application's screen manager before the receiver is
		// unregistered.
		ZeronerApplication app = (ZeronerApplication) getApplication();
		app.getScreenManager().removeActivity(this);
		// 注销广播（提前结束的onCreate未注册时忽略）
		try
		{
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 下载睡眠数据
	private void downloadSleepData()
	{

		// Shares loginEndedListener, so a 0 result here also starts LoginHX.
		QueryNetworkDataAsyncTask asyncTask = new QueryNetworkDataAsyncTask(
				mContext, R.string.message_login_logining,
				R.string.message_login_success, false, loginEndedListener);
		HashMap<String, Object> params = new HashMap<String, Object>();

		// Unlike the other requests, the body is a query string of uid, password, startTime and
		// endTime, then Base64-encoded.
		StringBuffer sb = new StringBuffer();
		sb.append("uid=" + UserConfig.getInstance(mContext).getNewUID());
		sb.append("&password="
				+ UserConfig.getInstance(mContext).getPassword());
		DownloadSleepDataDAO sleepDownDAO = (DownloadSleepDataDAO) DaoFactory
				.getInstance(getApplicationContext()).getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
		String maxDate = sleepDownDAO
				.getDateMax(UserConfig.getInstance(mContext).getUserName());
		// The latest stored sleep date plus 0000 starts the window, so fetching resumes from that
		// day; stored date D gives startTime D0000 and endTime today+2359.
		if (maxDate != null)
		{
			maxDate += "0000";
			sb.append("&startTime=" + maxDate);
		} else
		{
			sb.append("&startTime=197001010000");
		}
		Calendar cc = Calendar.getInstance();
		cc.setTime(new Date());
		String endtime = TimeUtil.getDateStrDate(cc, "yyyyMMdd");
		endtime += "2359";
		sb.append("&endTime=" + endtime);

		String dlLoad = com.telrevio.util.Base64.encode(sb.toString().getBytes());
		params = Utils.getRequestMap("dlSleepData",dlLoad);

		QueryNetworkDataAsyncTask.QueryNetworkDataParam param_download = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
				"user_download_sleep_data", params);
		asyncTask.execute(param_download);
	}

	// 版本更新
	public void detectionVersion()
	{

		// Runs only while isRequest is 1; it is set to 2 and saved before the request, so later
		// creations skip both the version and grade requests.
		if (UserConfig.getInstance(mContext).getIsRequest() == 1)
		{
			// 防止多次请求
			UserConfig.getInstance(mContext).setIsRequest(2);
			UserConfig.getInstance(mContext).save(mContext);

			grade();

			QueryNetworkDataAsyncTask asyncTask = new QueryNetworkDataAsyncTask(
					mContext, R.string.message_login_loading,
					R.string.message_login_success, false, versionEndedListener);
			HashMap<String, Object> versionInfo = new HashMap<String, Object>();

			VersionsDetection detection = new VersionsDetection();
			detection.setOs("Android");
			detection.setVer(String.valueOf(localVersion));
			String numberDetection = detection.toJson();
			String detectionInfo = com.telrevio.util.Base64.encode(numberDetection
					.getBytes());

			versionInfo = Utils.getRequestMap("appUpdate", detectionInfo);
			QueryNetworkDataAsyncTask.QueryNetworkDataParam param_version = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"appUpdate", versionInfo);
			asyncTask.execute(param_version);
		}

	}

	private int localVersion;
	private int versionCode;

	/**
	 * On result 0 the version read from UserConfig is parsed and compared with the stored version
	 * code: stored 12 and server 13 sends the update broadcast, equal values send nothing. A
	 * non-numeric version makes parseInt throw. Result -3 shows a network error toast; other codes
	 * are ignored.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener versionEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener()
	{
		@Override
		public void onTaskEnded(int result)
		{
			if (result == 0)
			{
				int code = Integer.parseInt(UserConfig.getInstance(mContext)
						.getVer());
				if (code > UserConfig.getInstance(mContext)
						.getAppVision())
				{
					mContext.sendBroadcast(new Intent(
							"com.telrevio.ACTION_SOFTWARE_UPDATE"));
				}
			}
			if (result == -3)
			{ // 服务器异常

				Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT)
						.show();

			}
		}
	};

	/**
	 * On 0, level and upgrade ratio from UserConfig are copied into gradeintent, settings saved
	 * and the intent broadcast; -3 shows the network error toast.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener gradeEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener()
	{
		@Override
		public void onTaskEnded(int result)
		{
			if (result == 0)
			{
				gradeintent.putExtra("gradeLevel", UserConfig
						.getInstance(mContext).getLevel());

				gradeintent.putExtra("gradeupdateRatio", UserConfig
						.getInstance(mContext).getUpdateRatio());

				UserConfig.getInstance(mContext).save(mContext);
				mContext.sendBroadcast(gradeintent);
			}

			if (result == -3)
			{ // 服务器异常

				Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Requests the user's grade with id and password; in this class it is reached only through
	 * detectionVersion.
	 */
	public void grade()
	{

		QueryNetworkDataAsyncTask asyncTask = new QueryNetworkDataAsyncTask(
				mContext, R.string.message_login_loading,
				R.string.message_login_success, false, gradeEndedListener);
		HashMap<String, Object> gradeInfo = new HashMap<String, Object>();
		PersonGrade personGrade = new PersonGrade();
		personGrade.setUid(UserConfig.getInstance(mContext).getNewUID());
		personGrade.setPassword(UserConfig.getInstance(mContext).getPassword());

		String sumGrade = personGrade.toJson();
		String scoreGrade = com.telrevio.util.Base64.encode(sumGrade.getBytes());
		gradeInfo = Utils.getRequestMap("getgrade", scoreGrade);
		QueryNetworkDataAsyncTask.QueryNetworkDataParam param_grade = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
				"getgrade", gradeInfo);
		asyncTask.execute(param_grade);
	}
}
