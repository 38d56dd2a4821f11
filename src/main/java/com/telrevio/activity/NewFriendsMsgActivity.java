/*
 * Shows the stored invite messages from InviteMessgeDao in a list, and resets the unread count of
 * the "item_new_friends" contact entry to zero on each open. The back button and back(View) both
 * just finish the screen.
 */
package com.telrevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.easemob.chatuidemo.adapter.NewFriendsMsgAdapter;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;

import java.util.List;

public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;
	private Button backBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		setTitleText(R.string.apply_notify);
		listView = (ListView) findViewById(R.id.list);
		backBtn=(Button) findViewById(R.id.button_back_menu);

		InviteMessgeDao dao = new InviteMessgeDao(this);
		List<InviteMessage> msgs = dao.getMessagesList();
		
		backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		NewFriendsMsgAdapter adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);


		// The count is cleared when the list is opened, not when any message is handled.
		ZeronerApplication.getInstance().getContactList()
				.get("item_new_friends").setUnreadMsgCount(0);
	}
	
	public void back(View view) {
		finish();
	}
}
