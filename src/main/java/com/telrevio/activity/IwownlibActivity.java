/*
 * Lists three sport types as plain text rows. Tapping one opens Activity_iwownlib with the chosen
 * type's display name as the "sportType" extra.
 */
package com.telrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrevio.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The laboratory's first screen: chooses the sport type; the lab screen gets its name as
 * "sportType".
 */
public class IwownlibActivity extends BaseActivity {
	@ViewInject(R.id.package_list)
	private ListView listView;
	private String[] types;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_name);
		ViewUtils.inject(this);
		setTitleText(R.string.step_model_lab);
		// The order is health walking, running, walking. The extra carries the localized label,
		// not an index, so the next screen receives text in the current language.
		types = new String[] { getString(R.string.gps_healthwalking), getString(R.string.gps_run),
				getString(R.string.gps_walking) };
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				types));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(IwownlibActivity.this, Activity_iwownlib.class);
				// position indexes types directly, because the adapter shows exactly this array.
				intent.putExtra("sportType", types[position]);
				startActivity(intent);
			}
		});
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
