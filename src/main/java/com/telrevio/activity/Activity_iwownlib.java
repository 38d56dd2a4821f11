/*
 * Runs one timed recording session with the wrist band and uploads what it captured. Tapping start
 * queues command byte 0x03 to the band, stamps startTime and starts a once-a-second countdown on
 * the handler. A second tap, or the countdown reaching zero, queues byte 0, stamps endTime and
 * asks for a name. Packets the band sends meanwhile arrive through onIwownlib into datas.
 * Confirming the name posts message 1, which writes profile, duration, sport type, name and
 * packets into a text file and posts it to the server; the again button resets the timing and
 * starts a new session.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.bluebooth.IwownlibListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.FileUtils;
import com.telrevio.common.ImageUtils;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.ByteUtil;
import com.telrevio.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;

/**
 * iwownlib项目demo
 */
public class Activity_iwownlib extends Activity implements View.OnClickListener,IwownlibListener {

	@ViewInject(R.id.iwown_lib_start)
	private Button iwownlib_start;
	@ViewInject(R.id.iwown_lib_again)
	private Button iwownAgain;
	@ViewInject(R.id.iwown_lib_exit)
	private Button iwownExit;
	private Context mContext;
	/**
	 * Both times are whole seconds since the epoch, and their difference is the duration written
	 * into the report.
	 */
	private long startTime;                            // 开始时间
	private long endTime;                              // 结束时间
	private TextView sport_type_iwown;
	private RelativeLayout layout;                     // 背景图
	/**
	 * Countdown length in seconds: 2*60 = 120 ticks of one second each.
	 */
	private int count = 2*60;
	private Handler handler;
	private Animation animation;                       // 动画
	@ViewInject(R.id.text_time)
	private TextView timeSecond;                       // 显示倒计时秒数
	/**
	 * True while idle and false while recording. It decides whether the start button starts or
	 * stops a session and whether onDestroy must stop the band.
	 */
	private boolean flag = true;
	private String type;
	private ArrayList<byte[]> datas = new ArrayList<byte[]>();          // 用于存放监测到的数据
	/**
	 * Report buffer; it is emptied together with datas only after the file has been written.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * Text typed into the save dialog, written as its own line in the report.
	 */
	private String index;                              // 序号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iwownlib_xiangmu);
		ViewUtils.inject(this);
		mContext = this;
		animation = AnimationUtils.loadAnimation(Activity_iwownlib.this, R.anim.animation_text);
		WristBandDevice.getInstance(mContext).setIwownlibListner(this);
		type = getIntent().getStringExtra("sportType");
		initView();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 0 is one countdown tick. Starting from 120, the first tick after one
				// second shows 119, and the 120th, about two minutes in, shows 0 and ends the
				// session like a manual stop.
				if (msg.what==0) {
					count--;
					timeSecond.setText("" + count);
					if (count == 0) {
						handler.removeMessages(0);
						timeSecond.clearAnimation();
						iwownAgain.setVisibility(View.VISIBLE);
						iwownExit.setVisibility(View.VISIBLE);
						iwownlib_start.setVisibility(View.GONE);
						flag = true;
						byte[] data = WristBandDevice.getInstance(mContext).setiwownlib((byte)0);
						WriteOneDataTask task = new WriteOneDataTask(mContext, data);
						NewAgreementBackgroundThreadManager.getInstance().addTask(task);
						endTime = System.currentTimeMillis()/1000;
						
						inputTitleDialog();
					}else{
						// Each tick schedules the next one, so removeMessages(0) is enough to stop
						// the countdown.
						handler.sendEmptyMessageDelayed(0, 1000);
						animation.reset();
						timeSecond.startAnimation(animation);
					}
				}else if(msg.what==1){
					String str= UserConfig.getInstance(mContext).getUserInfo();
					Gson gson=new Gson();
					PersonInfo person=gson.fromJson(str,PersonInfo.class);
					sb.append("height:"+person.getHeight()+"weiht:"+person.getWeight()+"birthday:"+person.getBirthday());
					// Example: startTime 1000 and endTime 1120 give "druTime：120s".
					sb.append("druTime："+(endTime-startTime)+"s");
					sb.append("sportType:"+type+"\n");
					sb.append(index + "\n");
					for (byte[] data:datas) {
						sb.append(ByteUtil.bytesToString(data)).append("\n");
					}
					try {
						File file = FileUtils.write2SDFromInput("Zeroner/", "iwownlib.txt", FileUtils.StringTOInputStream(sb.toString()));
						// When no file could be written the handler returns, and the collected
						// packets are kept.
						if (file==null) {
							return;
						}
						datas.clear();
						sb.setLength(0);
						RequestParams params = new RequestParams();
						params.addBodyParameter("uid", UserConfig.getInstance(mContext).getNewUID()+"");
						params.addBodyParameter("password", UserConfig.getInstance(mContext).getPassword());
						// The file goes as a multipart part whose field name is its own path, next
						// to the uid and password fields.
						params.addBodyParameter(file.getPath(), file);
						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST,mContext.getString(R.string.server_url) + "/iwown/iwown.iwown",
								params,
							    new RequestCallBack<String>(){

							        // The callbacks only log progress and outcome; nothing about
							        // the upload is shown on screen.
							        @Override
							        public void onStart() {
							        }

							        @Override
							        public void onLoading(long total, long current, boolean isUploading) {
							            LogUtil.i(""+current);
							        }

							        @Override
							        public void onSuccess(ResponseInfo<String> responseInfo) {
							        	LogUtil.i("response success"+responseInfo.result);
							            
							        }

							        @Override
							        public void onFailure(HttpException error, String msg) {
							        	LogUtil.i("response"+error.getMessage()+msg);
							        }
							});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

	}

