/*
 * Copies login results into shared state. uid and password go to UserConfig as the new UID and the
 * Hx password. upload_flag is parsed as an int and stored in the static
 * ZeronerApplication.iwownlibindex.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取登录成功后的uid、环信密码和上传标志
 * */

public class LoginJsonParse implements IJsonParse {

	@Override
	public int parse(Context context, String jsonString) throws JSONException {
		JSONObject dataJson = new JSONObject(jsonString);
        //旧平台登陆返回来的uid应该为新平台的用来登陆环信
      	long newuid = dataJson.getLong("uid");
      	UserConfig.getInstance(context).setNewUID(newuid);
      	//新平台返回密码给环信登录
      	String hxpassword = dataJson.getString("password");
      	UserConfig.getInstance(context).setHxPassword(hxpassword);
      	//登录loginJsonParse中添加判断服务器是否上传数据的标志
      	String iwownindex = dataJson.getString("upload_flag");
      	ZeronerApplication.iwownlibindex = Integer.parseInt(iwownindex);
        // save runs last, so if any key is missing, the exception skips it.
        UserConfig.getInstance(context).save(context);
		return 0;
	}
	
	

}
