/*
 * Shows the contacts that the application holds in memory and reloads them on resume and whenever
 * a contact broadcast arrives. A contact-agreed broadcast first refetches the friend list from the
 * server through syncFriends, which stores each friend's profile in the local friends table and
 * then broadcasts contact-changed, and that broadcast triggers refresh. A confirmed long press
 * removes the friend from the chat service on a worker thread, then from the server, the local
 * friends table, the chat user table and the in-memory contact list.
 */
package com.telrevio.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.telrevio.R;
import com.telrevio.activity.NewFriendsMsgActivity;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.HxFriendsDAO;
import com.telrevio.moldel.HXFriendsEntity;
import com.telrevio.moldel.HxFriendApply;
import com.telrevio.moldel.HxFriendApplyEntity;
import com.telrevio.moldel.HxFriendList;
import com.telrevio.moldel.HxFriendListEntity;
import com.telrevio.moldel.HxFriendListResponse;
import com.telrevio.moldel.HxFriendListResponseEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends tab of the chat page: the requests entry first, then every friend; a long press
 * deletes a friend from the chat service, the server and this phone.
 */
public class ContactlistFragment extends BaseFragment {
	private ListView listView;
	private ContactAdapter adapter;
	private HxFriendsDAO friendsDAO;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so it lives as long as the
	 * view; a contact-agreed action resyncs from the server, while any other registered action
	 * only redraws.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DemoHXSDKHelper.ACTION_CONTACT_AGREED.equals(intent.getAction())) {
				syncFriends(context);
			} else {
				refresh();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_contactlist, null);
		listView = (ListView) v.findViewById(R.id.contact_list);
		friendsDAO = (HxFriendsDAO) DaoFactory.getInstance(getActivity()).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);
		adapter = new ContactAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the requests entry opens anything on a tap; friend rows do nothing here.
				if ("item_new_friends".equals(adapter.getItem(position).getUsername())) {
					startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final User user = adapter.getItem(position);
				// Usernames starting with item_ are built-in rows, not friends; returning false
				// ends the press without a dialog.
				if (user.getUsername().startsWith("item_")) {
					return false;
				}
				new AlertDialog.Builder(getActivity())
						.setMessage(getString(R.string.screens_delete_friend, adapter.nameOf(user)))
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteContact(user);
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				return true;
			}
		});
		IntentFilter filter = new IntentFilter(DemoHXSDKHelper.ACTION_CONTACT_CHANGED);
		filter.addAction(DemoHXSDKHelper.ACTION_CONTACT_AGREED);
		getActivity().registerReceiver(receiver, filter);
		// This runs on every view creation, so each time the view is built the friend list is
		// fetched again.
		syncFriends(getActivity());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	private void refresh() {
		// Broadcasts and the delete thread can reach this after the fragment is detached; with no
		// activity there is nothing to draw into.
		if (getActivity() == null) {
			return;
		}
		// runOnUiThread runs the body at once when already on the UI thread and queues it
		// otherwise; the adapter is only changed there.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				List<User> users = new ArrayList<User>();
				User newFriends = null;
				// Example: contacts item_new_friends, item_x, alice and bob give the rows requests
				// entry, alice, bob, the last two in the map's iteration order; item_x is dropped.
				for (User user : ZeronerApplication.getInstance().getContactList().values()) {
					if ("item_new_friends".equals(user.getUsername())) {
						newFriends = user;
					} else if (!user.getUsername().startsWith("item_")) {
						users.add(user);
					}
				}
				if (newFriends != null) {
					// The requests entry goes to position 0 wherever the map yielded it.
					users.add(0, newFriends);
				}
				adapter.clear();
				for (User user : users) {
					adapter.add(user);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void deleteContact(final User user) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Removal from the chat service runs on this worker thread; if it throws, its
					// message is toasted and the server, local tables and contact list are left as
					// they were.
					EMContactManager.getInstance().deleteContact(user.getUsername());
				} catch (final Exception e) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// The remaining steps run on the UI thread only after the chat service accepted
				// the delete; the server request is sent with no result listener.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						delFriend(user.getUid());
						friendsDAO.deleteDataby(user.getUid());
						new UserDao(getActivity()).deleteContact(user.getUsername());
						ZeronerApplication.getInstance().getContactList().remove(user.getUsername());
						refresh();
					}
				});
			}
		}).start();
	}

	/**
	 * Fetches the friend list from the server and keeps each friend's profile, so the lists can
	 * show a new friend's nickname; then the open lists reload.
	 */
	public static void syncFriends(final Context context) {
		QueryNetworkDataAsyncTaskObject task = new QueryNetworkDataAsyncTaskObject(context,
				R.string.message_login_loading, R.string.message_login_success, false,
				new QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener() {
					@Override
					public void onTaskEnded(Object result) {
						// Any other result leaves the stored friends as they were and sends no
						// broadcast.
						if (!(result instanceof HxFriendListResponseEntity)) {
							return;
						}
						HxFriendsDAO dao = (HxFriendsDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);
						// Friends absent from the response are not touched by this loop.
						for (HxFriendListResponse friend : ((HxFriendListResponseEntity) result).getList()) {
							HXFriendsEntity entity = new HXFriendsEntity();
							entity.setUid(UserConfig.getInstance(context).getNewUID());
							entity.setFuid(friend.getUid());
							entity.setFnick(friend.getNickname());
							entity.setFimage(friend.getIcon());
							entity.setFbirthday(friend.getBirthday());
							entity.setFgender(friend.getGender());
							entity.setFcity(friend.getCity());
							entity.setFheight(friend.getHeight());
							entity.setFweight(friend.getWeight());
							entity.setFsignature(friend.getSignature());
							dao.deleteDataby(friend.getUid());
							dao.insert(entity);
						}
						// Any registered receiver gets this, including this fragment's, which
						// calls refresh so the lists show the new nicknames.
						context.sendBroadcast(new Intent(DemoHXSDKHelper.ACTION_CONTACT_CHANGED));
					}
				});
		HxFriendListEntity apply = new HxFriendListEntity();
		HxFriendList obj = apply.getContent();
		obj.setUid(UserConfig.getInstance(context).getNewUID());
		obj.setGetFriendTime(0L);
		apply.setUid(UserConfig.getInstance(context).getNewUID());
		apply.setPassword(UserConfig.getInstance(context).getPassword());
		apply.setContent(obj);
		// The request body is the envelope's JSON, Base64-encoded, sent under the
		// userFriend#friendList action name.
		String content = Base64.encode(apply.toJson().getBytes());
		task.execute(new QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject(
				"userFriend#friendList", Utils.getRequestMap("userFriend#friendList", content)));
	}

	/**
	 * Builds the same kind of envelope as syncFriends, with the friend's uid as fid, and sends it
	 * under userFriend#delFriend.
	 */
	private void delFriend(long fid) {
		QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(getActivity(),
				R.string.message_login_loading, R.string.message_login_success, false, null);
		HxFriendApplyEntity entity = new HxFriendApplyEntity();
		HxFriendApply apply = entity.getContent();
		apply.setUid(UserConfig.getInstance(getActivity()).getNewUID());
		apply.setFid(fid);
		entity.setUid(UserConfig.getInstance(getActivity()).getNewUID());
		entity.setPassword(UserConfig.getInstance(getActivity()).getPassword());
		entity.setContent(apply);
		String content = Base64.encode(entity.toJson().getBytes());
		task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam("userFriend#delFriend",
				Utils.getRequestMap("userFriend#delFriend", content)));
	}

	private class ContactAdapter extends ArrayAdapter<User> {
		ContactAdapter(Context context) {
			super(context, 0, new ArrayList<User>());
		}

		/**
		 * Name order: the nickname in the local friends table, then the chat user's nick, then the
		 * username.
		 */
		String nameOf(User user) {
			String nick = friendsDAO.queryNickname(user.getUid());
			if (nick == null) {
				nick = user.getNick() != null ? user.getNick() : user.getUsername();
			}
			return nick;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_contact, null);
			}
			User user = getItem(position);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			if ("item_new_friends".equals(user.getUsername())) {
				name.setText(R.string.apply_notify);
			} else {
				name.setText(nameOf(user));
			}
			// Hidden at zero so an empty badge does not show; the text is set either way.
			unread.setVisibility(user.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
			unread.setText(String.valueOf(user.getUnreadMsgCount()));
			return convertView;
		}
	}
}
