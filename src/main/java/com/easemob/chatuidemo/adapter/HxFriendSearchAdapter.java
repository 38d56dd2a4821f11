/*
 * Shows friend-search results as rows of avatar, nickname and an add button, and turns a button
 * tap into a friend application. getView fills each recycled row through a ViewHolder and binds a
 * click handler. That handler first rejects the user's own uid and existing contacts, then calls
 * FriendApply. FriendApply posts the request through QueryNetworkDataAsyncTask, whose result
 * reaches friendApplyListener. On success that listener also sends a chat contact request to the
 * uid stored in fid by the latest tap.
 */
package com.easemob.chatuidemo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.HxFriendApply;
import com.telrevio.moldel.HxFriendApplyEntity;
import com.telrevio.moldel.HxFriendSearchListResponse;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTask.OnTaskEndedListener;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.util.Base64;
import com.telrevio.util.LogUtil;
import com.telrevio.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class HxFriendSearchAdapter extends BaseAdapter {

	private Context context;
	private List<HxFriendSearchListResponse> list;
	/**
	 * Uid of the row whose add button was tapped last. It is set in the click handler before
	 * FriendApply so the listener can address the chat request once the server replies. One field
	 * serves all rows, so each new tap replaces it.
	 */
	private long fid;
	private OnTaskEndedListener friendApplyListener = new OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int resultCode) {
			// Result code 0 means the server accepted the application, and only then is the
			// chat-side contact request sent. -3 is reported as a network error, and any other
			// code shows nothing.
			if(resultCode==0){
				Toast.makeText(context,
						R.string.apply_friend_message,
						Toast.LENGTH_SHORT).show();
				try {
					LogUtil.i("APP", "好友的uid"+fid);
					EMContactManager.getInstance().addContact(fid+"", "加个好友呗");
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
			if (resultCode == -3) {
				Toast.makeText(context,
						R.string.message_network_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	public HxFriendSearchAdapter(Context context,List<HxFriendSearchListResponse> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the ListView shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String image=list.get(position).getIcon();
		String url = context.getString(R.string.server_url) + "/iwown/";
		// For an icon value "a.png" the avatar URL is the server_url string followed by
		// "/iwown/a.png".
		final String TotalUrl = url + image;
		ViewHolder vh ;
		// The child views are inflated and cached only for a new row; a recycled row reuses the
		// holder stored in its tag.
		if(convertView==null){
			convertView =LayoutInflater.from(context).inflate(R.layout.friendsearch_list, null);
			vh = new ViewHolder();
			vh.friendImage =(ImageView)convertView.findViewById(R.id.avatar);
			vh.okBtn=(Button)convertView.findViewById(R.id.indicator);
			vh.nameTxt=(TextView)convertView.findViewById(R.id.name);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder)convertView.getTag();
		}
		// equalsIgnoreCase makes "null", "NULL" or any other casing of it count as no icon, the
		// same as null or empty.
		if(image!=null&&!image.equalsIgnoreCase("NUll")&&!"".equalsIgnoreCase(image)){
			DisplayImageOptions options;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(TotalUrl, vh.friendImage, options);
		}else{
			// A recycled row may still have a load pending from its previous item. Cancelling it
			// stops that image from landing on this row after the default avatar is set.
			ImageLoader.getInstance().cancelDisplayTask(vh.friendImage);
			vh.friendImage.setImageResource(R.drawable.default_avatar);
		}
		vh.nameTxt.setText(list.get(position).getNickname());
		vh.okBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fid is set before the checks, so even a rejected tap updates it.
				fid=list.get(position).getUid();
				// Both checks turn the row's uid into a decimal string. One compares it with the
				// logged-in user name, the other with the keys of the contact map.
				if (ZeronerApplication.getInstance().getUserName().equals(String.valueOf(list.get(position).getUid()))){
					Toast.makeText(context,
							R.string.message_addself_no,
							Toast.LENGTH_SHORT).show();
				}else if(ZeronerApplication.getInstance().getContactList().containsKey(String.valueOf(list.get(position).getUid()))){
					Toast.makeText(context,
							R.string.message_friends_hashave,
							Toast.LENGTH_SHORT).show();
				}else{
					FriendApply(UserConfig.getInstance(context).getNewUID(),list.get(position).getUid());
				}
			}
		});
		return convertView;
	}
	/**
	 * The entity carries the caller's uid and password, and its content names applicant and
	 * target. The JSON is Base64-encoded and wrapped by Utils.getRequestMap under the
	 * "userFriend#addFriend" action, and the async task sends it and reports to
	 * friendApplyListener.
	 */
	private void FriendApply(long uid,long fid){
			QueryNetworkDataAsyncTask queryNetworkDataAsyncTask = new QueryNetworkDataAsyncTask(
					context, R.string.message_search_loading,
					R.string.message_login_success, true, friendApplyListener);
			HashMap<String, Object> queuData = new HashMap<String, Object>();
			HxFriendApplyEntity hxFriendApplyEntity = new HxFriendApplyEntity();
			HxFriendApply hxFriendApply =hxFriendApplyEntity.getContent();
			hxFriendApply.setFid(fid);
			hxFriendApply.setUid(uid);
			hxFriendApplyEntity.setUid(UserConfig.getInstance(context)
					.getNewUID());
			hxFriendApplyEntity.setPassword(UserConfig.getInstance(context)
					.getPassword());
			hxFriendApplyEntity.setContent(hxFriendApply);
			String content = hxFriendApplyEntity.toJson();
			String content_result = Base64.encode(content.getBytes());
			queuData = Utils.getRequestMap("userFriend#addFriend",
					content_result);
			QueryNetworkDataParam queryNetworkDataParam = new QueryNetworkDataParam(
					"userFriend#addFriend", queuData);
			queryNetworkDataAsyncTask
					.execute(queryNetworkDataParam);
	}
	/**
	 * Holds the three views of a row so findViewById runs only when a row is inflated.
	 */
	class ViewHolder{
		ImageView friendImage;
		TextView nameTxt;
		Button okBtn;
	}
}
