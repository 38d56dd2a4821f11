/*
 * Lets a user ask the server to send their password to an e-mail address. sendPassword reads the
 * e-mail field, Base64-encodes an "email=" query, wraps it with Utils.getRequestMap under
 * "retrievepassword" and runs a QueryNetworkDataAsyncTask. When the task ends,
 * findPasswordEndedListener either returns to sign-in or shows a toast, depending on the result
 * code.
 */
package com.telrevio.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telrevio.R;
import com.telrevio.common.UI;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class Forgetpassword_activity extends BaseActivity {

	@ViewInject(R.id.user_name)
	private EditText userName;

	@ViewInject(R.id.button_back_menu)
	Button backTo;

	@ViewInject(R.id.send_password)
	private Button sendPassword;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		mContext = this;
		ViewUtils.inject(this);
		setTitleText(R.string.activity_forgetpassword_title);
	}

	@OnClick(R.id.button_back_menu)
	public void backTo(View v) {
		finish();
	}

	@OnClick(R.id.send_password)
	public void sendPassword(View v) {

		// An empty field sends nothing and shows no message.
		if (!TextUtils.isEmpty(userName.getText().toString())) {
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext, R.string.send_password_toemail,
					R.string.message_login_success, true, findPasswordEndedListener);
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			String userEmail = userName.getText().toString();

			String queryrequest = "email=" + userEmail;
			String encodedRequest = Base64.encode(queryrequest.getBytes());
			// Replaces the empty map created above with the one built by Utils.getRequestMap.
			requestParams = Utils.getRequestMap("retrievepassword", encodedRequest);
			QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"findpassword", requestParams);
			task.execute(params);
		}

	}

	private QueryNetworkDataAsyncTask.OnTaskEndedListener findPasswordEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
			// Result 0 opens sign-in and closes this screen; codes other than 0, 2002 and -3 show
			// nothing.
			if (result == 0) {
				UI.startSignin(Forgetpassword_activity.this);
				Forgetpassword_activity.this.finish();
			}
			// server reports that no account exists for this e-mail
			if (result == 2002) {
				Toast.makeText(mContext, R.string.activity_user_not_exist, Toast.LENGTH_SHORT).show();
			}
			// -3 is reported to the user as a network error.
			if (result == -3) {
				Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT).show();
			}
		}

	};

}
