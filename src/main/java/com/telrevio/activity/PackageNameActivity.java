/*
 * Lists the installed launcher apps by label in a simple list and returns the tapped one to the
 * caller. loadApps fills two parallel lists that the adapter and the click handler index by the
 * same position. It is also shared with OtherSoftwareMessagePushActivity, which passes its own
 * lists. Tapping a row sets the result and closes the screen; the back button closes without a
 * result.
 */
package com.telrevio.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telrevio.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the app whose messages count as SMS: its name and package go back with result code 60.
 */
public class PackageNameActivity extends BaseActivity {
	@ViewInject(R.id.package_list)
	private ListView listView;
	private List<String> names = new ArrayList<String>();
	private List<String> packages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_name);
		ViewUtils.inject(this);
		setTitleText(R.string.screens_choose_app);
		loadApps(this, names, packages);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("apkName", names.get(position));
				data.putExtra("apkPackage", packages.get(position));
				// The result code is 60, not RESULT_OK, so a caller testing for RESULT_OK will not
				// see this choice; the label goes as apkName and the package as apkPackage.
				setResult(60, data);
				finish();
			}
		});
	}

	/**
	 * Fills names and packages with the installed apps that have a launcher entry, one row per
	 * package.
	 */
	static void loadApps(BaseActivity activity, List<String> names, List<String> packages) {
		PackageManager pm = activity.getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			String pkg = info.activityInfo.packageName;
			// An app with several launcher activities comes back several times from the query; the
			// contains check keeps only its first entry, and this app itself is left out. Rows
			// keep the query's order, and a name is appended only next to its package, so the
			// lists stay parallel if they start empty.
			if (!packages.contains(pkg) && !pkg.equals(activity.getPackageName())) {
				packages.add(pkg);
				names.add(info.loadLabel(pm).toString());
			}
		}
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
