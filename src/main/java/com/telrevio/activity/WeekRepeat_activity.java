/*
 * Lets the user tick the weekdays on which something repeats and returns the choice to the calling
 * screen. Each checkbox toggle sets or clears one bit in `bt`. Pressing OK sends back a
 * space-separated list of day names plus that byte under result code 20.
 */
package com.telrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telrevio.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 *  星期重复选择页面
 *
 */
public class WeekRepeat_activity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	@ViewInject(R.id.repeat_fir)//星期五
	private CheckBox fir;
	@ViewInject(R.id.repeat_mon)//星期一
	private CheckBox mon;
	@ViewInject(R.id.repeat_sat)//星期六
	private CheckBox sat;
	@ViewInject(R.id.repeat_sun)//星期天
	private CheckBox sun;
	@ViewInject(R.id.repeat_thir)//星期四
	private CheckBox thur;
	@ViewInject(R.id.repeat_tue)//星期二
	private CheckBox tue;
	@ViewInject(R.id.repeat_wes)//星期三
	private CheckBox wes;
	@ViewInject(R.id.ok_btn)
	private Button btnok;
	
	
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	// 最高位固定为1，低7位从高到低依次为周一至周日
	private byte bt= (byte) 0x80;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week_repeat);
		ViewUtils.inject(this);
		setTitleText(R.string.activity_weekrepeat_title);
		initView();
		

	}
	/**
	 * All seven boxes share this activity as their listener, so every toggle updates `bt`. `bt`
	 * starts at 0x80 with no day preselected, so it reflects only the toggles made on this screen.
	 */
	private void  initView(){
		mon.setOnCheckedChangeListener(this);
		tue.setOnCheckedChangeListener(this);
		wes.setOnCheckedChangeListener(this);
		thur.setOnCheckedChangeListener(this);
		fir.setOnCheckedChangeListener(this);
		sat.setOnCheckedChangeListener(this);
		sun.setOnCheckedChangeListener(this);	
	}
	
	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		
		finish();
	}
	
	

	@OnClick(R.id.ok_btn)
	public void saveWeekRepeat(View v){
		Intent intent = new Intent();
		// Names are added Sunday first through Saturday, each followed by a space, so the text
		// ends with a space. With nothing ticked the text is empty but weekByte is still 0x80.
		StringBuilder sb = new StringBuilder();
		if(sun.isChecked())
		sb.append(getString(R.string.clock_week_sun)+" ");
		if(mon.isChecked())
		sb.append(getString(R.string.clock_week_mon)+" ");
		if(tue.isChecked())
		sb.append(getString(R.string.clock_week_tue)+" ");
		if(wes.isChecked())
		sb.append(getString(R.string.clock_week_wes)+" ");
		if(thur.isChecked())
		sb.append(getString(R.string.clock_week_thir)+" ");
		if(fir.isChecked())
		sb.append(getString(R.string.clock_week_fir)+" ");
		if(sat.isChecked())
		sb.append(getString(R.string.clock_week_sat)+" ");
		intent.putExtra("week", sb.toString());
		intent.putExtra("weekByte", bt);
		
		// The caller is expected to check for result code 20; going back leaves no result set
		// here.
		setResult(20, intent);
		finish();	
	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Monday is 64 down to Saturday 2, and Sunday is 1. Example: ticking Monday and Sunday
		// gives 0x80|0x40|0x01 = 0xC1, which is -63 as a signed byte.
		if (isChecked) {
			if (buttonView.getId() == R.id.repeat_sun)
				bt = (byte) (bt | 1);
			if (buttonView.getId() == R.id.repeat_mon)
				bt = (byte) (bt | 64);
			if (buttonView.getId() == R.id.repeat_tue)
				bt = (byte) (bt | 32);
			if (buttonView.getId() == R.id.repeat_wes)
				bt = (byte) (bt | 16);
			if (buttonView.getId() == R.id.repeat_thir)
				bt = (byte) (bt | 8);
			if (buttonView.getId() == R.id.repeat_fir)
				bt = (byte) (bt | 4);
			if (buttonView.getId() == R.id.repeat_sat)
				bt = (byte) (bt | 2);

		} else {
			// Each mask is the complement of one day bit within eight bits, for example 191 = 0xFF
			// - 64. Every mask keeps bit 7, so the fixed top bit survives any number of clears.
			if (buttonView.getId() == R.id.repeat_sun)
				bt = (byte) (bt & 254);
			if (buttonView.getId() == R.id.repeat_mon)
				bt = (byte) (bt & 191);
			if (buttonView.getId() == R.id.repeat_tue)
				bt = (byte) (bt & 223);
			if (buttonView.getId() == R.id.repeat_wes)
				bt = (byte) (bt & 239);
			if (buttonView.getId() == R.id.repeat_thir)
				bt = (byte) (bt & 247);
			if (buttonView.getId() == R.id.repeat_fir)
				bt = (byte) (bt & 251);
			if (buttonView.getId() == R.id.repeat_sat)
				bt = (byte) (bt & 253);
		}
	}
	
	

	

		
}
