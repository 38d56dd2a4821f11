/*
 * Edits the sleep and wake-up alarm and writes it to the wristband. onCreate registers a receiver
 * for alarm broadcasts and shows the stored times and switch state. If the band is connected, it
 * queues a read of the alarm characteristic, and the receiver keeps the returned bytes in the data
 * buffer. Toggling the switch, confirming either time, or returning from the week screen with
 * result 20 saves UserConfig and sets ZeronerApplication.ALERT_FLAG to 1. Each then calls
 * readAlertDAtaToWristBand, which fills the first eight bytes of data and queues the write.
 * onDestroy unregisters the receiver.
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
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOldagreementOneDataTask;
import com.telrevio.util.Constants;
import com.telrevio.view.CheckPrefView;
import com.telrevio.view.SelectImageInfoView;
import com.telrevio.widgets.dialog.DatetimeDialog;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class Sleep_alarm_setting_activity extends BaseActivity implements
		OnWristBandListener, InewAgreementListener {

	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;

	@ViewInject(R.id.sleep_alarm_on_off_button)
	private CheckPrefView onOrOff;

	@ViewInject(R.id.sleep_time_setting)
	private SelectImageInfoView sleepTime;

	@ViewInject(R.id.wakeup_time_setting)
	private SelectImageInfoView wakeupTime;

	private Context mContext;

	private DatetimeDialog sleepDialog;

	private DatetimeDialog wakeupDialog;

	/**
	 * Day-of-week byte written to the band when the alarm is on; loaded from the user config at
	 * start, 0xff (every day) until the week screen has returned a value.
	 */
	private byte weekByte = (byte) 0xff;

	/**
	 * Alarm payload buffer: bytes 0–7 are rewritten before every write, and any later bytes carry
	 * whatever the last alarm read broadcast supplied.
	 */
	byte[] data = new byte[32];

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.telrevio.ACTION_ALERM_DATA")) {

				// A null extra resets the buffer to 32 zero bytes. An array shorter than 8 is
				// copied and zero-padded to 32, e.g. 5 bytes leave bytes 5–31 at zero. Anything of
				// 8 or more bytes is used as is, so indices 0–7 always exist for the write.
				byte[] dataAlerm = intent.getByteArrayExtra("alermData");
				if (dataAlerm == null) {
					data = new byte[32];
				} else if (dataAlerm.length < 8) {
					data = Arrays.copyOf(dataAlerm, 32);
				} else {
					data = dataAlerm;
				}
			}

		}
	};

	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				// The switch state is saved first because readAlertDAtaToWristBand reads
				// isOpenOrClose to choose between the week byte and 0x00.
				getUserConfig().setOpenOrClose(true);
			} else {
				getUserConfig().setOpenOrClose(false);
			}

			getUserConfig().save(mContext);

			// 写闹钟到手环
			ZeronerApplication.ALERT_FLAG = 1;
			readAlertDAtaToWristBand();

			Intent intent = new Intent();
			intent.putExtra("openOrClose", getUserConfig().isOpenOrClose());
			// Result code 40 passes the new on/off state back to the caller in the openOrClose
			// extra.
			setResult(40, intent);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_sleep_alarm_setting);
		ViewUtils.inject(this);
		setTitleText(R.string.activity_title_str);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrevio.ACTION_ALERM_DATA");
		registerReceiver(mReceiver, filter);
		initView();
		initData();
	}

	private void initView() {
		// The stored week value is narrowed to a byte, so only its low eight bits reach the band.
		weekByte = (byte) getUserConfig().getWeek();
		// The switch stays disabled until both a sleep time and a wake-up time have been saved.
		if (TextUtils.isEmpty(getUserConfig().getNightSleepTime())
				|| TextUtils.isEmpty(getUserConfig().getMorningWakeupTime())) {
			onOrOff.setEnabled(false);
			Toast.makeText(mContext, R.string.devices_setting_itme,
					Toast.LENGTH_SHORT).show();
		}
		onOrOff.setChecked(getUserConfig().isOpenOrClose());
		// The listener is attached only after the stored state is applied, so applying that state
		// cannot reach checkChangeListener and trigger a write.
		onOrOff.setOnCheckedChangeListener(checkChangeListener);

		sleepTime.setMessageImageText(getUserConfig().getNightSleepTime());
		wakeupTime.setMessageImageText(getUserConfig().getMorningWakeupTime());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity again as the band's listener on every resume.
		WristBandDevice.getInstance(mContext).setListener(this, this);
	}

	// 获取手命令对象
	private WristBandDevice getWristBand() {
		// The three-argument call registers this activity as listener; the one-argument call then
		// returns the shared instance.
		WristBandDevice.getInstance(mContext, this, this);
		return WristBandDevice.getInstance(mContext);
	}

	private void initData() {
		// The alarm is read back only when the band is connected. Otherwise the switch is disabled
		// so no write can be started from it.
		if (getWristBand().isConnected()) {

			ReadOneDataTask task = new ReadOneDataTask(mContext,
					Constants.BAND_CHARACTERISTIC_ALARM);
			BackgroundThreadManager.getInstance().addTask(task);
		} else {

			onOrOff.setEnabled(false);
			Toast.makeText(mContext, R.string.devices_unconnect,
					Toast.LENGTH_SHORT).show();
		}
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}

	@OnClick(R.id.sleep_time_setting)
	public void setSleepTime(View v) {
		// The picker opens at the current time, not at the saved sleep time.
		sleepDialog = new DatetimeDialog(mContext, new Date(), DatetimePickerView.Type.TIME);
		sleepDialog.setOnConfirmListener(sleepListener);
		sleepDialog.show();
	}

	@OnClick(R.id.wakeup_time_setting)
	public void setWakeupTime(View v) {
		wakeupDialog = new DatetimeDialog(mContext, new Date(), DatetimePickerView.Type.TIME);
		wakeupDialog.setOnConfirmListener(wakeUpListener);
		wakeupDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sleepDialog != null) {
			sleepDialog.dismiss();
		}
		if (wakeupDialog != null) {
			wakeupDialog.dismiss();
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 carries the week string and day byte; a missing byte extra falls back to
		// 0xff.
		if (20 == resultCode) {

			String week = data.getStringExtra("week");
			weekByte = data.getByteExtra("weekByte", (byte) 0xff);
			getUserConfig().setWeek(weekByte);
			getUserConfig().setStrweek(week);
			getUserConfig().save(mContext);
			// Picking days turns the alarm on only when both times exist; otherwise the switch is
			// disabled.
			if (!TextUtils.isEmpty(getUserConfig().getNightSleepTime())
					&& !TextUtils.isEmpty(getUserConfig()
							.getMorningWakeupTime())) {
				onOrOff.setEnabled(true);
				onOrOff.setChecked(true);
			} else {
				onOrOff.setEnabled(false);
			}
			// 写闹钟到手环
			ZeronerApplication.ALERT_FLAG = 1;
			readAlertDAtaToWristBand();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private DatetimeDialog.OnConfirmListener sleepListener = new DatetimeDialog.OnConfirmListener() {

		@Override
		public void OnConfirm(Date date, String dateStr) {
			sleepTime.setMessageImageText(dateStr);

			// The hour of day (0–23) and minute are stored apart from the display string; they
			// become bytes 6 and 5 of the payload.
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			getUserConfig().setNightSleepTime(dateStr);
			getUserConfig().setNightHour(cal.get(Calendar.HOUR_OF_DAY));
			getUserConfig().setNightMin(cal.get(Calendar.MINUTE));
			getUserConfig().save(mContext);
			if (!TextUtils.isEmpty(getUserConfig().getNightSleepTime())
					&& !TextUtils.isEmpty(getUserConfig()
							.getMorningWakeupTime())) {
				onOrOff.setEnabled(true);
				onOrOff.setChecked(true);
			} else {
				onOrOff.setEnabled(false);
			}
			// 写闹钟到手环
			ZeronerApplication.ALERT_FLAG = 1;
			readAlertDAtaToWristBand();

		}
	};

	private DatetimeDialog.OnConfirmListener wakeUpListener = new DatetimeDialog.OnConfirmListener() {

		@Override
		public void OnConfirm(Date date, String dateStr) {
			wakeupTime.setMessageImageText(dateStr);

			// Wake hour and minute are stored separately and become bytes 2 and 1 of the payload.
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			getUserConfig().setMorningWakeupTime(dateStr);
			getUserConfig().setMorningHour(cal.get(Calendar.HOUR_OF_DAY));
			getUserConfig().setMorningMin(cal.get(Calendar.MINUTE));
			getUserConfig().save(mContext);

			if (!TextUtils.isEmpty(getUserConfig().getNightSleepTime())
					&& !TextUtils.isEmpty(getUserConfig()
							.getMorningWakeupTime())) {
				onOrOff.setEnabled(true);
				onOrOff.setChecked(true);
			} else {
				onOrOff.setEnabled(false);
			}

			// 写闹钟到手环
			ZeronerApplication.ALERT_FLAG = 1;
			readAlertDAtaToWristBand();

		}
	};

	/**
	 * The listener interfaces require these callbacks; this screen reacts to none of them.
	 */
	@Override
	public void onWristBandFind(WristBand dev) {

	}

	@Override
	public void onWristBandConnected() {

	}

	@Override
	public void onWristBandWriteLit(boolean result) {

	}

	// 修改闹钟时间到手环
	private void readAlertDAtaToWristBand() {
		// Writes only while the flag is 1, and every caller sets it just before calling. Bytes 0
		// and 4 hold the week byte when on, or 0x00 when off. Bytes 1, 2 and 3 hold wake minute,
		// wake hour and 1; bytes 5, 6 and 7 hold sleep minute, sleep hour and 2. For example, on
		// every day with wake 7:30 and sleep 23:15 gives 0xff,30,7,1,0xff,15,23,2.
		if (ZeronerApplication.ALERT_FLAG == 1) {
			if (getUserConfig().isOpenOrClose()) {
				data[0] = weekByte;
				data[4] = weekByte;
			} else {
				data[0] = 0x00;
				data[4] = 0x00;
			}
			data[1] = (byte) getUserConfig().getMorningMin();
			data[2] = (byte) getUserConfig().getMorningHour();
			data[3] = 1;

			data[5] = (byte) getUserConfig().getNightMin();
			data[6] = (byte) getUserConfig().getNightHour();
			data[7] = 2;

			WriteOldagreementOneDataTask task = new WriteOldagreementOneDataTask(
					mContext, Constants.BAND_CHARACTERISTIC_ALARM, data);
			BackgroundThreadManager.getInstance().addTask(task);
			// The flag is cleared once the task is queued, so a later call writes only if a caller
			// sets it again.
			ZeronerApplication.ALERT_FLAG = 0;
		}
	}

	@Override
	public void onWristBandCharacteristic() {

	}

	@Override
	public void onWristBandFindNewAgreement(WristBand dev) {

	}

	@Override
	public void onCharacteristicWriteData() {
		
	}

}
