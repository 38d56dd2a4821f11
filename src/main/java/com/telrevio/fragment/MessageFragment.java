/*
 * Lists the contacts whose chat conversation holds at least one message, skipping built-in item_
 * entries, and rebuilds that list on resume and each time the fragment is shown again. Each row
 * looks up its conversation at draw time for the last text and the unread count. The name comes
 * from the local friends table, falling back to the username.
 */
package com.telrevio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.domain.User;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.HxFriendsDAO;

import java.util.ArrayList;

/**
 * The messages tab of the chat page: for each friend with a conversation, the last message and
 * the count of unread ones.
 */
public class MessageFragment extends BaseFragment {
	private ListView listView;
	private TextView emptyView;
	private ArrayAdapter<User> adapter;
	private HxFriendsDAO friendsDAO;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_message, null);
		listView = (ListView) v.findViewById(R.id.message_list);
		emptyView = (TextView) v.findViewById(R.id.message_empty);
		listView.setEmptyView(emptyView);
		friendsDAO = (HxFriendsDAO) DaoFactory.getInstance(getActivity()).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);
		// Layout resource 0 is passed because getView inflates its own row layout and never uses
		// the adapter's default one.
		adapter = new ArrayAdapter<User>(getActivity(), 0, new ArrayList<User>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.row_chat_history, null);
				}
				User user = getItem(position);
				EMConversation conversation = EMChatManager.getInstance().getConversation(
						user.getUsername());
				String nick = friendsDAO.queryNickname(user.getUid());
				((TextView) convertView.findViewById(R.id.name)).setText(nick != null ? nick
						: user.getUsername());
				((TextView) convertView.findViewById(R.id.message)).setText(textOf(conversation
						.getLastMessage()));
				TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
				int count = conversation.getUnreadMsgCount();
				// The badge is hidden at zero, but its text is still updated.
				unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
				unread.setText(String.valueOf(count));
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Hide and show do not call onResume, so a fragment shown again after being hidden refreshes
	 * here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * A null message or any body that is not a TextMessageBody gives an empty string.
	 */
	private static String textOf(EMMessage message) {
		if (message != null && message.getBody() instanceof TextMessageBody) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "";
	}

	private void refresh() {
		adapter.clear();
		for (User user : ZeronerApplication.getInstance().getContactList().values()) {
			if (user.getUsername().startsWith("item_")) {
				continue;
			}
			EMConversation conversation = EMChatManager.getInstance().getConversation(
					user.getUsername());
			// Contacts with no conversation or an empty one are left out, so the empty view shows
			// when none has messages.
			if (conversation != null && conversation.getLastMessage() != null) {
				adapter.add(user);
			}
		}
		adapter.notifyDataSetChanged();
	}
}
