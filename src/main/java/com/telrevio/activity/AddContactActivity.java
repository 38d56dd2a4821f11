/*
 * Lets the user search other users by nickname and add them as friends. Tapping the search text
 * calls searchContact, which sends a profile-list query when the label reads the search string and
 * the trimmed input is not empty. friendSearchListener puts the returned list into a new
 * HxFriendSearchAdapter, whose row buttons send friend applications. addContact instead sends a
 * chat contact request for the last searched text on a background thread and reports back on the
 * UI thread.
 */
package com.telrevio.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chatuidemo.adapter.HxFriendSearchAdapter;
import com.telrevio.R;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.HxFriendSearch;
import com.telrevio.moldel.HxFriendSearchEntity;
import com.telrevio.moldel.HxFriendSearchListResponseEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;

import java.util.HashMap;

public class AddContactActivity extends BaseActivity {
	private String TAG = "AddContactActivity";
	private EditText editText;
	private LinearLayout searchedUserLayout;
	private TextView nameText;
	private Button searchBtn;
	private ImageView avatar;
	private InputMethodManager inputMethodManager;
	private ListView listView;
	private Context context;
	private HxFriendSearchAdapter adapter;
	/**
	 * Last search result, replaced whenever a search returns a list.
	 */
	HxFriendSearchListResponseEntity obj;
	private ProgressDialog progressDialog;
	private String toAddUsername;
	private TextView titleText;
	private Button backBtn;
	private TextView searchText;
	/**
	 * The listener runs once per search. Each result gets a fresh adapter, so earlier rows are
	 * dropped rather than merged.
	 */
	private OnTaskEndedObjectListener friendSearchListener = new OnTaskEndedObjectListener() {
        @Override
        public void onTaskEnded(Object object) {
        	// A result of an unexpected type makes the cast throw; the catch only prints it and
        	// the list stays as it was.
        	try {
        	 // an Integer result is an error code, not a search result
        	 if(object!=null && !(object instanceof Integer)){
        			   obj =(HxFriendSearchListResponseEntity) object;
        			   adapter=new HxFriendSearchAdapter(context, obj.getFriendList());
        			   listView.setAdapter(adapter);
        			   adapter.notifyDataSetChanged();
        	    }
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		context = this;
		obj = new HxFriendSearchListResponseEntity();
		editText = (EditText) findViewById(R.id.edit_note);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		listView = (ListView) findViewById(R.id.friend_search_list);
		backBtn = (Button) findViewById(R.id.button_back_menu);
		titleText = (TextView) findViewById(R.id.base_titlebar_text);
		searchText=(TextView) findViewById(R.id.search_text);
		searchText.setVisibility(View.VISIBLE);
		avatar=(ImageView)findViewById(R.id.avatar);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		titleText.setText(R.string.add_friends);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		searchText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchContact();
			}
		});
	}

	public void searchContact() {
				final String name = editText.getText().toString().trim();
				String saveText = searchText.getText().toString();
				// The search runs only while the label shows the search string; any other label
				// text makes the tap do nothing.
				if (getString(R.string.button_search).equals(saveText)) {
					// toAddUsername takes the trimmed text even when it is empty, before the empty
					// check returns.
					toAddUsername = name;
					if (TextUtils.isEmpty(name)) {
						return;
					}
					friendSearch(name);
					
				}
	}

	/**
	 * 添加contact
	 * 
	 * @param view
	 */
	public void addContact(View view) {
		// Both checks use toAddUsername, the text from the last search tap, not a row picked in
		// the list.
		if (ZeronerApplication.getInstance().getUserName().equals(toAddUsername)){
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "不能添加自己"));
			return;
		}
		
		if(ZeronerApplication.getInstance().getContactList().containsKey(toAddUsername)){
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "此用户已是你的好友"));
			return;
		}
		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在发送请求...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The chat SDK call runs off the main thread. Dismissing the dialog and showing toasts are
		// posted back with runOnUiThread because views may only be touched there.
		new Thread(new Runnable() {
			public void run() {

				try {
					String s = "加个好友呗";
					EMContactManager.getInstance().addContact(toAddUsername, s);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证", Toast.LENGTH_LONG).show();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(), "请求添加好友失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	public void back(View v) {
		finish();
	}
	@SuppressWarnings("static-access")
	private void friendSearch(String mNickName) {
		try {
			QueryNetworkDataAsyncTaskObject queryNetworkDataAsyncTask = new QueryNetworkDataAsyncTaskObject(
					context, R.string.frends_find_loading, R.string.frends_find_loading, true, friendSearchListener);
			HashMap<String, Object> queuData = new HashMap<String, Object>();
			HxFriendSearchEntity search = new HxFriendSearchEntity();
			HxFriendSearch content = new HxFriendSearch();
			content.setNickname(mNickName);
			// Only page 0 is requested, so one search shows at most one page of users.
			content.setPage(0);
			search.setUid(UserConfig.getInstance(context)
					.getNewUID());
			search.setPassword(UserConfig.getInstance(context)
					.getPassword());
			search.setContent(content);
			// The JSON body is Base64-encoded and wrapped by Utils.getRequestMap under the
			// "getProfile#profileList" action, and the same action name labels the task parameter.
			String content_end = search.toJson();
			String content_result = Base64.encode(content_end.getBytes());
			queuData = Utils.getRequestMap("getProfile#profileList",
					content_result);
			QueryNetworkDataParamObject queryNetworkDataParam = new QueryNetworkDataParamObject(
					"getProfile#profileList", queuData);
			queryNetworkDataAsyncTask
					.execute(queryNetworkDataParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
