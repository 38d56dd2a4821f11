/*
 * Builds a list of chat contacts from the application's contact list, showing each one's stored
 * nickname where HxFriendsDAO has one and the chat user name otherwise. ids and names are filled
 * together, so a tapped position picks the matching pair for the result. An empty list shows the
 * zero_friend_empty view instead.
 */
package com.telrevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chatuidemo.domain.User;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.HxFriendsDAO;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the friend who gets the zero-point greeting: the friend's name and chat id go back
 * with result code 120.
 */
public class ZeroFriendActivity extends BaseActivity {
	@ViewInject(R.id.zero_friend_list)
	private ListView listView;
	private List<String> ids = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zero_friend);
		ViewUtils.inject(this);
		setTitleText(R.string.screens_zero_friend);
		HxFriendsDAO dao = (HxFriendsDAO) DaoFactory.getInstance(this).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);
		for (User user : ZeronerApplication.getInstance().getContactList().values()) {
			// Contacts whose user name starts with item_ are left out of the list.
			if (user.getUsername().startsWith("item_")) {
				continue;
			}
			// The nickname is looked up by uid, while the id returned is the user name.
			String nick = dao.queryNickname(user.getUid());
			ids.add(user.getUsername());
			names.add(nick != null ? nick : user.getUsername());
		}
		listView.setEmptyView(findViewById(R.id.zero_friend_empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("friendname", names.get(position));
				data.putExtra("friendnameId", ids.get(position));
				// The result is set before finish so the caller receives the choice.
				setResult(120, data);
				finish();
			}
		});
	}

	@OnClick(R.id.button_back_menu)
	public void backTomenu(View v) {
		finish();
	}
}