	private void initView(){
		layout = (RelativeLayout)findViewById(R.id.iwown_lib_bg);
		layout.setBackground(ImageUtils.ControlBitMap(mContext, R.drawable.iwown_lib_bg));
		iwownlib_start.setOnClickListener(this);
		iwownAgain.setOnClickListener(this);
		iwownExit.setOnClickListener(this);
		// Again stays hidden until a session has ended.
		iwownAgain.setVisibility(View.GONE);
		iwownlib_start.setText(R.string.sleep_start);
		iwownAgain.setText(R.string.activity_iwown_again);
		iwownExit.setText(R.string.exit_group);
		sport_type_iwown = (TextView)findViewById(R.id.sport_type);
		sport_type_iwown.setTextColor(Color.WHITE);
		LogUtil.i("type"+ type);
		sport_type_iwown.setText(this.type);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iwown_lib_start:
			// Start path: the start command goes to the band queue before the first tick is
			// scheduled, and the shared ZeronerApplication.iwownLib flag is set to true.
			if (flag) {
				byte[] data = WristBandDevice.getInstance(mContext).setiwownlib((byte)0x03);
				WriteOneDataTask task = new WriteOneDataTask(mContext, data);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
				
				handler.sendEmptyMessageDelayed(0, 1000);
				iwownlib_start.setText(R.string.sleep_end);
				flag = false;
				startTime = System.currentTimeMillis()/1000;
				ZeronerApplication.iwownLib = true;
			}else {
				// Manual stop follows the countdown-end path: stop byte to the band, end time,
				// buttons swapped, pending ticks removed, then the naming dialog.
				endTime = System.currentTimeMillis()/1000;

				ZeronerApplication.iwownLib = false;
				byte[] data = WristBandDevice.getInstance(mContext).setiwownlib((byte)0x00);
				WriteOneDataTask task = new WriteOneDataTask(mContext, data);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
				iwownlib_start.setText(R.string.sleep_start);
				flag = true;
				iwownlib_start.setVisibility(View.GONE);
				iwownExit.setVisibility(View.VISIBLE);
				iwownAgain.setVisibility(View.VISIBLE);
				handler.removeMessages(0);

				inputTitleDialog();
			}
			break;

		case R.id.iwown_lib_exit:
			this.finish();
			break;
			
		case R.id.iwown_lib_again:
			// Resetting count restores the full 120 seconds. flag is already true after a stop, so
			// performClick on start begins a new session at once.
			startTime = 0;
			endTime = 0;
			count = 2 * 60;
			iwownAgain.setVisibility(View.GONE);
			iwownlib_start.setVisibility(View.VISIBLE);
			iwownExit.setVisibility(View.GONE);
			iwownlib_start.setClickable(true);
			iwownlib_start.performClick();
			break;
		default:
			break;
		}
	}
	          
	/**
	 * Builds a dialog holding one text field. Confirming stores the text in index and posts
	 * message 1, and an empty name is accepted too.
	 */
	private void inputTitleDialog() {
		
		final EditText nameInput = new EditText(this);
		nameInput.setFocusable(true);
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setTitle(getString(R.string.record_save_dialog_title)).setView(
				nameInput);
		builder.setPositiveButton(getString(R.string.common_cormfir),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						String inputName = nameInput.getText().toString();
						if (inputName != null) {
							index = inputName;
							handler.sendEmptyMessage(1);
						}
					}

				});
		builder.show();
	}

	@Override
	public void onIwownlib(byte[] data) {
		datas.add(data);
	}

	@Override
	protected void onDestroy() {
		// Leaving while recording ends the countdown, and with it the band's recording.
		handler.removeMessages(0);
		// flag is false only while a session runs, so only then is the stop byte queued.
		if (!flag) {
			byte[] data = WristBandDevice.getInstance(mContext).setiwownlib((byte)0);
			WriteOneDataTask task = new WriteOneDataTask(mContext, data);
			NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		}
		super.onDestroy();
	}

}
