/*
 * Opens app screens from an Activity. Every public helper passes one activity class to the
 * two-argument startActivity, which forwards a null extra to the three-argument version; that
 * version builds an explicit Intent and starts it from the caller. None of the shown helpers
 * attaches a Parcelable, so EXTRA_OBJ is never set through them.
 */
package com.telrevio.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.telrevio.MainActivity;
import com.telrevio.activity.Activity_iwownlib;
import com.telrevio.activity.BBSActivity;
import com.telrevio.activity.ClockActivity;
import com.telrevio.activity.DeviceManagerActivity;
import com.telrevio.activity.Device_setting_activity;
import com.telrevio.activity.Forgetpassword_activity;
import com.telrevio.activity.GuideActivity;
import com.telrevio.activity.HardwareUpdateActivity;
import com.telrevio.activity.HelpActivity;
import com.telrevio.activity.InitialGenderActivity;
import com.telrevio.activity.IwownlibActivity;
import com.telrevio.activity.Login_activity;
import com.telrevio.activity.MessagePushActivity;
import com.telrevio.activity.MirrorActivity;
import com.telrevio.activity.PeronerCenter_activity;
import com.telrevio.activity.Register_activity;
import com.telrevio.activity.ResetPassword_Activity;
import com.telrevio.activity.SedentaryActivity;
import com.telrevio.activity.ShareActivity;
import com.telrevio.activity.Sleep_alarm_setting_activity;
import com.telrevio.activity.StepModelActivity;
import com.telrevio.activity.TargetSettingActivity;
import com.telrevio.activity.UpdateActivity;
import com.telrevio.activity.WeekRepeat_activity;

public class UI {
	/**
	 * Key under which the three-argument startActivity stores its Parcelable; it is public and
	 * non-final, so a receiving screen must read the same current value.
	 */
	public static String EXTRA_OBJ = "extra_obj";
	
	public static void startSignup(Activity context){
		startActivity(context, Register_activity.class);
	}
	public static void startSignin(Activity context){
		startActivity(context, Login_activity.class);
	}
	/**
	 * startSplsh opens GuideActivity, while startGuide below opens InitialGenderActivity; check
	 * the target class rather than the method name when adding calls.
	 */
	public static void startSplsh(Activity context){
		startActivity(context, GuideActivity.class);
	}
	public static void startIwown(Activity context){
		startActivity(context, IwownlibActivity.class);
	}

	public static void startForgetPassword(Activity context){
		startActivity(context, Forgetpassword_activity.class);
	}

	public static void startMain(Activity context){
		startActivity(context, MainActivity.class);
	}
	
	public static void startPersonCenter(Activity context){
		startActivity(context, PeronerCenter_activity.class);
	}
	
	public static void startDeviceSetting(Activity context){
		startActivity(context, Device_setting_activity.class);
	}
	
	public static void startSleepSetting(Activity context){
		startActivity(context, Sleep_alarm_setting_activity.class);
	}



	/**
	 * Distinct from startIwown: this opens Activity_iwownlib, that one IwownlibActivity.
	 */
	public static void startIwown_lib(Activity context){
		startActivity(context, Activity_iwownlib.class);
	}


	public static void startRepeatSetting(Activity context){
		startActivity(context, WeekRepeat_activity.class);
	}
	

	public static void startAlerm(Activity context){
		startActivity(context, ClockActivity.class);
	}
	
	public static void startHelp(Activity context) {
		startActivity(context, HelpActivity.class);
	}
	
	public static void startSettingTarget(Activity context){
		startActivity(context, TargetSettingActivity.class);
	}
	
	public static void startSedentary(Activity context){
		startActivity(context, SedentaryActivity.class);
	}
	
	/**
	 * Opens ResetPassword_Activity; startRepeatSetting above opens WeekRepeat_activity instead.
	 */
	public static void startRepeatpassword(Activity context){
		startActivity(context, ResetPassword_Activity.class);
	}
	
	public static void startDeviceSearch(Activity context){
		startActivity(context, DeviceManagerActivity.class);
	}
	
	public static void startBBS(Activity context){
		startActivity(context, BBSActivity.class);
	}
	
	public static void startShare(Activity context){
		startActivity(context, ShareActivity.class);
	}
	
	public static void startGuide(Activity context){
		startActivity(context, InitialGenderActivity.class);
	}
	
	 public static void startStepModel(Activity context){
		startActivity(context, StepModelActivity.class);
	}
	 
	 public static void startUpdateActivity(Activity context){
		startActivity(context, UpdateActivity.class);
	}
	 public static void startMessagePushActivity(Activity context){
		 startActivity(context, MessagePushActivity.class);
	 }

	public static void startMirrorActivity(Activity context){
		startActivity(context, MirrorActivity.class);
	}

	public static void startHardwareActivity(Activity context){
		startActivity(context, HardwareUpdateActivity.class);
	}
	
	/**
	 * The type parameter only types the Class argument; the Intent names its component directly,
	 * so no intent filter is needed. A null obj skips putExtra, leaving the extra absent rather
	 * than stored as null.
	 */
	private static <T> void startActivity(Activity context,Class<T> clazz,Parcelable obj){
		Intent intent=new Intent(context, clazz);
		if (obj!=null) {
			intent.putExtra(EXTRA_OBJ, obj);
		}
		
		// Launched from the calling Activity, so the new screen joins the caller's task; the
		// caller is not finished and stays on the back stack.
		context.startActivity(intent);
	}
	private static <T> void startActivity(Activity context,Class<T> clazz){
		startActivity(context, clazz, null);
	}
}
