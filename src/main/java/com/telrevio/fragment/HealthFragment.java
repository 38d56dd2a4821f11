/*
 * Builds a health screen whose title bar has two tabs that swap four child fragments inside
 * R.id.child_fragment, plus a popup menu that chooses sport mode, sleep mode or a selfie mirror,
 * and an optional two-step overlay guide. typeFlag is the shared state: true makes the tabs switch
 * between SportFragment and TendFragment, false between SleepFragment and SleepTendFragment. Each
 * child fragment is created on first use, added once, and afterwards only hidden or shown through
 * child-fragment-manager transactions. onCreate may attach the guide, then onCreateView inflates
 * and injects the views before initView wires every listener and clicks the left tab to show the
 * first fragment.
 */
package com.telrevio.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.view.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class HealthFragment extends BaseFragment implements OnClickListener {
	private static final String TAG = "HealthFragment";
	Fragment fragment;
	/**
	 * Each of the four child fragments stays null until first needed; after that it lives in the
	 * child fragment manager and is only hidden or shown, so its state survives tab switches.
	 */
	private TendFragment tendFragment;
	private SleepFragment sleepFragment;
	private SportFragment sportFragment;
	private SleepTendFragment sleepTendFragment;
	/**
	 * Set by ViewUtils.inject in onCreateView, so it is null until that call and initView must run
	 * after it.
	 */
	@ViewInject(R.id.title_bar)
	private TitleBarView titleView;
	/**
	 * Built in initView around mPopView; the title bar's right button opens it.
	 */
	private PopupWindow mPopupWindow;
	/** 运动布局 */
	private RelativeLayout toSport;
	/** 睡眠布局 */
	private RelativeLayout toSleep;
	/** 镜子布局 */
	private RelativeLayout toAutodyne;
	/**
	 * Cover layout that is shown while the popup is open and hidden again by the popup's dismiss
	 * listener.
	 */
	private RelativeLayout mCanversLayout;
	/**
	 * Decides which fragment pair the tabs control; the popup's sport and sleep entries set it.
	 */
	private boolean typeFlag = true;
	private View mPopView;
	private View v;
  private Animation hand_image_anim;
	private RelativeLayout guide_five_layout;
	private ImageView hand_image_view;
	private Button device_btn;
	private TextView deviceText;
	private RelativeLayout guide_skip_layout;
	private Button btn_over;
	private TextView newMan;
	private TextView hereText;
	private TextView skipText;
	/**
	 * The host activity, captured in onCreate before addGuide needs it for inflation and
	 * UserConfig.
	 */
	private Context context;
	private LinearLayout sixMain;
	private TextView sixtText1;
	private TextView sixtText2;
	private TextView sixtText3;
	private TextView menuText;
	private TextView twoHereText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 新手引导
		super.onCreate(savedInstanceState);
		context = getActivity();
		// The guide appears only when both stored values match; the skip handler in addGuide
		// writes false and 3 and saves them, so after skipping this test fails.
		if (UserConfig.getInstance(context).isSpalistConnect()&&(UserConfig.getInstance(context).getSpalistConnectflag()==1)) {
			addGuide();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.fragment_health, null);
		// The popup content is inflated here because initView looks up the menu entries inside it.
		mPopView = inflater.inflate(R.layout.fragment_news_pop, null);
		// Must precede initView, which uses the injected titleView.
		ViewUtils.inject(this, v);

		initView(v);

		return v;
	}

	private void initView(View v) {

		toSport = (RelativeLayout) mPopView.findViewById(R.id.to_sport_activity);
		toSleep = (RelativeLayout) mPopView.findViewById(R.id.to_sleep_activity);
		toAutodyne = (RelativeLayout) mPopView.findViewById(R.id.to_selfiv_activity);
		mCanversLayout = (RelativeLayout) v.findViewById(R.id.rl_canvers);

		titleView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE);
		titleView.setBtnRight(R.drawable.skin_conversation_title_right_btn);

		// Opens the popup from the title bar and shows the cover layout until the popup is
		// dismissed.
		titleView.setBtnRightOnclickListener(new OnClickListener() {
			
			public void onClick(View v) {
				titleView.setPopWindow(mPopupWindow, titleView);
				mCanversLayout.setVisibility(RelativeLayout.VISIBLE);
			}
		});

		if (typeFlag == true) {
			titleView.setTitleLeft(R.string.health_sport);
			titleView.setTitleRight(R.string.health_history);
		} else {
			titleView.setTitleLeft(R.string.health_sleep);
			titleView.setTitleRight(R.string.health_history);
		}

		// A disabled tab marks the selected one: clicking the left tab while it is already
		// disabled changes nothing and commits an empty transaction.
		titleView.getTitleLeft().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getChildFragmentManager();
				// 开启Fragment事务
				FragmentTransaction transaction = fm.beginTransaction();

				if (typeFlag == true) {
					if (titleView.getTitleLeft().isEnabled()) {
						titleView.getTitleLeft().setEnabled(false);
						titleView.getTitleRight().setEnabled(true);

						// Hiding every created fragment before adding or showing one leaves
						// exactly one child fragment visible.
						hideFragments(transaction);

						if (sportFragment == null) {
							sportFragment = new SportFragment();
							transaction.add(R.id.child_fragment, sportFragment);
						} else {
							transaction.show(sportFragment);
						}
						
					}
				} else {
					if (titleView.getTitleLeft().isEnabled()) {
						titleView.getTitleLeft().setEnabled(false);
						titleView.getTitleRight().setEnabled(true);

						hideFragments(transaction);

						if (sleepFragment == null) {
							sleepFragment = new SleepFragment();
							transaction.add(R.id.child_fragment, sleepFragment);
						} else {
							transaction.show(sleepFragment);
						}
						
						
					}
				}

				transaction.commit();
			}
		});

		// The final argument makes the popup focusable. The right button's listener reads
		// mPopupWindow only when clicked, so it can be created after that listener is set.
		mPopupWindow = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				titleView.setBtnRight(R.drawable.skin_conversation_title_right_btn);
				mCanversLayout.setVisibility(RelativeLayout.GONE);
			}
		});

		// Same scheme as the left tab, but selects the trend fragment for the current mode.
		titleView.getTitleRight().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getChildFragmentManager();
				// 开启Fragment事务
				FragmentTransaction transaction = fm.beginTransaction();

				if (typeFlag == true) {
					if (titleView.getTitleRight().isEnabled()) {
						titleView.getTitleLeft().setEnabled(true);
						titleView.getTitleRight().setEnabled(false);

						hideFragments(transaction);

						if (tendFragment == null) {
							tendFragment = new TendFragment();
							transaction.add(R.id.child_fragment, tendFragment);
						} else {
							transaction.show(tendFragment);
						}
					}
				} else {
					if (titleView.getTitleRight().isEnabled()) {
						titleView.getTitleLeft().setEnabled(true);
						titleView.getTitleRight().setEnabled(false);

						hideFragments(transaction);

						if (sleepTendFragment == null) {
							sleepTendFragment = new SleepTendFragment();
							transaction.add(R.id.child_fragment, sleepTendFragment);
						} else {
							transaction.show(sleepTendFragment);
						}
					}
				}

				transaction.commit();
			}
		});

		// Fires the left tab's listener in code, so a new view starts with the daily fragment of
		// the current mode already added.
		titleView.getTitleLeft().performClick();

		titleView.setBtnLeftOnclickListener(onClickListener);

		// Relabels the tabs and clicks the left tab, then runs its own transaction. That
		// transaction matters when the left tab is already disabled. For example, with sleep daily
		// showing, the click does nothing, and only this second transaction hides SleepFragment
		// and shows SportFragment.
		toSport.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				typeFlag = true;

				if (typeFlag == true) {
					titleView.setTitleLeft(R.string.health_sport);
					titleView.setTitleRight(R.string.health_history);
					titleView.getTitleLeft().performClick();
				} else {
					titleView.setTitleLeft(R.string.health_sleep);
					titleView.setTitleRight(R.string.health_history);
					titleView.getTitleLeft().performClick();
				}

				mPopupWindow.dismiss();

				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();

				hideFragments(transaction);

				if (sportFragment == null) {
					sportFragment = new SportFragment();
					transaction.add(R.id.child_fragment, sportFragment);
				} else {
					transaction.show(sportFragment);
				}

				transaction.commit();
			}
		});

		// Mirror of the sport entry for sleep mode: with the left tab disabled, the explicit
		// transaction below is what replaces the visible fragment with SleepFragment.
		toSleep.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				typeFlag = false;

				if (typeFlag == true) {
					titleView.setTitleLeft(R.string.health_sport);
					titleView.setTitleRight(R.string.health_history);
					titleView.getTitleLeft().performClick();
				} else {
					titleView.setTitleLeft(R.string.health_sleep);
					titleView.setTitleRight(R.string.health_history);
					titleView.getTitleLeft().performClick();
				}

				mPopupWindow.dismiss();

				FragmentManager fm = getChildFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();

				hideFragments(transaction);

				if (sleepFragment == null) {
					sleepFragment = new SleepFragment();
					transaction.add(R.id.child_fragment, sleepFragment);
				} else {
					transaction.show(sleepFragment);
				}

				transaction.commit();
			}
		});

		toAutodyne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When ZeronerApplication.newAPI is false the click does nothing and the popup
				// stays open. Otherwise the selfie command bytes are queued for writing to the
				// wristband, the mirror activity starts, and the popup closes.
				if (ZeronerApplication.newAPI) {
					byte[] datas = WristBandDevice.getInstance(context)
							.setWristBandSelfie(true);
					WriteOneDataTask task = new WriteOneDataTask(context, datas);
					NewAgreementBackgroundThreadManager.getInstance().addTask(task);
					UI.startMirrorActivity(getActivity());
					mPopupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 发送广播显示侧边菜单
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		// Used by the title's left button; the guide's finish button sends the same broadcast
		// before opening the second guide step.
		public void onClick(View v) {
			getActivity().sendBroadcast(new Intent("com.kunket.ACTION_SHOW_MENU"));
		}
	};

	/**
	 * 隐藏所有的Fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {

		// Fragments never created are skipped because they were never added to the manager;
		// callers then add or show one fragment in the same transaction.
		if (sportFragment != null) {
			transaction.hide(sportFragment);
		}
		if (tendFragment != null) {
			transaction.hide(tendFragment);
		}
		if (sleepFragment != null) {
			transaction.hide(sleepFragment);
		}
		if (sleepTendFragment != null) {
			transaction.hide(sleepTendFragment);
		}
	}

	/**
	 * Required by the implemented OnClickListener interface; does nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
	/**
	 * Lays the first guide page full-size over the activity content by adding it to the
	 * FrameLayout that holds content_frame. If content_frame is missing or its parent is not a
	 * FrameLayout, nothing is attached. Skip saves the flags that stop the guide from returning.
	 * Finish opens the side menu and replaces this page with the second one.
	 */
	public void addGuide() {
		View view = getActivity().getWindow().getDecorView()
				.findViewById(R.id.content_frame);
		final View guide_bgView = LayoutInflater.from(context).inflate(
				R.layout.new_guide_first , null);
		btn_over = (Button) guide_bgView.findViewById(R.id.guide_first_btn);
		hand_image_view = (ImageView) guide_bgView.findViewById(R.id.hand_image);
		newMan = (TextView) guide_bgView.findViewById(R.id.new_man_text);
		hereText = (TextView) guide_bgView.findViewById(R.id.here_text);
		skipText = (TextView) guide_bgView.findViewById(R.id.skip_text);
		menuText = (TextView) guide_bgView.findViewById(R.id.menu_text);
		guide_skip_layout = (RelativeLayout) guide_bgView.findViewById(R.id.new_guide_frist_skip);
		hand_image_anim = getShakeAnimation();
		// Started before the page is attached; the animation plays once the view is drawn.
		hand_image_view.startAnimation(hand_image_anim);
		
		if (view != null) {
			ViewParent viewParent = view.getParent();
			if (viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				guide_bgView.setLayoutParams(params);
				guide_skip_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						UserConfig.getInstance(context).setSpalistConnectflag(3);
						UserConfig.getInstance(context).setSpalistConnect(false);
						UserConfig.getInstance(context).save(context);
						frameLayout.removeView(guide_bgView);
					}
				});
				btn_over.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						getActivity().sendBroadcast(new Intent("com.kunket.ACTION_SHOW_MENU"));
						addGuideTwo();
						frameLayout.removeView(guide_bgView);
					}
				});
				
				frameLayout.addView(guide_bgView);
			}
		}
	}
	/**
	 * Moves the view vertically by -3.5 + 3.5 * sin(2π·300·t), so it swings between -7 and 0
	 * pixels. The 300 cycles over 100000 ms give about 333 ms per swing, and with no repeat set it
	 * stops after 100 s, back at 0 since sin(600π) = 0.
	 */
	public  Animation getShakeAnimation(){
		TranslateAnimation translateAnimation =  new TranslateAnimation(0, 0, -3.5f, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(300));
		translateAnimation.setDuration(100000);
		return translateAnimation;
	}
	/**
	 * Attaches the second guide page the same way as the first; tapping sixMain removes it.
	 * Neither this step nor the first page's finish button changes the stored guide flags; only
	 * the skip handler does.
	 */
	public void addGuideTwo() {
		View view = getActivity().getWindow().getDecorView()
				.findViewById(R.id.content_frame);
		final View guide_bgView = LayoutInflater.from(context).inflate(
				R.layout.new_guide_two , null);
		sixMain = (LinearLayout) guide_bgView.findViewById(R.id.six_main_layout);
		sixtText1 = (TextView) guide_bgView.findViewById(R.id.six_text1);
		sixtText2 = (TextView) guide_bgView.findViewById(R.id.six_text2);
		sixtText3 = (TextView) guide_bgView.findViewById(R.id.six_text3);
		if (view != null) {
			ViewParent viewParent = view.getParent();
			if (viewParent instanceof FrameLayout) {
				final FrameLayout frameLayout = (FrameLayout) viewParent;
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				guide_bgView.setLayoutParams(params);
				sixMain.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						frameLayout.removeView(guide_bgView);
					}
				});
				frameLayout.addView(guide_bgView);
			}
		}
	}

	
}
