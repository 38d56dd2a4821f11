/*
 * Builds a full-screen, three-page intro pager and drives each page's animations. onCreate
 * inflates all three page layouts once, loads their large backgrounds through ImageUtils, and
 * creates every animation up front. onPageSelected restarts a page's animations each time that
 * page becomes current. The first page's clouds also restart themselves through onAnimationEnd, so
 * they keep drifting while the user stays there. Tapping the go image on the last page opens
 * sign-in through UI and finishes this activity.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telrevio.R;
import com.telrevio.common.ImageUtils;
import com.telrevio.common.UI;

import java.util.ArrayList;

public class GuideActivity extends Activity implements Animation.AnimationListener,
		View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Cloud drifts for page one; onAnimationEnd compares against these exact instances to decide
	 * which cloud view to restart.
	 */
	private Animation guide_first_anim_cloud1, guide_first_anim_cloud2,
			guide_first_anim_cloud3;
	private Animation testAnim;
	private ImageView guide_frist_frontView, guide_first_cloudView1,
			guide_first_cloudView2, guide_first_cloudView3;
	private FrameLayout guide_frist_mainView;

	private Animation guide_tow_anim_star1, guide_tow_anim_star2,
			guide_tow_anim_star3, guide_tow_anim_star4, guide_tow_anim_cloud1,
			guide_tow_anim_cloud2, guide_tow_anim_cloud3, guide_tow_anim_moon;
	private Animation guide_two_anim_littlestar1, guide_two_anim_littlestar2,
			guide_two_anim_littlestar3, guide_two_anim_littlestar4,
			guide_two_anim_littlestar5, guide_two_anim_littlestar6,
			guide_two_anim_littlestar7, guide_two_anim_littlestar8;

	/**
	 * Shared blinking alpha animations; one instance is added to several sets, so sets 1, 3, 4, 6
	 * and 8 share guide_two_alphas and sets 2, 5 and 7 share guide_two_alpha.
	 */
	private Animation guide_two_alphas;

	/**
	 * Each set pairs one little star's slide with a blink so both run on one view at once.
	 */
	private AnimationSet guide_two_set1, guide_two_set2, guide_two_set3,
			guide_two_set4, guide_two_set5, guide_two_set6, guide_two_set7,
			guide_two_set8;

	private Animation guide_two_alpha;

	private ImageView guide_two_cloudView1, guide_two_cloudView2,
			guide_two_cloudView3, guide_two_littlestarView1,
			guide_two_littlestarView2, guide_two_littlestarView3,
			guide_two_littlestarView4, guide_two_littlestarView5,
			guide_two_littlestarView6, guide_two_littlestarView7,
			guide_two_littlestarView8, guide_two_starView1,
			guide_two_starView2, guide_two_starView3, guide_two_starView4,
			guide_two_moonView;
	private FrameLayout guide_two_mainView;

	/**
	 * Page-three cars move in absolute pixels, scaled from the screen size, while the go image
	 * gets a small shake.
	 */
	private Animation guide_three_anim_car1, guide_three_anim_car2,
			guide_three_anim_car3, guide_three_anim_go;

	private ImageView guide_three_carView1, guide_three_carView2,
			guide_three_carView3, guide_three_goView;

	private FrameLayout guide_three_mainView;
	private RelativeLayout guide_three_houseView;

	private int screenWidth, screenHeight;

	private Animation guide_two_moon;

	/**
	 * Pager hosting the three pre-built page views; this activity listens for its page changes.
	 */
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mViewPager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
		// Page selection drives the animation restarts in onPageSelected.
		mViewPager.setOnPageChangeListener(this);
		LayoutInflater mLi = LayoutInflater.from(this);

		// 初始化第一张界面
		View guide_layout_first = mLi.inflate(R.layout.activity_guide_first,
				null);
		guide_frist_mainView = (FrameLayout) guide_layout_first
				.findViewById(R.id.guide_first_main);
		guide_frist_frontView = (ImageView) guide_layout_first
				.findViewById(R.id.guide_frist_frontimage);

		// These locals, not the screenWidth and screenHeight fields, feed the page-three car
		// offsets further down.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		int screenHeight = metric.heightPixels;

		// If the first background load throws, the second is skipped too, because both share one
		// try block; the page still shows, just without the unloaded backgrounds.
		try {
			// 前面
			guide_frist_frontView.setBackground(ImageUtils.ControlBitMap(this,
					R.drawable.guide_first_front));
			// 后面
			guide_frist_mainView.setBackground(ImageUtils.ControlBitMap(this,
					R.drawable.guide_first_bg));
		} catch (Exception e) {
			e.printStackTrace();
		}
		guide_first_cloudView1 = (ImageView) guide_layout_first
				.findViewById(R.id.guide_first_cloud1);
		guide_first_cloudView2 = (ImageView) guide_layout_first
				.findViewById(R.id.guide_first_cloud2);
		guide_first_cloudView3 = (ImageView) guide_layout_first
				.findViewById(R.id.guide_first_cloud3);

		// Offsets are multiples of the cloud's own size: cloud1 starts 7 widths right and ends 2.5
		// widths left, 18 heights below its laid-out spot, over 10 s at constant speed.
		guide_first_anim_cloud1 = getGuideFirstTranslateAnimation(7f, -2.5f,
				18f, 18f, 10 * 1000, 1);
		guide_first_anim_cloud2 = getGuideFirstTranslateAnimation(8.5f, -2f,
				17f, 17f, 10 * 1000, 1);
		guide_first_anim_cloud3 = getGuideFirstTranslateAnimation(11.5f, -1.6f,
				16f, 16f, 12 * 1000, 1);
		// Only these three animations get the listener, so only they are restarted from
		// onAnimationEnd.
		guide_first_anim_cloud1.setAnimationListener(this);
		guide_first_anim_cloud2.setAnimationListener(this);
		guide_first_anim_cloud3.setAnimationListener(this);

		// Started here as well as in onPageSelected so the first page is already moving on launch.
		guide_first_cloudView1.startAnimation(guide_first_anim_cloud1);
		guide_first_cloudView2.startAnimation(guide_first_anim_cloud2);
		guide_first_cloudView3.startAnimation(guide_first_anim_cloud3);

		// 初始化第二张界面
		View guide_layout_two = mLi.inflate(R.layout.activity_guide_two, null);
		guide_two_mainView = (FrameLayout) guide_layout_two
				.findViewById(R.id.guide_two_main);
		// As on page one, a failed background load is only printed and the page stays usable.
		try {
			guide_two_mainView.setBackground(ImageUtils.ControlBitMap(this,
					R.drawable.guide_two_bg));
		} catch (Exception e) {
			e.printStackTrace();
		}

		guide_two_littlestarView1 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_little_star1);
		guide_two_littlestarView2 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_little_star2);
		guide_two_littlestarView3 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_little_star3);
		guide_two_littlestarView4 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_little_star4);
		guide_two_littlestarView5 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_little_star5);
		guide_two_littlestarView6 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_little_star6);
		guide_two_littlestarView7 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_little_star7);
		guide_two_littlestarView8 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_little_star8);

		guide_two_starView1 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_star1);
		guide_two_starView2 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_star2);
		guide_two_starView3 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_star3);
		guide_two_starView4 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_star4);

		guide_two_cloudView1 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_cloud1);
		guide_two_cloudView2 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_cloud2);
		guide_two_cloudView3 = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_cloud3);

		guide_two_moonView = (ImageView) guide_layout_two
				.findViewById(R.id.guide_two_moons);

		// 星星、云朵和月亮的弹跳下落动画
		guide_tow_anim_star1 = getGuideFirstTranslateAnimation(0f, 0f, -1f,
				00f, 3 * 1000, 2);
		guide_tow_anim_star2 = getGuideFirstTranslateAnimation(1.7f, 1.7f, -1f,
				-.3f, 3 * 1000, 2);

		guide_tow_anim_cloud1 = getGuideFirstTranslateAnimation(1.2f, 1.2f,
				-1f, -.5f, 3 * 1000, 2);

		guide_tow_anim_moon = getGuideFirstTranslateAnimation(.55f, .55f, -1f,
				-.2f, 3500, 2);

		guide_tow_anim_star3 = getGuideFirstTranslateAnimation(4.7f, 4.7f, -1f,
				-.5f, 3 * 1000, 2);
		guide_tow_anim_cloud2 = getGuideFirstTranslateAnimation(3.5f, 3.5f, -1f,
				-.1f, 3000, 2);

		guide_tow_anim_star4 = getGuideFirstTranslateAnimation(7.6f, 7.6f, -1f,
				-.2f, 4 * 1000, 2);
		guide_tow_anim_cloud3 = getGuideFirstTranslateAnimation(4.9f, 4.9f, -1f,
				-.4f, 3 * 1000, 2);

		// 闪烁动画集合
		guide_two_set1 = new AnimationSet(false);
		guide_two_set2 = new AnimationSet(false);
		guide_two_set3 = new AnimationSet(false);
		guide_two_set4 = new AnimationSet(false);
		guide_two_set5 = new AnimationSet(false);
		guide_two_set6 = new AnimationSet(false);
		guide_two_set7 = new AnimationSet(false);
		guide_two_set8 = new AnimationSet(false);

		// 19 * 10000 = 190000 ms split into 200 cycles gives one blink about every 0.95 s; the
		// 210000 ms version blinks about every 1.05 s, so neighbouring stars drift out of step.
		guide_two_alpha = getGuideTwoAlphaAnimation(19 * 10000);
		guide_two_alphas = getGuideTwoAlphaAnimation(21 * 10000);

		// 移动动画
		guide_two_anim_littlestar1 = getGuideFirstTranslateAnimation(0.5f,
				0.5f, -2f, 7f, 8 * 1000, 1);
		guide_two_anim_littlestar2 = getGuideFirstTranslateAnimation(2.8f,
				2.8f, -2f, 5f, 8 * 1000, 1);
		guide_two_anim_littlestar3 = getGuideFirstTranslateAnimation(4.6f,
				4.6f, -2f, 3.5f, 8 * 1000, 1);
		guide_two_anim_littlestar4 = getGuideFirstTranslateAnimation(6.8f,
				6.8f, -2f, 3.6f, 8 * 1000, 1);

		guide_two_anim_littlestar5 = getGuideFirstTranslateAnimation(8.8f,
				8.8f, -2f, 6.5f, 8 * 1000, 1);
		guide_two_anim_littlestar6 = getGuideFirstTranslateAnimation(10.2f,
				10.2f, -2f, 3.7f, 8 * 1000, 1);
		guide_two_anim_littlestar7 = getGuideFirstTranslateAnimation(11.5f,
				11.5f, -2f, 6.7f, 8 * 1000, 1);
		guide_two_anim_littlestar8 = getGuideFirstTranslateAnimation(13.8f,
				13.8f, -2f, 4.4f, 8 * 1000, 1);

		// 动画集合组装
		guide_two_set1.addAnimation(guide_two_anim_littlestar1);
		guide_two_set1.addAnimation(guide_two_alphas);

		guide_two_set2.addAnimation(guide_two_anim_littlestar2);
		guide_two_set2.addAnimation(guide_two_alpha);

		guide_two_set3.addAnimation(guide_two_anim_littlestar3);
		guide_two_set3.addAnimation(guide_two_alphas);

		guide_two_set4.addAnimation(guide_two_anim_littlestar4);
		guide_two_set4.addAnimation(guide_two_alphas);

		guide_two_set5.addAnimation(guide_two_anim_littlestar5);
		guide_two_set5.addAnimation(guide_two_alpha);

		guide_two_set6.addAnimation(guide_two_anim_littlestar6);
		guide_two_set6.addAnimation(guide_two_alphas);

		guide_two_set7.addAnimation(guide_two_anim_littlestar7);
		guide_two_set7.addAnimation(guide_two_alpha);

		guide_two_set8.addAnimation(guide_two_anim_littlestar8);
		guide_two_set8.addAnimation(guide_two_alphas);

		// 初始化第三张界面
		View guide_layout_three = mLi.inflate(R.layout.activity_guide_three,
				null);
		guide_three_mainView = (FrameLayout) guide_layout_three
				.findViewById(R.id.guide_three_main);
		guide_three_houseView = (RelativeLayout) guide_layout_three
				.findViewById(R.id.guide_three_houseimage);
		try {
			// 前面
			guide_three_houseView.setBackground(ImageUtils.ControlBitMap(this,
					R.drawable.guide_three_house));
			// 后面
			guide_three_mainView.setBackground(ImageUtils.ControlBitMap(this,
					R.drawable.guide_three_bg));
		} catch (Exception e) {
			e.printStackTrace();
		}

		guide_three_carView1 = (ImageView) guide_layout_three
				.findViewById(R.id.guide_three_littlecar1);
		guide_three_carView2 = (ImageView) guide_layout_three
				.findViewById(R.id.guide_three_littlecar2);
		guide_three_carView3 = (ImageView) guide_layout_three
				.findViewById(R.id.guide_three_littlecar3);
		guide_three_goView = (ImageView) guide_layout_three
				.findViewById(R.id.guide_three_gos);
		// The go image is the only view given this click listener, so onClick needs no view check.
		guide_three_goView.setOnClickListener(this);

		// Positions are designed on a 1080 by 1920 screen and scaled by integer math; on 720 by
		// 1280, car1 runs from x 720*1303/1080-30 = 838 to 720*-108/1080-30 = -102 and from y 0 to
		// 1280*977/1920-24 = 627 pixels.
		guide_three_anim_car1 = getGuideAbsoluteTranslateAnimation(
				screenWidth * 1303 / 1080 - 30, screenWidth * -108 / 1080 - 30,
				0, screenHeight * 977 / 1920 - 24, 3000, 1);
		guide_three_anim_car2 = getGuideAbsoluteTranslateAnimation(
				screenWidth * 1303 / 1080 - 44, screenWidth * -108 / 1080 - 34,
				0, screenHeight * 977 / 1920 - 41, 4000, 1);
		// Car2 waits 1 s before moving and then takes 4 s, so it trails car1.
		guide_three_anim_car2.setStartOffset(1000);
		// Car3 enters from the bottom edge (fromY = screenHeight) and ends at the same scaled
		// height as car1.
		guide_three_anim_car3 = getGuideAbsoluteTranslateAnimation(
				screenWidth * 1238 / 1080 - 30, screenWidth * -108 / 1080 - 30,
				screenHeight, screenHeight * 977 / 1920 - 24, 4000, 1);

		guide_three_anim_go = getShakeAnimation();

		// Final list order sets page order: index 0 first page, 1 second, 2 third, matching the
		// cases in onPageSelected.
		final ArrayList<View> views = new ArrayList<View>();
		views.add(guide_layout_first);
		views.add(guide_layout_two);
		views.add(guide_layout_three);

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough to match keys to views.
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Pages are never re-inflated; destroyItem only detaches the stored view, and
			// instantiateItem re-attaches that same instance.
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};

		mViewPager.setAdapter(mPagerAdapter);
	}

	// 相对自身的位移动画，polator: 1 匀速, 2 弹跳
	public Animation getGuideFirstTranslateAnimation(float fromX,
			float toX, float fromY, float toY, long time, int polator) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		if (1 == polator) {
			anim.setInterpolator(new LinearInterpolator());
		} else if (2 == polator) {
			anim.setInterpolator(new BounceInterpolator());
		}
		anim.setDuration(time);
		anim.setFillAfter(true);
		return anim;
	}

	// 以像素为单位的位移动画，polator: 1 匀速, 2 弹跳
	public Animation getGuideAbsoluteTranslateAnimation(float fromX,
			float toX, float fromY, float toY, long time, int polator) {
		TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, fromX,
				Animation.ABSOLUTE, toX, Animation.ABSOLUTE, fromY,
				Animation.ABSOLUTE, toY);
		if (1 == polator) {
			anim.setInterpolator(new LinearInterpolator());
		} else if (2 == polator) {
			anim.setInterpolator(new BounceInterpolator());
		}
		anim.setDuration(time);
		anim.setFillAfter(true);
		return anim;
	}

	/**
	 * Fades from full to 0.3 opacity, but CycleInterpolator repeats that swing the given number of
	 * times (200 here) within the duration, so it reads as a twinkle. fillAfter holds the last
	 * value.
	 */
	public Animation getGuideTwoAlphaAnimation(long time) {
		Animation animaton = new AlphaAnimation(1.0f, 0.3f);
		animaton.setInterpolator(new CycleInterpolator(200));
		animaton.setDuration(time);
		animaton.setFillAfter(true);
		return animaton;
	}

	/**
	 * Moves the view 2.5 pixels sideways and back 300 times over 80 s, about one wobble every 267
	 * ms. With no fillAfter, the view returns to its layout spot when the run ends.
	 */
	public Animation getShakeAnimation() {
		TranslateAnimation translate = new TranslateAnimation(0, 2.5f, 0, 0);
		translate.setInterpolator(new CycleInterpolator(300));
		translate.setDuration(80000);
		return translate;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// Restarting on the same view loops each cloud indefinitely. The loop continues even after
		// the user leaves page one, since nothing here stops it.
		if (anim.equals(guide_first_anim_cloud1)) {
			guide_first_cloudView1.startAnimation(guide_first_anim_cloud1);
		} else if (anim.equals(guide_first_anim_cloud2)) {
			guide_first_cloudView2.startAnimation(guide_first_anim_cloud2);
		} else if (anim.equals(guide_first_anim_cloud3)) {
			guide_first_cloudView3.startAnimation(guide_first_anim_cloud3);
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}

	@Override
	public void onClick(View v) {
		// Sign-in is opened before finishing, so back from sign-in does not return to the intro.
		UI.startSignin(this);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int position) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/**
	 * Calling startAnimation again resets an animation to its start, so every visit to a page
	 * replays its whole sequence. Page two's animations are never started before its first
	 * selection.
	 */
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			guide_first_cloudView1.startAnimation(guide_first_anim_cloud1);
			guide_first_cloudView2.startAnimation(guide_first_anim_cloud2);
			guide_first_cloudView3.startAnimation(guide_first_anim_cloud3);
			break;
		// Little stars get their combined slide-and-blink sets, while the big stars, clouds and
		// moon get the single bounce drops.
		case 1:
			guide_two_littlestarView1.startAnimation(guide_two_set1);
			guide_two_littlestarView2.startAnimation(guide_two_set2);
			guide_two_littlestarView3.startAnimation(guide_two_set3);
			guide_two_littlestarView4.startAnimation(guide_two_set4);
			guide_two_littlestarView5.startAnimation(guide_two_set5);
			guide_two_littlestarView6.startAnimation(guide_two_set6);
			guide_two_littlestarView7.startAnimation(guide_two_set7);
			guide_two_littlestarView8.startAnimation(guide_two_set8);
			guide_two_starView1.startAnimation(guide_tow_anim_star1);
			guide_two_starView2.startAnimation(guide_tow_anim_star2);
			guide_two_cloudView1.startAnimation(guide_tow_anim_cloud1);
			guide_two_moonView.startAnimation(guide_tow_anim_moon);
			guide_two_starView3.startAnimation(guide_tow_anim_star3);
			guide_two_cloudView2.startAnimation(guide_tow_anim_cloud2);
			guide_two_starView4.startAnimation(guide_tow_anim_star4);
			guide_two_cloudView3.startAnimation(guide_tow_anim_cloud3);
			break;
		// Starting car2 here also restarts its 1 s start offset, so the stagger repeats on every
		// visit.
		case 2:
			guide_three_carView1.startAnimation(guide_three_anim_car1);
			guide_three_carView2.startAnimation(guide_three_anim_car2);
			guide_three_carView3.startAnimation(guide_three_anim_car3);
			guide_three_goView.startAnimation(guide_three_anim_go);
			break;
		}
	}
}
