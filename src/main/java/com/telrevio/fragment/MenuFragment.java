/*
 * Builds the side menu: a header with the user's photo, nickname and level, a seven-row menu list,
 * and buttons for resetting the password and logging out. onCreateView injects the views, then
 * initView fills the header and the list from the shared UserConfig singleton and registers a
 * receiver whose broadcasts later refresh the header. The level is drawn as base-3 digits, each
 * place shown as zero, one or two stars of its own kind, in both initView and the receiver. The
 * logout handler clears the stored user data, disconnects the band, logs out and returns to
 * sign-in; onDestroy unregisters the receiver.
 */
package com.telrevio.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.adapter.DeviceManagerAdapter;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.HxFriendsDAO;
import com.telrevio.moldel.DailySport;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.Util;
import com.telrevio.view.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MenuFragment extends Fragment {

	@ViewInject(R.id.menu_list)
	private ListView menuList;
	private DeviceManagerAdapter mAdapter;
	/**
	 * Row data for DeviceManagerAdapter; map is only a scratch reference reused while each row is
	 * built.
	 */
	private ArrayList<Map<String, Object>> list;
	private HashMap<String, Object> map;
	/**
	 * Registered in initView and unregistered in onDestroy.
	 */
	private ContentMenuBrodcastReceiver mReceiver;
	/**
	 * The hosting activity, set in onCreateView and used by the click handlers and the logout.
	 */
	private Context context;
	private HxFriendsDAO dao;
	@ViewInject(R.id.button_person_center)
	private RoundImageView personPhoto;
	@ViewInject(R.id.user_nickName)
	private TextView nickName;
	@ViewInject(R.id.grade_text)
	private TextView gradeText;
	@ViewInject(R.id.next_grade_text)
	private TextView nextGradeText;
	@ViewInject(R.id.grade_five_img)
	private ImageView gradeFiveImg;
	@ViewInject(R.id.grade_five_img1)
	private ImageView gradeFiveImg1;
	@ViewInject(R.id.grade_four_img)
	private ImageView gradeFourImg;
	@ViewInject(R.id.reset_password_button)
	private Button resetPassword;

	@ViewInject(R.id.grade_four_img1)
	private ImageView gradeFourImg1;
	@ViewInject(R.id.grade_three_imgs)
	private ImageView gradeThreeImg;
	@ViewInject(R.id.grade_three_imgs1)
	private ImageView gradeThreeImg1;
	@ViewInject(R.id.grade_two_img)
	private ImageView gradeTwoImg;
	@ViewInject(R.id.grade_two_img1)
	private ImageView gradeTwoImg1;
	@ViewInject(R.id.grade_one_img)
	private ImageView gradeOneImg;
	@ViewInject(R.id.grade_one_img1)
	private ImageView gradeOneImg1;

	@ViewInject(R.id.exit_button)
	private Button exit;

	/**
	 * Scratch quotient and remainder for the star breakdown, shared by initView and the receiver.
	 */
	private int quo;
	private int rem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_menu, null);
		// Injection has to come before initView, which reads the injected views right away.
		ViewUtils.inject(this, v);
		context = getActivity();
		// Used only at logout, to delete the stored friend rows of the current user.
		dao = (HxFriendsDAO) DaoFactory.getInstance(context)
				.getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);
		initView(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(View v) {
		// Accounts signed in through QQ or WeChat have no reset-password button; INVISIBLE hides
		// it but keeps its space in the layout.
		if (UserConfig.getInstance(context).getQqOtherlogin() == 1
				|| UserConfig.getInstance(context).getWechatLogin() == 1) {
			resetPassword.setVisibility(View.INVISIBLE);
		}
		mReceiver = new ContentMenuBrodcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kunket.ACTION_PERSONCENTER_USER_PHOTO");
		filter.addAction("com.kunket.ACTION_PERSONCENTER_USER_NICKNAME");
		filter.addAction("com.kunket.ACTION_PERSONCENTER_USER_PHOTO_DOWNLOAD");
		filter.addAction("com.kunket.ACTION_PERSON_GRADE");
		getActivity().registerReceiver(mReceiver, filter);

		// Each row holds the keys info, img, isDisplayRed and isClick for the adapter; the order
		// rows are added here is the position order that onItemClickTo switches on.
		list = new ArrayList<Map<String, Object>>();
		map = new HashMap<String, Object>();
		map.put("info", getString(R.string.activity_step_model));
		map.put("img", R.drawable.step_menu);
		map.put("isDisplayRed", false);
		map.put("isClick", false);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("info", getString(R.string.menu_edit_dev_connect));
		map.put("img", R.drawable.banding);
		map.put("isDisplayRed", false);
		// With isGsensor set, rows 1 to 3 are flagged with isClick true, and onItemClickTo does
		// nothing for those positions.
		if (UserConfig.getInstance(context).isGsensor()) {
			map.put("isClick", true);
		} else {
			map.put("isClick", false);
		}
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("info", getString(R.string.menu_edit_dev_setting));
		map.put("img", R.drawable.setting);
		map.put("isDisplayRed", false);
		if (UserConfig.getInstance(context).isGsensor()) {
			map.put("isClick", true);
		} else {
			map.put("isClick", false);
		}
		list.add(map);

		map = new HashMap<String, Object>();
		map.put("info", getString(R.string.menu_edit_message));
		map.put("img", R.drawable.message);
		map.put("isDisplayRed", false);
		if (UserConfig.getInstance(context).isGsensor()) {
			map.put("isClick", true);
		} else {
			map.put("isClick", false);
		}
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("info", getString(R.string.menu_edit_bbs));
		map.put("img", R.drawable.bbs);
		map.put("isDisplayRed", false);
		map.put("isClick", false);
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("info", getString(R.string.menu_edit_upgrade));
		map.put("img", R.drawable.upgrade);
		map.put("isClick", false);
		// A missing version falls back to "1"; Integer.parseInt throws NumberFormatException if
		// the stored value is not a whole number.
		String versionCode = UserConfig.getInstance(getActivity()).getVer() == null ? "1"
				: UserConfig.getInstance(getActivity()).getVer();
		// The red mark appears only when the stored version is above the app's own, e.g. "5"
		// against 4 shows it and "4" against 4 does not.
		if (Integer.parseInt(versionCode) > UserConfig
				.getInstance(getActivity()).getAppVision()) {
			map.put("isDisplayRed", true);

		} else {
			map.put("isDisplayRed", false);
		}
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("info", getString(R.string.menu_edit_help));
		map.put("img", R.drawable.qustion);
		map.put("isDisplayRed", false);
		map.put("isClick", false);
		list.add(map);
		mAdapter = new DeviceManagerAdapter(getActivity(), list);
		menuList.setAdapter(mAdapter);
		Drawable itemSelector = getResources().getDrawable(
				R.drawable.list_item_pressed_selector);
		menuList.setSelector(itemSelector);
		// The user info is stored as JSON and the photo as a string that Util.stringtoBitmap turns
		// back into a bitmap; the photo is read only when the user info exists.
		String info = UserConfig.getInstance(getActivity()).getUserInfo();
		if (info != null) {
			Gson son = new Gson();
			PersonInfo entity = son.fromJson(info, PersonInfo.class);
			if (entity != null) {
				nickName.setText(entity.getNickName());
			}
			if (UserConfig.getInstance(getActivity()).getBitmap() != null) {
				Bitmap bm = Util.stringtoBitmap(UserConfig.getInstance(
						getActivity()).getBitmap());
				if (bm != null) {
					personPhoto.setImageBitmap(bm);
				}
			}
		}
		// 设置等级和最近一次升级环比
		int level = UserConfig.getInstance(context).getLevel();
		float result = UserConfig.getInstance(context).getUpdateRatio();
		// The "0%" pattern multiplies by 100 and rounds to a whole percent, so a ratio of 0.256
		// shows as "26%".
		DecimalFormat df = new DecimalFormat("0%");
		String r = df.format(result);
		this.gradeText.setText("LV" + level);
		this.nextGradeText.setText(getString(R.string.person_grade_next) + r);
		// Each pass takes the highest power of three not above level (81, 27, 9, 3, 1), shows one
		// or two stars for that place and keeps the remainder. Level 14: 14/9 gives one
		// three-star, rest 5; 5/3 gives one four-star, rest 2; 2/1 gives two five-stars, rest 0. A
		// level of 0 or below shows no stars.
		while (level > 0) {
			if (1 <= level && level < 3) { // 0
				// Dividing by 1 leaves quo equal to level (1 or 2) and rem 0, which ends the loop.
				quo = level / 1;
				rem = level % 1;
				if (quo == 1) { // 一个五角星
					gradeFiveImg1.setVisibility(View.VISIBLE);
				} else if (quo == 2) { // 两颗五角星
					gradeFiveImg1.setVisibility(View.VISIBLE);
					gradeFiveImg.setVisibility(View.VISIBLE);
				}
				level = rem;
			} else if (3 <= level && level < 9) { // 1
				// Level 7: quo 2 and rem 1, so both four-stars show and the next pass shows one
				// five-star.
				quo = level / 3;
				rem = level % 3;
				if (quo == 1) { // 一个四角星
					gradeFourImg1.setVisibility(View.VISIBLE);
				} else if (quo == 2) { // 两颗四角星
					gradeFourImg.setVisibility(View.VISIBLE);
					gradeFourImg1.setVisibility(View.VISIBLE);
				}
				level = rem;
			} else if (9 <= level && level < 27) { // 2
				quo = level / 9;
				rem = level % 9;
				if (quo == 1) { // 一个3角星
					gradeThreeImg1.setVisibility(View.VISIBLE);
				} else if (quo == 2) { // 两颗3角星
					gradeThreeImg.setVisibility(View.VISIBLE);
					gradeThreeImg1.setVisibility(View.VISIBLE);
				}
				level = rem;
			} else if (27 <= level && level < 81) { // 3
				quo = level / 27;
				rem = level % 27;
				if (quo == 1) { // 一个2角星
					gradeTwoImg1.setVisibility(View.VISIBLE);
				} else if (quo == 2) { // 两颗2角星
					gradeTwoImg.setVisibility(View.VISIBLE);
					gradeTwoImg1.setVisibility(View.VISIBLE);
				}
				level = rem;
			} else if (level >= 81) { // 4
				// This branch has no upper bound; from 243 up quo is 3 or more, so no star of this
				// kind shows and only the remainder is drawn.
				quo = level / 81;
				rem = level % 81;
				if (quo == 1) { // 一个1角星
					gradeOneImg1.setVisibility(View.VISIBLE);
				} else if (quo == 2) { // 两颗1角星
					gradeOneImg.setVisibility(View.VISIBLE);
					gradeOneImg1.setVisibility(View.VISIBLE);
				}
				level = rem;
			}
		}
	}
	//重设密码按钮控制
	@OnClick(R.id.reset_password_button)
	public void toResetPassword(View v){
		// Password reset is handled by the screen UI starts here.
		UI.startRepeatpassword(getActivity());
	}

	@OnClick(R.id.exit_button)
	public void exitActivity(View v) {
		// The broadcast goes out before the data is cleared so the sport fragment unregisters
		// first; then every stored user field is reset and the daily counters go back to zero.
		Intent mIntent = new Intent("com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT");
		context.sendBroadcast(mIntent);
				UserConfig.getInstance(context).setUserName("");
				UserConfig.getInstance(context).setBitmap("");
				UserConfig.getInstance(context).setPassword("");
				UserConfig.getInstance(context).setUserInfo("");
				UserConfig.getInstance(context).setDailyStep("0");
				UserConfig.getInstance(context).setDailydistance("0.0");
				UserConfig.getInstance(context).setDailycalory("0.0");
				UserConfig.getInstance(context).setDerviceAddress("");
				UserConfig.getInstance(context).setDerviceName("");
				UserConfig.getInstance(context).setQqOpenId(null);
				DailySport sport = new DailySport();
				// An empty DailySport is serialized to JSON so the stored daily record is reset,
				// not removed.
				UserConfig.getInstance(context).setDailySport(sport.toJson());
				// The cleared values are saved before the band is disconnected and the session is
				// logged out.
				UserConfig.getInstance(context).save(getActivity());
				WristBandDevice.getInstance(context).disconnect();
				// This first logout ignores its result; the second call below carries the move to
				// the sign-in screen.
				ZeronerApplication.getInstance().logout(new EMCallBack() {// 回调
					@Override
					public void onError(int arg0, String arg1) {

					}

					@Override
					public void onProgress(int arg0, String arg1) {

					}

					@Override
					public void onSuccess() {

					}

				});
				// Captured as final so the Runnable below can reach the screen manager.
				final ZeronerApplication application = ((ZeronerApplication) getActivity().getApplication());
				ZeronerApplication.getInstance().logout(new EMCallBack() {
					@Override
					public void onSuccess() {
						// The callback can arrive off the main thread, so the database and
						// activity work is posted to the UI thread.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Friends of the current UID are deleted, all tracked activities
								// are popped, this one finishes, and only then is the sign-in
								// screen started.
								dao.deleteAllByUid(UserConfig
										.getInstance(getActivity()).getNewUID());
								application.getScreenManager().popAllActivity();
								getActivity().finish();
								UI.startSignin(getActivity());// 跳转到登陆页面
							}
						});
					}

					@Override
					public void onError(int code, String message) {
						// the data is cleared already: a failed logout (the first one ended the
						// session, or no network) closes and signs in all the same
						onSuccess();
					}

					@Override
					public void onProgress(int progress, String status) {

					}
				});

	}

	// 跳转到个人中心
	@OnClick(R.id.button_person_center)
	public void toPersonCenter(View v) {
		// The photo and the nickname both open the person center.
		UI.startPersonCenter(getActivity());
	}

	@OnClick(R.id.user_nickName)
	public void toPersonCenterTwo(View v) {
		UI.startPersonCenter(getActivity());
	}

	private class ContentMenuBrodcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The photo from the extra is shown first, then replaced by the stored photo whenever
			// that one decodes to a bitmap.
			if (intent.getAction().equals("com.kunket.ACTION_PERSONCENTER_USER_PHOTO")) { // 用户可以更改头像
				String userphoto = intent.getStringExtra("userphoto");
				personPhoto.setImageBitmap(Util.stringtoBitmap(userphoto));
				Bitmap bm = Util.stringtoBitmap(UserConfig.getInstance(context)
						.getBitmap());
				if (bm != null)
					personPhoto.setImageBitmap(bm);
			} else if (intent.getAction().equals(
					"com.kunket.ACTION_PERSONCENTER_USER_PHOTO_DOWNLOAD")) {
				// After a download, nickname and photo are both read again from UserConfig, as in
				// initView, and only if the user info exists.
				String info = UserConfig.getInstance(getActivity())
						.getUserInfo();
				if (info != null) {
					Gson son = new Gson();
					PersonInfo entity = son.fromJson(info, PersonInfo.class);
					if (entity != null) {
						nickName.setText(entity.getNickName());
					}
					String str = UserConfig.getInstance(context).getBitmap();
					Bitmap bm = Util.stringtoBitmap(str);
					if (bm != null) {
						personPhoto.setImageBitmap(bm);
					}
				}

			} else if (intent.getAction().equals(
					"com.kunket.ACTION_PERSONCENTER_USER_NICKNAME")) { 
				// A missing extra gives null, and the nickname view is set with it.
				String name = intent.getStringExtra("nickName");
				nickName.setText(name);
			} else if (intent.getAction()
					.equals("com.kunket.ACTION_PERSON_GRADE")) { // 用户等级
				// A missing level extra gives 0, which hides all stars, and a missing ratio shows
				// "0%".
				int level = intent.getIntExtra("gradeLevel", 0);
				float updateRatio = intent.getFloatExtra("gradeupdateRatio",
						0.0f);
				gradeText.setText("LV" + level);
				DecimalFormat df = new DecimalFormat("0%");
				String r = df.format(updateRatio);
				nextGradeText.setText(getString(R.string.person_grade_next)
						+ r);

				// Same base-3 star breakdown as in initView, after the stars of the level shown
				// before are hidden.
				for (ImageView star : new ImageView[] { gradeOneImg, gradeOneImg1, gradeTwoImg, gradeTwoImg1,
						gradeThreeImg, gradeThreeImg1, gradeFourImg, gradeFourImg1, gradeFiveImg, gradeFiveImg1 }) {
					star.setVisibility(View.GONE);
				}
				while (level > 0) {
					if (1 <= level && level < 3) { // 0
						quo = level / 1;
						rem = level % 1;
						if (quo == 1) { // 一个五角星
							gradeFiveImg1.setVisibility(View.VISIBLE);
						} else if (quo == 2) { // 两颗五角星
							gradeFiveImg1.setVisibility(View.VISIBLE);
							gradeFiveImg.setVisibility(View.VISIBLE);
						}
						level = rem;
					} else if (3 <= level && level < 9) { // 1
						quo = level / 3;
						rem = level % 3;
						if (quo == 1) { // 一个四角星
							gradeFourImg1.setVisibility(View.VISIBLE);
						} else if (quo == 2) { // 两颗四角星
							gradeFourImg.setVisibility(View.VISIBLE);
							gradeFourImg1.setVisibility(View.VISIBLE);
						}
						level = rem;
					} else if (9 <= level && level < 27) { // 2
						quo = level / 9;
						rem = level % 9;
						if (quo == 1) { // 一个3角星
							gradeThreeImg1.setVisibility(View.VISIBLE);
						} else if (quo == 2) { // 两颗3角星
							gradeThreeImg.setVisibility(View.VISIBLE);
							gradeThreeImg1.setVisibility(View.VISIBLE);
						}
						level = rem;
					} else if (27 <= level && level < 81) { // 3
						quo = level / 27;
						rem = level % 27;
						if (quo == 1) { // 一个2角星
							gradeTwoImg1.setVisibility(View.VISIBLE);
						} else if (quo == 2) { // 两颗2角星
							gradeTwoImg.setVisibility(View.VISIBLE);
							gradeTwoImg1.setVisibility(View.VISIBLE);
						}
						level = rem;
					} else if (level >= 81) { // 4
						quo = level / 81;
						rem = level % 81;
						if (quo == 1) { // 一个1角星
							gradeOneImg1.setVisibility(View.VISIBLE);
						} else if (quo == 2) { // 两颗1角星
							gradeOneImg.setVisibility(View.VISIBLE);
							gradeOneImg1.setVisibility(View.VISIBLE);
						}
						level = rem;
					}
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in initView; the receiver would otherwise stay tied to the
		// activity after this fragment is gone.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@OnItemClick(R.id.menu_list)
	public void onItemClickTo(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Positions follow the row order built in initView: 0 step mode, 1 device connect, 2
		// device settings, 3 messages, 4 forum, 5 upgrade, 6 help.
		if (position == 0) {
			UI.startStepModel(getActivity());
			// Step mode and device search both tell the sport fragment to unregister before
			// leaving.
			Intent mIntent = new Intent("com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT");
			context.sendBroadcast(mIntent);
		}
		if (position == 1) {
			// Rows 1 to 3 need the band, so nothing happens for them when isGsensor is set.
			if (!UserConfig.getInstance(context).isGsensor()) {
				UI.startDeviceSearch(getActivity());
				Intent mIntent = new Intent("com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT");
				context.sendBroadcast(mIntent);
			}
			
		}
		if (position == 2) {
			if (!UserConfig.getInstance(context).isGsensor()) {
				UI.startDeviceSetting(getActivity());
			}
		}

		if (position == 3) {
			if (!UserConfig.getInstance(context).isGsensor()) {
				UI.startMessagePushActivity(getActivity());
			}

		}
		if (position == 4) {
			UI.startBBS(getActivity());
		}
		if (position == 5) {
			UI.startUpdateActivity(getActivity());
		}
		if (position == 6) {
			UI.startHelp(getActivity());
		}
	}
}
