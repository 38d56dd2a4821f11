/*
 * Posts a parameter map to the server's single service endpoint in the background and turns the
 * response into an integer status code. The url field of QueryNetworkDataParam is not an address
 * but an action key, and it selects the JSON parser handed to JsonParseProxy. doStuffWithResult
 * shows a toast for some error codes and then passes the code to the optional OnTaskEndedListener.
 * A cancelled task reports -999 to the listener instead.
 */
package com.telrevio.task;

import android.content.Context;
import android.widget.Toast;

import com.telrevio.R;
import com.telrevio.json.DownloadJsonParse;
import com.telrevio.json.DownloadSleepDataJsonParse;
import com.telrevio.json.FMVersionJsonParse;
import com.telrevio.json.HxDelFriendParse;
import com.telrevio.json.HxFriendApplyParse;
import com.telrevio.json.IJsonParse;
import com.telrevio.json.JsonParseProxy;
import com.telrevio.json.LoginJsonParse;
import com.telrevio.json.MenberPhotoParse;
import com.telrevio.json.UserInfoParse;
import com.telrevio.json.VersionJsonParse;
import com.telrevio.json.gradeJsonParse;
import com.telrevio.network.Caller;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class QueryNetworkDataAsyncTask
		extends
		LoadingAsyncTask<QueryNetworkDataAsyncTask.QueryNetworkDataParam, Integer> {

	public static class QueryNetworkDataParam {
		/**
		 * Action key such as "login" or "getgrade", matched exactly against the keys listed in
		 * doInBackground.
		 */
		public String url;
		/**
		 * Passed to Caller.doPost with each request.
		 */
		public HashMap<String, Object> params;

		public QueryNetworkDataParam(String url, HashMap<String, Object> params) {
			this.url = url;
			this.params = params;
		}
	}

	private OnTaskEndedListener listener;
	private int successMsg;

	public QueryNetworkDataAsyncTask(Context context, int loadingMsg,
			int successMsg, boolean isProgressShow) {
		this(context, loadingMsg, successMsg, isProgressShow, null);
	}

	public QueryNetworkDataAsyncTask(Context context, int loadingMsg,
			int successMsg, boolean isProgressShow,
			OnTaskEndedListener listener) {
		this(context, loadingMsg, R.string.message_task_cancel, successMsg, isProgressShow,
				listener);
	}
 
	public QueryNetworkDataAsyncTask(Context context, int loadingMsg,
			int cancelMsg, int successMsg, boolean isProgressShow,
			OnTaskEndedListener listener) {
		super(context, loadingMsg, cancelMsg, isProgressShow);
		this.successMsg = successMsg;
		this.listener = listener;
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		if(listener!=null){
			// -999 marks cancellation, because doStuffWithResult is not reached for a cancelled
			// task.
			listener.onTaskEnded(-999);
		}
	}

	@Override
	public Integer doInBackground(QueryNetworkDataParam... params) {
		Integer result;

		// Exactly one parameter object is accepted; zero or several yield -3, the same code as a
		// network failure.
		if (params == null || params.length != 1) {
			return -3;
		}

		QueryNetworkDataParam param = params[0];
		 
		try {
			// Every key goes to the same endpoint under server_url, and only the parser differs.
			String url = context.getString(R.string.server_url) + "/service/service.do";
			String response = Caller.doPost(url, param.params);
			LogUtils.i(response);
			IJsonParse parse = null;
			// For example, the key "getgrade" selects gradeJsonParse, while a key matching none of
			// these leaves parse null for the proxy.
			if (param.url.equals("login")) {
				parse = new LoginJsonParse();
			} else if (param.url.equals("dlPedoData")) {
				parse = new DownloadJsonParse();
			} else if (param.url.equals("getProfile")) {
				parse = new UserInfoParse();
			}else if (param.url.equals("edtProfileUserphoto")) {
				parse = new MenberPhotoParse();
			}else if (param.url.equals("appUpdate")) {
				parse = new VersionJsonParse();
			}else if (param.url.equals("user_download_sleep_data")) {
				parse = new DownloadSleepDataJsonParse();
			}else if (param.url.equals("getgrade")) {
				parse = new gradeJsonParse();
			}else if (param.url.equals("fwupdaterequest")) {
				parse = new FMVersionJsonParse();
			}else if (param.url.equals("userFriend#addFriend")) {
				parse = new HxFriendApplyParse();
			}else if (param.url.equals("userFriend#delFriend")) {
				parse = new HxDelFriendParse();
			}
			
			// The proxy's integer becomes the task result unchanged.
			result = new JsonParseProxy(parse).parse(context,response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return -3;
		} catch (IOException e) {
			e.printStackTrace();
			return -3;
		} catch (JSONException e) {
			e.printStackTrace();
			return -4;
		}

		return result;
	}

	@Override
	public void doStuffWithResult(Integer result) {
		// A null result skips both the toasts and the listener.
		if (result != null) {
			// Success (0) and network errors (-3) show no message
			if (result == 0) {
			}  else if (result == -1) {
				Toast.makeText(context, R.string.message_db_error, Toast.LENGTH_SHORT)
						.show();
			} else if (result == -2) {
				Toast.makeText(context, R.string.message_file_error, Toast.LENGTH_SHORT)
						.show();
			} else if (result == -3) {
			} else if (result == -4) {
				Toast.makeText(context, R.string.message_parse_error, Toast.LENGTH_SHORT)
						.show();
			} else if (result == -5) {
				Toast.makeText(context, R.string.message_unkown_error, Toast.LENGTH_SHORT)
						.show();
			}

			// The listener is called for every non-null code, including 0 and -3, after any toast.
			if (listener != null) {
				listener.onTaskEnded(result);
			}
		}
	}

	public interface OnTaskEndedListener {
		void onTaskEnded(int result);
	}

}
