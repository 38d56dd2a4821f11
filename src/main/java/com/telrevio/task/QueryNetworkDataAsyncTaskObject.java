/*
 * Posts a parameter map to the same service endpoint as QueryNetworkDataAsyncTask, picks one of
 * six IJsonParseObject parsers by action key, and returns whatever object JsonParseProxyObject
 * produces. Failures come back in the same Object slot as boxed Integer codes, -3 for protocol or
 * I/O errors and -4 for JSON errors, so listeners must tell these apart from parsed results. The
 * result reaches the optional listener only when it is non-null.
 */
package com.telrevio.task;

import android.content.Context;

import com.telrevio.R;
import com.telrevio.json.HxAddFriendsSuccessParse;
import com.telrevio.json.HxFriendAdded;
import com.telrevio.json.HxFriendListParse;
import com.telrevio.json.HxFriendSearchParse;
import com.telrevio.json.IJsonParseObject;
import com.telrevio.json.JsonParseProxyObject;
import com.telrevio.json.OtherLoginJsonParse;
import com.telrevio.json.PhoneModelJsonParse;
import com.telrevio.network.Caller;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class QueryNetworkDataAsyncTaskObject
		extends
		LoadingAsyncTask<QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject, Object> {

	public static class QueryNetworkDataParamObject {
		public String url;
		public HashMap<String, Object> params;

		public QueryNetworkDataParamObject(String url,
				HashMap<String, Object> params) {
			this.url = url;
			this.params = params;
		}
	}

	private OnTaskEndedObjectListener listener;
	private int successMsg;

	public QueryNetworkDataAsyncTaskObject(Context context, int loadingMsg,
			int successMsg, boolean isProgressShow,
			OnTaskEndedObjectListener listener) {
		this(context, loadingMsg, R.string.message_task_cancel, successMsg,
				isProgressShow, listener);
	}

	/**
	 * Leaves listener null, so a task built this way runs the request but reports nothing.
	 */
	public QueryNetworkDataAsyncTaskObject(Context context, int loadingMsg,
			int cancelMsg, boolean isPorgressDialogShow) {
		super(context, loadingMsg, cancelMsg, isPorgressDialogShow);
	}

	public QueryNetworkDataAsyncTaskObject(Context context, int loadingMsg,
			int cancelMsg, int successMsg, boolean isProgressShow,
			OnTaskEndedObjectListener listener) {
		super(context, loadingMsg, cancelMsg, isProgressShow);
		this.successMsg = successMsg;
		this.listener = listener;
	}

	@Override
	public Object doInBackground(QueryNetworkDataParamObject... params) {
		Object result;

		
		// Unlike the Integer variant, there is no count check here, so at least one parameter
		// object must be passed.
		QueryNetworkDataParamObject param = params[0];

		try {
			String url = context.getString(R.string.server_url) + "/service/service.do";
			String response = Caller.doPost(url, param.params);
			LogUtils.i(param.url+":"+response);
			IJsonParseObject parse = null;
			if (param.url.equals("getProfile#profileList")) {
				parse = new HxFriendSearchParse();
			} else if (param.url.equals("userFriend#friendList")) {
				parse = new HxFriendListParse();
			} else if (param.url.equals("userFriend#addFriendSuccess")) {
				parse = new HxAddFriendsSuccessParse();
			}  else if (param.url.equals("getProfile")) {
				// Here the "getProfile" key selects HxFriendAdded, while the Integer variant
				// parses the same key with UserInfoParse.
				parse = new HxFriendAdded();
			}else if (param.url.equals("user_login_other_action")) {
				parse = new OtherLoginJsonParse();
			}else if (param.url.equals("PHONE_MODEL_LOGO")) {
				parse = new PhoneModelJsonParse();
			}

			result = new JsonParseProxyObject(parse).parse(context,response);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			// For example, a failed connection yields Integer -3 as the Object result.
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

	/**
	 * There is no onCancelled override, so a cancelled task never reaches the listener.
	 */
	@Override
	public void doStuffWithResult(Object result) {
		if (result != null) {
			if (listener != null) {
				listener.onTaskEnded(result);
			}
		}
	}

	public interface OnTaskEndedObjectListener {
		void onTaskEnded(Object result);
	}

}
