/*
 * Edits one alarm record through ClockDAO. The intent extra "clockId" chooses the mode: the
 * default 10 means a new alarm, and any other value loads that record into the time picker and the
 * week-repeat view. The week-repeat screen is started for a result and sends back a description
 * and a byte, which are kept in weekByte. Saving writes the time, repeat, user name and open flag
 * under the chosen id, while deleting marks the record free. Both paths set
 * ZeronerApplication.ALERT_FLAG to 1, return result code 30 with the id under "ID", and finish;
 * the wristband callbacks are empty.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.bluebooth.InewAgreementListener;
import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.WristBand;
import com.telrevio.util.LogUtil;
import com.telrevio.view.WeekrepeatView;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 这是时钟设置界面，有添加、修改和删除闹钟的功能
 */
public class ClockSettingActivity extends BaseActivity implements
		OnWristBandListener, InewAgreementListener {
	@ViewInject(R.id.select_alert_time)
	private DatetimePickerView mPicker;// 时间选择，滚轮的那种
	@ViewInject(R.id.alerm_week_repeat_setting)
	private WeekrepeatView weekRepeat;// 重复方式放在这里了
	private Context mContext;

	@ViewInject(R.id.button_back_menu)
	private Button backtomenu;
	private TextView title;
	@ViewInject(R.id.ok_btn_clock)
	private Button ok_clock;// 这是确定添加闹钟按钮
	@ViewInject(R.id.delete_btn_clock)
	private Button del_clock;// 这是删除按钮
	private int clockId;
	/**
	 * -1 means no repeat byte is known; it changes only when an existing record is loaded or the
	 * week-repeat screen returns one.
	 */
	private byte weekByte = -1;
	private ClockDAO clockDAO;
	private List<ClockEntity> entitys = new ArrayList<ClockEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alerm_setting);
		mContext = this;
		ViewUtils.inject(this);
		clockDAO = (ClockDAO) DaoFactory.getInstance(getApplicationContext())
				.getDAO(DaoFactory.CLOCK_DATA);
		// 10 is the sentinel for a new alarm: a missing extra yields 10, and onCreate, delAlerm
		// and saveAlerm all branch on clockId != 10.
		clockId = getIntent().getIntExtra("clockId", 10);
		initView();
		initData();
		if (clockId != 10) {// 不是10说明传入了已有闹钟的id，是修改数据
			// If no record exists for the id, the picker and repeat view keep their defaults and
			// weekByte stays -1.
			ClockEntity entity = clockDAO.query((long) clockId);
			if (entity != null) {
				mPicker.set(entity.getHour(), entity.getMintune());
				weekRepeat.setDescription(entity.getClockDate());
				weekByte = (byte) entity.getWeek();
			}
		}
	}

	private void initData() {
		WristBandDevice.getInstance(mContext, this, this);
	}

	private void initView() {
		mPicker.setType(DatetimePickerView.Type.TIME);
		title = (TextView) findViewById(R.id.base_titlebar_text);
		title.setText(R.string.clock_time_setting);
		backtomenu = (Button) findViewById(R.id.button_back_menu);
		backtomenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is read and the request code is ignored; any other result leaves the
		// description and weekByte unchanged.
		if (20 == resultCode) {// 这是接收从每周重复那个界面传递过来的值
			String week = data.getStringExtra("week");
			weekRepeat.setDescription(week);
			weekByte = data.getByteExtra("weekByte", (byte) -1);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 每周重复的功能实现
	 * 
	 * @param view
	 */
	@OnClick(R.id.alerm_week_repeat_setting)
	public void setWeekRepeat(View view) {
		Intent intent = new Intent(mContext, WeekRepeat_activity.class);
		intent.putExtra("clockId", clockId);
		intent.putExtra("flag", 11);
		// Request code 80 is not checked on return; onActivityResult relies on the result code 20
		// instead.
		this.startActivityForResult(intent, 80);
	}

	/**
	 * 删除闹钟代码
	 * 
	 * @param view
	 */
	@OnClick(R.id.delete_btn_clock)
	public void delAlerm(View view) {
		// For a new alarm (id 10) the button does nothing, since no stored record exists to free.
		if (clockId != 10) {
			ClockEntity entity = new ClockEntity();
			entity.setClockId(clockId);
			// Open flag 0 and FLAG 1 turn the row back into a free slot, because FLAG 1 is exactly
			// what saveAlerm queries for when it picks an id.
			entity.setClockOpenFlag(0);
			entity.setFlag(1);
			clockDAO.upClockSetting(clockId, entity);
			setResult(30, new Intent().putExtra(
					"ID", clockId));
			ZeronerApplication.ALERT_FLAG = 1;
			finish();
		}
	}

	/**
	 * 确定和修改共用这一个方法，把时间选择的时间更新进数据库
	 * 
	 * @param view
	 */
	@OnClick(R.id.ok_btn_clock)
	public void saveAlerm(View view) {
		// 如果id是10，就使用空闲闹钟中最小的id；如果不是10，对指定id修改就行了

		String orderBy = "CLOCKID asc";
		// Free slots are rows with FLAG 1, sorted by CLOCKID ascending, so free ids 3 and 5 give a
		// new alarm id 3; the new-alarm path needs at least one free row because it reads element
		// 0.
		entitys = clockDAO.queryByField("FLAG", 1, orderBy);
		// 按id升序排序后，取空闲闹钟中最小的id作为新增闹钟的id
		int index ;
		if(clockId != 10){
			index = clockId;
		}else{
			index = entitys.get(0).getClockId();
		}
		ClockEntity entity = new ClockEntity();
		entity.setClockDate(weekRepeat.getDescription());
		Calendar cal = Calendar.getInstance();
		// The picker's Date goes through Calendar to get a 24-hour hour and minute, e.g. 7:30 PM
		// becomes hour 19 and minute 30.
		cal.setTime(mPicker.getDate());
		int hour = cal.get(Calendar.HOUR_OF_DAY);// 24小时制的
		int min = cal.get(Calendar.MINUTE);
		entity.setHour(hour);
		entity.setMintune(min);
		entity.setClockOpenFlag(1);
		entity.setEmail(UserConfig.getInstance(mContext).getUserName());
		// FLAG 0 marks the slot as used, so later new alarms will not pick this id.
		entity.setFlag(0);
		entity.setWeek(weekByte);
		LogUtil.i("我是星期几" + weekByte);
		// The row at index is overwritten whole, so an edit replaces every stored field of that
		// alarm.
		clockDAO.upClockSetting(index, entity);
		ZeronerApplication.ALERT_FLAG = 1;
		setResult(30, new Intent().putExtra("ID",index));
		finish();
	}

	@Override
	public void onWristBandFind(WristBand dev) {
	}

	@Override
	public void onWristBandConnected() {
	}

	@Override
	public void onWristBandCharacteristic() {
	}

	@Override
	public void onWristBandWriteLit(boolean open) {
	}

	@Override
	public void onWristBandFindNewAgreement(WristBand dev) {
	}

	@Override
	public void onCharacteristicWriteData() {
	}
}
