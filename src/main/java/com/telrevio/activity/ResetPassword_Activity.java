/*
 * Changes the account password. The screen checks the old password against the one stored in
 * UserConfig, then sends the new one as part of a full profile update. The profile is rebuilt from
 * the stored PersonInfo JSON and other UserConfig values, Base64-encoded and run through
 * QueryNetworkDataAsyncTask. The stored password is replaced only after the task reports success.
 */
package com.telrevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrevio.R;
import com.telrevio.moldel.EdtProfile;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class ResetPassword_Activity extends BaseActivity {
	@ViewInject(R.id.button_back_menu)
	private Button backTo;
	@ViewInject(R.id.old_pass)
	private EditText oldPass;
	@ViewInject(R.id.new_password)
	private EditText newPass;
	@ViewInject(R.id.new_password_again)
	private EditText newPassAgain;
	@ViewInject(R.id.to_resetpassword)
	private Button reset;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		ViewUtils.inject(this);
		mContext = this;
		setTitleText(R.string.activity_title_resetpass);
	}

	@OnClick(R.id.title_back)
	public void backTo(View v) {
		finish();
	}

	@OnClick(R.id.to_resetpassword)
	public void toReset(View v) {
		// None of the three inputs is trimmed, so spaces count toward comparison and length.
		String old = oldPass.getText().toString();
		String newpass = newPass.getText().toString();
		String newpassagain = newPassAgain.getText().toString();
		if (TextUtils.isEmpty(old)) {
			//原密码为空
			Toast.makeText(mContext, R.string.person_oldpassword_null, Toast.LENGTH_SHORT).show();
		} else if (!UserConfig.getInstance(mContext).getPassword().equals(old)) {
			// The old password must match the locally saved password exactly; the server is not
			// asked.
			Toast.makeText(mContext, R.string.person_oldpassword_error, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newpass)) {
			Toast.makeText(mContext, R.string.person_newpassword_null, Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(newpassagain)) {
			Toast.makeText(mContext, R.string.person_newpassword_null, Toast.LENGTH_SHORT).show();
		} else if (!newpass.equals(newpassagain)) {
			Toast.makeText(mContext, R.string.person_oldpassword_ng, Toast.LENGTH_SHORT).show();
		}else if(newpass.length()<6){
			Toast.makeText(mContext, R.string.email_password_length, Toast.LENGTH_SHORT).show();
		}else if (!TextUtils.isEmpty(getUserConfig().getUserInfo())) {
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
					mContext, R.string.reset_loading,
					R.string.reset_loading_success, true, sendMessageListener);

			HashMap<String, Object> mHashMap = new HashMap<String, Object>();
			EdtProfile profile = new EdtProfile();
			String strPerson = getUserConfig().getUserInfo();
			Gson json = new Gson();

			// Height and weight are held as strings in PersonInfo and must parse as integers here,
			// or parseInt throws NumberFormatException.
			PersonInfo info = json.fromJson(strPerson, PersonInfo.class);
			profile.setUid(getUserConfig().getNewUID());
			// The current stored password goes in the password field and the new one in pwd below.
			profile.setPassword(getUserConfig().getPassword());
			profile.setNickname(info.getNickName());
			profile.setIcon(getUserConfig().getPhotoURL());
			profile.setHeight(Integer.parseInt(info.getHeight()));
			profile.setWeight(Integer.parseInt(info.getWeight()));
			profile.setBirthday(info.getBirthday());
			profile.setGender(getUserConfig().getGender());
			// Meet, clock and secret settings are always sent with these fixed values, whatever
			// the user had before.
			profile.setMeetset("5");
			profile.setClockset("8:00");
			profile.setSecretset("0");
			profile.setBdaddress(getUserConfig().getDerviceAddress());
			profile.setPwd(newpassagain);

			// Base64 编码
			String edPerson = profile.toJson();
			String edPersonstr = Base64.encode(edPerson.getBytes());
			// The encoded profile is sent under the method name "edtProfile", and the task is run
			// with the tag "newpassword".
			HashMap<String, Object> requestParams = Utils.getRequestMap(
					"edtProfile", edPersonstr);

			QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"newpassword", requestParams);

			task.execute(params);
		}
	}

	private QueryNetworkDataAsyncTask.OnTaskEndedListener sendMessageListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
			// Only result 0 updates the saved password, read again from the confirm field at that
			// moment; any other result leaves the old password stored and the screen open.
			if (result == 0) {
				getUserConfig().setPassword(newPassAgain.getText().toString());
				getUserConfig().save(mContext);
				Toast.makeText(mContext, R.string.reset_loading_success,
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	};
}
