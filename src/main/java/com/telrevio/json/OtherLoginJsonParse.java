/*
 * Handles a third-party login response by reading the content object, returning its values in a
 * QqLoginResponse and also writing them into shared state. uid and password become the new UID and
 * the Hx password, and plaintextpassword becomes the UserConfig password. upload_flag sets
 * ZeronerApplication.iwownlibindex.
 */
package com.telrevio.json;

import android.content.Context;

import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.QqLoginResponse;
import com.telrevio.moldel.UserConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登陆
 * 微信登陆类似
 */
public class OtherLoginJsonParse implements IJsonParseObject {

    @Override
    public QqLoginResponse parse(Context context, String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        JSONObject object =json.getJSONObject("content");
        QqLoginResponse response = new QqLoginResponse();
        //旧平台登陆返回来的uid应该为新平台的用来登陆环信
      	long newuid = object.getLong("uid");
      	response.setUid(newuid);
      	UserConfig.getInstance(context).setNewUID(newuid);
      	//新平台返回密码给环信登录
      	String hxpassword = object.getString("password");
      	response.setPassword(hxpassword);
      	UserConfig.getInstance(context).setHxPassword(hxpassword);
      	
      	String password = object.getString("plaintextpassword");
      	response.setPlaintextpassword(password);
      	
    	//登录loginJsonParse中添加判断服务器是否上传数据的标志
      	String iwownindex = object.getString("upload_flag");
      	// Integer.parseInt throws NumberFormatException, not JSONException, if upload_flag is not
      	// a whole number, and save is then skipped.
      	ZeronerApplication.iwownlibindex = Integer.parseInt(iwownindex);
      	
        UserConfig.getInstance(context).setPassword(password);
        UserConfig.getInstance(context).save(context);
        
        return response;
    }

}
