/*
 * Lets the user pick walk, run or ride for GPS recording, kept in ZeronerApplication.sportType as
 * 1, 2 or 3. Choosing a type stores it, highlights its button and posts an EventSportTypeChanged
 * on the default EventBus. Start opens the recording screen, and the right title button opens the
 * track history.
 */
package com.telrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.gps.events.EventSportTypeChanged;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * GPS sport: choose the sport type (1 walk, 2 run, 3 ride), then start recording a track, or open
 * the history of recorded tracks.
 */
public class MapActivity extends BaseActivity {
	@ViewInject(R.id.map_type_walk)
	private Button typeWalk;
	@ViewInject(R.id.map_type_run)
	private Button typeRun;
	@ViewInject(R.id.map_type_ride)
	private Button typeRide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		ViewUtils.inject(this);
		setTitleText(R.string.activity_step_model_gps);
		setRightText(R.string.screens_map_history);
		setRightVisible(true);
		// Highlights the type already chosen, so the choice still shows when the user comes back
		// to this screen.
		showType(ZeronerApplication.sportType);
	}

	private void showType(int type) {
		// Exactly one button is selected for types 1 to 3, and any other value selects none.
		typeWalk.setSelected(type == 1);
		typeRun.setSelected(type == 2);
		typeRide.setSelected(type == 3);
	}

	private void chooseType(int type) {
		// The static field is set before the event is posted, so subscribers that read it see the
		// new type.
		ZeronerApplication.sportType = type;
		showType(type);
		EventBus.getDefault().post(new EventSportTypeChanged(type));
	}

	@OnClick(R.id.map_type_walk)
	public void toWalk(View v) {
		chooseType(1);
	}

	@OnClick(R.id.map_type_run)
	public void toRun(View v) {
		chooseType(2);
	}

	@OnClick(R.id.map_type_ride)
	public void toRide(View v) {
		chooseType(3);
	}

	@OnClick(R.id.map_start)
	public void toStart(View v) {
		startActivity(new Intent(this, MapFragmentActivity.class));
	}

	@OnClick(R.id.button_right)
	public void toHistory(View v) {
		startActivity(new Intent(this, MapHistoryActivity.class));
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
