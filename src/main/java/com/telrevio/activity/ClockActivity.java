/*
 * Lists the stored alarm clocks, opens the clock settings screen to add or edit one, and sends the
 * alarms to the wristband. ZeronerApplication.newAPI selects one of two transmission paths. The
 * new path writes one 5-byte packet per clock through NewAgreementBackgroundThreadManager. The old
 * path writes a single 32-byte block to the alarm characteristic through BackgroundThreadManager.
 * Both paths do nothing unless ZeronerApplication.ALERT_FLAG is 1. The old path syncs on resume,
 * the new path after a settings result, and either on the clock-id broadcast, whose receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.telrevio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telrevio.R;
import com.telrevio.adapter.ClockAnymoreAdapter;
import com.telrevio.bluebooth.InewAgreementListener;
import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.WristBand;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOldagreementOneDataTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 闹钟界面
 */

public class ClockActivity extends BaseActivity implements OnWristBandListener, InewAgreementListener {
	private Button backtoMenu;
	private Button btn_addclock;
	private ListView clockList;
	private ClockDAO clockDAO;
	/**
	 * Rows with FLAG "0" loaded from ClockDAO, shared with the adapter.
	 */
	private List<ClockEntity> entitys = null;

	private ClockAnymoreAdapter mAdapter;
	/**
	 * Last alarm bytes received by the ACTION_ALERM_DATA broadcast, or 32 zero bytes when the
	 * broadcast carries none; it is separate from the local buffers built in the sync methods.
	 */
	byte[] data = new byte[32];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.clock_new_activity);
		setTitleText(R.string.clock_title);
		// 添加DAO
		clockDAO = (ClockDAO) DaoFactory.getInstance(getApplicationContext()).getDAO(DaoFactory.CLOCK_DATA);
		initData();
		// 注册广播接收者
		IntentFilter intentFilter = new IntentFilter("com.kunket.ACTION_CLOCK_CLOCKID");
		intentFilter.addAction("com.telrevio.ACTION_ALERM_DATA");
		registerReceiver(mReceiver, intentFilter);
		initView();
	}
	private void initData(){
		// Registers this activity as both band listeners; on the old path a connected band is also
		// asked to read its alarm characteristic.
		WristBandDevice.getInstance(this).setListener(this, this);
		if(WristBandDevice.getInstance(this).isConnected()){
			if(!ZeronerApplication.newAPI){
				ReadOneDataTask mTask = new ReadOneDataTask(this, Constants.BAND_CHARACTERISTIC_ALARM);
				BackgroundThreadManager.getInstance().addTask(mTask);
			}
		}
	}
	@Override
	protected void onResume() {

		// Only the old path pushes alarms on every resume; under the new API, writes happen per
		// clock after edits or on the broadcast.
		WristBandDevice.getInstance(this, this, this);
		if (WristBandDevice.getInstance(this).isConnected()) {
			if(!ZeronerApplication.newAPI){
				readAlertDAtaToWristBand();
			}
		}
		super.onResume();
	}
	private void initView() {

		btn_addclock = (Button) findViewById(R.id.addclock);
		btn_addclock.setOnClickListener(addClockListener);
		
		clockList = (ListView) findViewById(R.id.clock_content);
		backtoMenu = (Button) findViewById(R.id.button_back_menu);
		// The query runs on each call, so initView is also the refresh used after a settings
		// result and rebuilds the adapter with fresh rows.
		String[] columnNames = { "HOUR", "MINTUNE", "CLOCKDATE", "CLOCKOPENFLAG", "CLOCKID", "FLAG" };
		String selection = " FLAG = ? ";
		String[] selectArgs = new String[] { "0" };

		entitys = clockDAO.query(columnNames, selection, selectArgs, null, null, null, null);

		mAdapter = new ClockAnymoreAdapter(this, entitys);
		clockList.setAdapter(mAdapter);
		clockList.setOnItemClickListener(itemClickListener);
		backtoMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The settings screen is started with request code 50, and only result code 30 triggers a
		// refresh; under the new API the ID extra, defaulting to 1, names the single clock
		// written, so a missing extra writes clock 1.
		if (resultCode == 30) {
			initView();
			mAdapter.notifyDataSetChanged();
			if (ZeronerApplication.newAPI) {
				if (data != null) {
					int ID = data.getIntExtra("ID", 1);
					writeClock(ID);

				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private View.OnClickListener addClockListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
				if (!WristBandDevice.getInstance(ClockActivity.this).isConnected()) {
					Toast.makeText(ClockActivity.this, R.string.clock_data_write_error, Toast.LENGTH_SHORT).show();
				} else {

		// At most six clocks with FLAG "0" are allowed; with six or more the click does nothing
		// and no message is shown.
		long clockCount = clockDAO.querySumFlag("FLAG", "0");
					if(clockCount<6){
						Intent intent = new Intent(ClockActivity.this, ClockSettingActivity.class);
						startActivityForResult(intent, 50);
					}
				}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.kunket.ACTION_CLOCK_CLOCKID")) {
				if(ZeronerApplication.newAPI){
					// Walks ids -1 through 6, eight writes in all: ids -1 and 0 give slot bytes 0
					// and 1, which go out zeroed, and ids 1 to 6 send the stored clocks.
					for(int clockid =-1;clockid<=6;clockid++){

						writeClock(clockid);
					}
				}else{
					readAlertDAtaToWristBand();
				}
				
				
			}else if(intent.getAction().equals("com.telrevio.ACTION_ALERM_DATA")){
				byte[] dataAlerm = intent.getByteArrayExtra("alermData");
				if(dataAlerm==null){
					data = new byte[32];
				}else{
				data =dataAlerm;
				}
			}
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			Intent intent = new Intent(ClockActivity.this, ClockSettingActivity.class);
			ClockEntity cloEntity = mAdapter.getItem(position);
			intent.putExtra("clockId", cloEntity.getClockId());
			startActivityForResult(intent, 50);

		}
	};

	/**
	 * Packet body is {clockid + 1, 0, week or 0, hour, minute}, and slot values below 2 are sent
	 * with every other byte zero. Example: clock 2 enabled at 7:30 gives {3, 0, week, 7, 30},
	 * while a disabled one sends week 0 but keeps its time. Clocks for slots 2 and up are read
	 * from ClockDAO by id and must exist.
	 */
	private void writeClock(int clockid) {

		if(ZeronerApplication.ALERT_FLAG==1){
			byte[] data = new byte[5];
			data[0] = (byte) (clockid+1);
			if (data[0] < 2) {
				data[1] = (byte) 0x00;
				data[2] = (byte) 0x00;
				data[3] = (byte) 0x00;
				data[4] = (byte) 0x00;
			} else {
				data[1] = (byte) 0x00;
				ClockEntity clock = clockDAO.query((long)clockid);
				if (clock.getClockOpenFlag() == 1) {
					data[2] = (byte) clock.getWeek();
				} else {
					data[2] = (byte) 0x00;
				}
				data[3] = (byte) clock.getHour();
				data[4] = (byte) clock.getMintune();
			}
			// The header and the packet framing come from the band device; the finished packet is
			// queued rather than written on this thread.
			byte header = getWristBand().form_Header(1, 4);
			ArrayList<byte[]> datas = new ArrayList<byte[]>();
			datas.add(data);
			byte[] packet = getWristBand().writeWristBandData(true, header, datas);
			WriteOneDataTask mTask = new WriteOneDataTask(this, packet);
			NewAgreementBackgroundThreadManager.getInstance().addTask(mTask);
		}

	}

	private WristBandDevice getWristBand() {

		WristBandDevice.getInstance(this, this, this);
		return WristBandDevice.getInstance(this, this, this);
	}

	/**
	 * The block is eight 4-byte slots. Slot 0 holds the morning values from UserConfig (week or 0,
	 * minute, hour, 0x01) and slot 1 the night values (ending 0x02). Clocks 1 to 6 fill slots 2 to
	 * 7 with week or 0, minute, hour and 0x00. Minute precedes hour here, the reverse of
	 * writeClock. Example: clock 3 enabled at 7:30 fills bytes 16 to 19 with week, 30, 7, 0.
	 */
	private void readAlertDAtaToWristBand() {
		if(ZeronerApplication.ALERT_FLAG==1){
			
			byte[] data = new byte[32];
			// One open/closed switch in UserConfig controls the week bytes of both the morning and
			// night slots; their times are sent either way.
			if (UserConfig.getInstance(this).isOpenOrClose()) {
				data[0] = (byte) UserConfig.getInstance(this).getWeek();
				data[4] = (byte) UserConfig.getInstance(this).getWeek();
			} else {
				data[0] = (byte) 0x00;
				data[4] = (byte) 0x00;
			}
	
			data[1] = (byte) UserConfig.getInstance(this).getMorningMin();
			data[2] = (byte) UserConfig.getInstance(this).getMorningHour();
			data[3] = (byte) 0x01;
	
			data[5] = (byte) UserConfig.getInstance(this).getNightMin();
			data[6] = (byte) UserConfig.getInstance(this).getNightHour();
			data[7] = (byte) 0x02;
	
			// Clocks 1 to 6 must all exist in ClockDAO, since each is dereferenced without a
			// check.
			ClockEntity clock = clockDAO.query(1l);
			if (clock.getClockOpenFlag() == 1) {
				data[8] = (byte) clock.getWeek();
			} else {
				data[8] = (byte) 0x00;
			}
			data[9] = (byte) clock.getMintune();
			data[10] = (byte) clock.getHour();
			data[11] = (byte) 0x00;
	
			ClockEntity clock1 = clockDAO.query(2l);
			if (clock1.getClockOpenFlag() == 1) {
				data[12] = (byte) clock1.getWeek();
			} else {
				data[12] = (byte) 0x00;
			}
			data[13] = (byte) clock1.getMintune();
			data[14] = (byte) clock1.getHour();
			data[15] = (byte) 0x00;
	
			ClockEntity clock2 = clockDAO.query(3l);
			if (clock2.getClockOpenFlag() == 1) {
				data[16] = (byte) clock2.getWeek();
			} else {
				data[16] = (byte) 0x00;
			}
			data[17] = (byte) clock2.getMintune();
			data[18] = (byte) clock2.getHour();
			data[19] = (byte) 0x00;
	
			ClockEntity clock3 = clockDAO.query(4l);
			if (clock3.getClockOpenFlag() == 1) {
				data[20] = (byte) clock3.getWeek();
			} else {
				data[20] = (byte) 0x00;
			}
			data[21] = (byte) clock3.getMintune();
			data[22] = (byte) clock3.getHour();
			data[23] = (byte) 0x00;
	
			ClockEntity clock4 = clockDAO.query(5l);
			if (clock4.getClockOpenFlag() == 1) {
				data[24] = (byte) clock4.getWeek();
			} else {
				data[24] = (byte) 0x00;
			}
			data[25] = (byte) clock4.getMintune();
			data[26] = (byte) clock4.getHour();
			data[27] = (byte) 0x00;
	
			ClockEntity clock5 = clockDAO.query(6l);
			if (clock5.getClockOpenFlag() == 1) {
				data[28] = (byte) clock5.getWeek();
			} else {
				data[28] = (byte) 0x00;
			}
			data[29] = (byte) clock5.getMintune();
			data[30] = (byte) clock5.getHour();
			data[31] = (byte) 0x00;
	
			WriteOldagreementOneDataTask mTask = new WriteOldagreementOneDataTask(ClockActivity.this,
					Constants.BAND_CHARACTERISTIC_ALARM, data);
			BackgroundThreadManager.getInstance().addTask(mTask);
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; leaving it registered would keep this destroyed
		// activity referenced.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * The band callbacks do nothing on this screen, so queued writes run without any feedback
	 * here.
	 */
	@Override
	public void onCharacteristicWriteData() {
		
	}

	@Override
	public void onWristBandCharacteristic() {
		
		
	}

	@Override
	public void onWristBandFind(WristBand dev) {
		
	}

	@Override
	public void onWristBandConnected() {
		
	}

	@Override
	public void onWristBandWriteLit(boolean bool) {
		
	}

	@Override
	public void onWristBandFindNewAgreement(WristBand dev) {
		
	}

}
