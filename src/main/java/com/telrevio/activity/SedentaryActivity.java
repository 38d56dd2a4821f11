/*
 * Configures the wristband's sedentary reminder: on or off, an hour range and the repeat weekdays,
 * all stored in UserConfig. Each change of the toggle is saved and then written to the band in one
 * of two formats, chosen by ZeronerApplication.newAPI. The new protocol builds a 7-byte packet
 * through WristBandDevice and queues it on NewAgreementBackgroundThreadManager. The old protocol
 * overwrites the first 6 bytes of the 18-byte data buffer, which the ACTION_SEDENTARY_DATA
 * receiver may have replaced with received bytes, and writes the whole buffer to the sedentary
 * characteristic. The toggle is disabled until both a time range and a weekday set exist.
 */
package com.telrevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telrevio.R;
import com.telrevio.bluebooth.InewAgreementListener;
import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.WristBand;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOldagreementOneDataTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Constants;
import com.telrevio.view.CheckPrefView;
import com.telrevio.view.SelectinfoView;
import com.telrevio.view.WeekrepeatView;
import com.telrevio.widgets.dialog.SedentaryDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class SedentaryActivity extends BaseActivity implements
		OnWristBandListener, InewAgreementListener {
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.settings_sedentary)
	private CheckPrefView sedentary;
	@ViewInject(R.id.setting_time_start)
	private SelectinfoView timeSetting;
	@ViewInject(R.id.sedentary_week_repeat_setting)
	private WeekrepeatView weekRepeat;

	private Context mContext;
	private SedentaryDialog mDialog;
	/**
	 * Weekday mask written to the band when the reminder is on; -1 has all eight bits set until
	 * initView loads the saved value.
	 */
	private byte weekByte = -1;
	/**
	 * Old-protocol buffer, 18 zero bytes at first; the receiver swaps in received bytes so that
	 * writeSendtary rewrites only its first six.
	 */
	private byte[] data;

	{
		data = new byte[18];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sedentary);
		mContext = this;
		ViewUtils.inject(this);
		setTitleText(R.string.sedentary_alert);

		IntentFilter filter = new IntentFilter(
				"com.telrevio.ACTION_SEDENTARY_DATA");
		// Registered here and unregistered in onDestroy, so the buffer can change only while the
		// screen exists.
		registerReceiver(mReceiver, filter);

		initView();
		initData();
	}

	private void initView() {
		weekByte = (byte) getUserConfig().getRepeatWeek();
		weekRepeat.setDescription(getUserConfig().getStrWeekrepeat());
		timeSetting.setMessageText(getUserConfig().getSedentaryTime());
		sedentary.setOnCheckedChangeListener(checkChangeListener);
		// The toggle cannot be used until both a time range and a repeat set have been saved.
		if (TextUtils.isEmpty(getUserConfig().getSedentaryTime())
				|| TextUtils.isEmpty(getUserConfig().getStrWeekrepeat())) {
			sedentary.setEnabled(false);
			Toast.makeText(mContext, R.string.devices_setting_itme,
					Toast.LENGTH_SHORT).show();
		}
		sedentary.setChecked(getUserConfig().isSendaryOpenorclose());

	}

	private void initData() {
		// Only the old protocol reads the current sedentary bytes on entry; with newAPI nothing is
		// read and only writes happen.
		WristBandDevice.getInstance(this).setListener(this, this);
		if (WristBandDevice.getInstance(this).isConnected()) {
			if (!ZeronerApplication.newAPI) {
				ReadOneDataTask task = new ReadOneDataTask(mContext,
						Constants.BAND_CHARACTERISTIC_SEDENTARY);
				BackgroundThreadManager.getInstance().addTask(task);
			}
		} else {
			sedentary.setEnabled(false);
			Toast.makeText(mContext, R.string.devices_unconnect,
					Toast.LENGTH_SHORT).show();

		}
	}

	protected void writeDataToPedomater() {
		byte[] data;
		byte userAddress;
		ArrayList<byte[]> sendentary = new ArrayList<byte[]>();
		data = new byte[7];
		// Header built from arguments 1 and 6 for the single 7-byte record sent below.
		userAddress = getWristBand().form_Header(1, 6);

		data[0] = 0x00;

		if (getUserConfig().isSendaryOpenorclose()) {
			// An off reminder is sent as an empty weekday mask rather than as a separate flag.
			data[1] = weekByte;
		} else {
			data[1] = 0;
		}
		data[2] = (byte) getUserConfig().getStartHour();// 开始时间，0:00-23:00
		data[3] = (byte) getUserConfig().getEndHour();// 结束时间 0:00-23:00
		data[4] = (byte) 6;// 提醒时间段 建议 6 分钟
		int minute = 0;// 多少分钟步数为0
		// 200 is stored as its low byte, 0xC8, and minute / 256 with minute 0 gives 0.
		data[5] = (byte) (200 & 0xff);
		data[6] = (byte) ((minute / 256) & 0xff);
		sendentary.add(data);
		byte[] packet = getWristBand().writeWristBandData(true, userAddress,
				sendentary);
		WriteOneDataTask task = new WriteOneDataTask(mContext, packet);
		NewAgreementBackgroundThreadManager.getInstance().addTask(task);

	}

	private WristBandDevice getWristBand() {

		// The three-argument getInstance call registers this screen as listener; the instance is
		// then fetched with the one-argument form.
		WristBandDevice.getInstance(mContext, SedentaryActivity.this, this);// 实例化手环蓝牙对象

		return WristBandDevice.getInstance(mContext);
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}

	@OnClick(R.id.setting_time_start)
	public void settingTime(View v) {
		mDialog = new SedentaryDialog(mContext);
		mDialog.setOnSedentaryConfirmListener(onConfirmListener);
		mDialog.show();
	}

	@OnClick(R.id.sedentary_week_repeat_setting)
	public void settingSedentaryRepeat(View v) {
		Intent intent = new Intent(mContext, WeekRepeat_activity.class);
		startActivityForResult(intent, 100);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 from WeekRepeat_activity is handled; a missing weekByte extra falls
		// back to 0xff, meaning every bit set.
		if (20 == resultCode) {
			weekRepeat.setDescription(data.getStringExtra("week"));
			weekByte = data.getByteExtra("weekByte", (byte) 0xff);
			getUserConfig().setStrWeekrepeat(data.getStringExtra("week"));
			getUserConfig().setRepeatWeek(weekByte);
			getUserConfig().save(this);
			// Choosing weekdays turns the reminder on once a time range also exists, and the
			// toggle listener then writes the new setting.
			if (!TextUtils.isEmpty(getUserConfig().getSedentaryTime())
					&& !TextUtils.isEmpty(getUserConfig().getStrWeekrepeat())) {
				sedentary.setEnabled(true);
				sedentary.setChecked(true);
			} else {
				sedentary.setEnabled(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The new state is saved before the write because both write paths read
			// isSendaryOpenorclose from UserConfig.
			if (isChecked) {
				getUserConfig().setSendaryOpenorclose(true);
			} else {
				getUserConfig().setSendaryOpenorclose(false);
			}
			getUserConfig().save(SedentaryActivity.this);
			// The flag is set to 1 just before both checks, so both write methods pass their flag
			// test on this path.
			ZeronerApplication.SENDARY_FLAG = 1;
			if (ZeronerApplication.newAPI) {
				if (ZeronerApplication.SENDARY_FLAG == 1) {
					writeDataToPedomater();
				}
			} else {
				writeSendtary();
			}

			Intent intent = new Intent();
			intent.putExtra("openOrClose", getUserConfig()
					.isSendaryOpenorclose());
			// Result code 50 returns the new on/off state to the caller.
			setResult(50, intent);
		}

	};

	private SedentaryDialog.OnSedentaryConfirmListener onConfirmListener = new SedentaryDialog.OnSedentaryConfirmListener() {

		@Override
		public void OnConfirm(String start, String end) {
			// The label and stored range use "start-end", for example "08:00-12:00".
			timeSetting.setMessageText(new StringBuilder().append(start)
					.append("-").append(end).toString());
			getUserConfig().setSedentaryTime(
					new StringBuilder().append(start).append("-").append(end)
							.toString());
			// Only the first two characters are parsed as the hour, so "08:00" gives 8; start and
			// end must begin with two digits.
			getUserConfig().setStartHour(
					Integer.parseInt(start.substring(0, 2)));
			getUserConfig().setEndHour(Integer.parseInt(end.substring(0, 2)));
			getUserConfig().save(mContext);
			if (!TextUtils.isEmpty(getUserConfig().getSedentaryTime())
					&& !TextUtils.isEmpty(getUserConfig().getStrWeekrepeat())) {
				sedentary.setEnabled(true);
				sedentary.setChecked(true);
			} else {
				sedentary.setEnabled(false);
			}

		}
	};

	@Override
	public void onWristBandFind(WristBand dev) {

	}

	@Override
	public void onWristBandConnected() {

	}

	@Override
	public void onWristBandCharacteristic() {

	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.telrevio.ACTION_SEDENTARY_DATA")) {
				byte[] sendtary = intent.getByteArrayExtra("sedentaryData");
				// A broadcast without the extra resets the buffer to 18 zero bytes, keeping
				// writeSendtary's indexes valid.
				if (sendtary == null) {
					data = new byte[18];
				} else {
					data = sendtary;
				}

			}
		}

	};

	private void writeSendtary() {
		if (ZeronerApplication.SENDARY_FLAG == 1) {

			if (getUserConfig().isSendaryOpenorclose()) {
				// Same layout as the new-protocol record without its leading 0x00: mask, start
				// hour, end hour, 6, 0xC8 and 0, placed in bytes 0 to 5.
				data[0] = weekByte;
			} else {
				data[0] = 0;
			}

			data[1] = (byte) getUserConfig().getStartHour();// 开始时间，0:00-23:00
			data[2] = (byte) getUserConfig().getEndHour();// 结束时间 0:00-23:00
			data[3] = (byte) 6;// 提醒时间段 建议 6 分钟
			int minute = 0;// 多少分钟步数为0
			data[4] = (byte) (200 & 0xff);
			data[5] = (byte) ((minute / 256) & 0xff);
			// A failure to create or queue the task is printed and otherwise dropped, so the
			// toggle and saved state stay changed.
			try {
				WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(
						mContext,
						Constants.BAND_CHARACTERISTIC_SEDENTARY,
						data);
				BackgroundThreadManager.getInstance().addTask(task);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onWristBandWriteLit(boolean result) {

	}

	@Override
	public void onCharacteristicWriteData() {

	}

	@Override
	public void onWristBandFindNewAgreement(WristBand dev) {

	}

}
