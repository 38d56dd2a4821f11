/*
 * Shows each received friend request as a list row and lets the user answer the open ones. getView
 * fills a recycled row from the request: the sender's nickname from the friends DAO, falling back
 * to the chat id, then either agree and refuse buttons or the final outcome. A click calls answer,
 * which makes the chat service call on a new thread. Back on the UI thread it marks the request,
 * stores the status and, on agreement, adds the sender to the in-memory and stored contacts and
 * reports it to the server through addFriendSuccess. A successful server reply starts a
 * friend-list sync so the new contact gets a profile.
 */
package com.easemob.chatuidemo.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.easemob.chatuidemo.domain.User;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.fragment.ContactlistFragment;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.HxFriendsDAO;
import com.telrevio.moldel.HxAddFriendResponseEntity;
import com.telrevio.moldel.HxFriendApply;
import com.telrevio.moldel.HxFriendApplyEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;

import java.util.List;

/**
 * The friend requests received: who asked, the message, and agree / refuse buttons while the
 * request is still open, or its outcome once answered.
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
	/**
	 * Must be an Activity, because answer casts it to post results back to the UI thread.
	 */
	private Context context;
	private InviteMessgeDao messgeDao;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId,
			List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// Uses the one chat database helper that the contact DAO also uses.
		messgeDao = new InviteMessgeDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then reused, and the holder caches the four views so
		// findViewById runs only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_invite_msg, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.reason = (TextView) convertView.findViewById(R.id.message);
			holder.agree = (Button) convertView.findViewById(R.id.user_state);
			holder.refuse = (Button) convertView.findViewById(R.id.user_refuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final InviteMessage msg = getItem(position);
		// The sender's chat id is parsed as a uid for the nickname lookup, so an id that is not
		// numeric looks up uid 0.
		String nick = ((HxFriendsDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA))
				.queryNickname(parseUid(msg.getFrom()));
		holder.name.setText(nick != null ? nick : msg.getFrom());
		holder.reason.setText(msg.getReason());
		// A recycled row can still carry the buttons of an earlier request, so both branches set
		// the text, enabled state and refuse visibility again.
		if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
			holder.agree.setText(R.string.screens_agree);
			holder.agree.setEnabled(true);
			holder.refuse.setVisibility(View.VISIBLE);
			holder.agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(msg, true);
				}
			});
			holder.refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(msg, false);
				}
			});
		} else {
			// Any status other than BEINVITEED or AGREED shows as refused.
			holder.agree.setText(msg.getStatus() == InviteMesageStatus.AGREED
					? R.string.screens_agreed : R.string.screens_refused);
			holder.agree.setEnabled(false);
			holder.agree.setOnClickListener(null);
			holder.refuse.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Turns a chat id into a uid: "10234" gives 10234, and "abc" gives 0.
	 */
	private static long parseUid(String username) {
		try {
			return Long.parseLong(username);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Answers the request through the chat service; an accepted one also becomes a contact and
	 * is confirmed to the server; then the friend list is fetched again for its profile.
	 */
	private void answer(final InviteMessage msg, final boolean agree) {
		// The accept or refuse call blocks, so it runs off the UI thread. The status change and
		// list refresh are posted back to the UI thread because they touch the adapter and its
		// views.
		new Thread(new Runnable() {
			public void run() {
				try {
					if (agree) {
						EMChatManager.getInstance().acceptInvitation(msg.getFrom());
					} else {
						EMChatManager.getInstance().refuseInvitation(msg.getFrom());
					}
				} catch (final Exception e) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						// The in-memory message is changed first so notifyDataSetChanged redraws
						// the row with its outcome. updateStatus finds the row by the id that
						// saveMessage assigned.
						msg.setStatus(agree ? InviteMesageStatus.AGREED : InviteMesageStatus.REFUSED);
						messgeDao.updateStatus(msg.getId(), msg.getStatus());
						if (agree) {
							User user = new User();
							user.setUsername(msg.getFrom());
							user.setUid(parseUid(msg.getFrom()));
							user.setNick(msg.getFrom());
							user.setHeader("#");
							// The new contact gets its chat id as nickname and "#" as header until
							// the friend-list sync brings its profile.
							ZeronerApplication.getInstance().getContactList().put(msg.getFrom(), user);
							new UserDao(context).saveContact(user);
							addFriendSuccess(parseUid(msg.getFrom()));
						}
						notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Tells the server the friendship with fid is confirmed. The body is the apply entity's JSON
	 * with the account's uid and password, Base64-encoded and sent as the
	 * "userFriend#addFriendSuccess" call.
	 */
	private void addFriendSuccess(long fid) {
		QueryNetworkDataAsyncTaskObject task = new QueryNetworkDataAsyncTaskObject(context,
				R.string.message_login_loading, R.string.message_login_success, false,
				addFriendListener);
		HxFriendApplyEntity entity = new HxFriendApplyEntity();
		HxFriendApply apply = entity.getContent();
		apply.setUid(UserConfig.getInstance(context).getNewUID());
		apply.setFid(fid);
		entity.setUid(UserConfig.getInstance(context).getNewUID());
		entity.setPassword(UserConfig.getInstance(context).getPassword());
		entity.setContent(apply);
		String content = Base64.encode(entity.toJson().getBytes());
		task.execute(new QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject(
				"userFriend#addFriendSuccess", Utils.getRequestMap("userFriend#addFriendSuccess",
						content)));
	}

	private QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener addFriendListener = new QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener() {
		@Override
		public void onTaskEnded(Object result) {
			// Only a parsed HxAddFriendResponseEntity counts as success. Any other result skips
			// the sync.
			if (result instanceof HxAddFriendResponseEntity) {
				// the new friend's profile comes with the server's friend list
				ContactlistFragment.syncFriends(context);
			}
		}
	};

	private static class ViewHolder {
		TextView name;
		TextView reason;
		Button agree;
		Button refuse;
	}
}
