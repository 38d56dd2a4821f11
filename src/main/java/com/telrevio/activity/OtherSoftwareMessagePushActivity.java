/*
 * Shows every launchable app except this one as a multiple-choice list and mirrors each tick into
 * the soft-push table through SoftPushDAO. The rows and the two parallel lists come from
 * PackageNameActivity.loadApps, so row i, names[i] and packages[i] always describe the same app.
 * The first ticks are read back from the table with query. Each later tap inserts or deletes one
 * row at once, with no separate save step.
 */
package com.telrevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrevio.R;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.SoftPushDAO;
import com.telrevio.moldel.PushSoft;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the other apps whose notifications reach the band: each ticked app is kept in the
 * push table, which the notification listener reads.
 */
public class OtherSoftwareMessagePushActivity extends BaseActivity {
	@ViewInject(R.id.package_list)
	private ListView listView;
	private List<String> names = new ArrayList<String>();
	private List<String> packages = new ArrayList<String>();
	private SoftPushDAO softDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_name);
		ViewUtils.inject(this);
		setTitleText(R.string.screens_push_apps);
		softDao = (SoftPushDAO) DaoFactory.getInstance(this).getDAO(DaoFactory.SOFT_PUSH);
		PackageNameActivity.loadApps(this, names, packages);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		// A package counts as chosen when query returns a row for it; the loop runs after
		// setAdapter so each position already exists.
		for (int i = 0; i < packages.size(); i++) {
			listView.setItemChecked(i, softDao.query(packages.get(i)) != null);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String pkg = packages.get(position);
				// In multiple-choice mode the list flips the tick before it calls this listener,
				// so isItemChecked already gives the new state: checked inserts and unchecked
				// deletes.
				if (listView.isItemChecked(position)) {
					PushSoft soft = new PushSoft();
					soft.setPackageName(pkg);
					soft.setAppName(names.get(position));
					softDao.insert(soft);
				} else {
					softDao.delete(pkg);
				}
			}
		});
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
