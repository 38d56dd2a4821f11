/*
 * Listens for status-bar notifications and forwards short alerts for SMS, QQ, WeChat and other
 * registered apps to a connected wristband through WristBandDevice. Both notification callbacks
 * route into storeNotification. It derives a display title and picks a channel by package name. It
 * drops repeats by comparing against the last message saved in UserConfig, and records QQ and
 * WeChat messages through SoftPushDAO. SMS alerts are sent by showSms. Each send path picks a
 * font-library write for 5+/V6 models, read from the device JSON by jsonToFMdeviceInfo, or a plain
 * or new-API alert otherwise.
 */
package com.telrevio.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.SoftPushDAO;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.PushSoft;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationMor extends NotificationListenerService {
	private Context mContext;
	/**
	 * Last title forwarded on each channel, kept alongside the copies persisted in UserConfig. The
	 * QQ, WeChat and other-app strings may be shortened in place by the 198-weight cut before
	 * sending.
	 */
	public String stringSms = "";
	public String stringQQ = "";
	public String stringWechat = "";
	public String softOther = "";
	private SoftPushDAO softDao;
	private FMdeviceInfo fMdeviceInfo;
	/**
	 * Titles forwarded on the other-app channel. Each title is added once, and nothing in this
	 * class removes entries.
	 */
	private  List<String> strs= new ArrayList<String>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// onCreate runs before the listener callbacks, so softDao is ready when storeNotification
		// and the pruning calls use it.
		softDao = (SoftPushDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.SOFT_PUSH);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Non-ongoing notifications are forwarded when posted. Ongoing ones are forwarded in
		// onNotificationRemoved instead, so a persistent notification produces its alert when it
		// goes away rather than when it appears.
		if (!sbn.isOngoing()) {

			storeNotification(sbn);
		}
		// Runs after every posted notification, whether or not it was forwarded: deleteDatabyDate
		// is called with the current user id and the current year, month, day and hour.
		DateUtil date=new DateUtil(new Date());
		softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID()+"", date.getYear(), date.getMonth(), date.getDay(), date.getHour());
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		// Mirror of onNotificationPosted: only ongoing notifications are forwarded here, then the
		// same hourly deleteDatabyDate call runs.
		if (sbn.isOngoing()) {
			storeNotification(sbn);
		}
		DateUtil date=new DateUtil(new Date());
		softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID()+"", date.getYear(), date.getMonth(), date.getDay(), date.getHour());
	
	}

	@SuppressLint("NewApi")
	private void storeNotification(StatusBarNotification sbn) {
		
		try {
			
			String apkPackage = sbn.getPackageName();// 包名称
			
			// appName falls back to the package name when the package manager cannot resolve the
			// app, so the later comparisons against the title still have a non-null value.
			String appName = apkPackage;
			try {
				ApplicationInfo app = getPackageManager()
						.getApplicationInfo(apkPackage, 0);
				appName = getPackageManager().getApplicationLabel(app).toString();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// On API 19 and later, android.title is used unless it is empty, in which case
			// android.text replaces it. When the title merely repeats the app label, non-empty
			// android.text is preferred. Example: title equal to the app label plus text "hi"
			// yields "hi".
			String title = null;
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					&& sbn.getNotification().extras != null) {
				title = sbn.getNotification().extras.getString("android.title");
				if (title == null || "".equals(title)) {
					title = sbn.getNotification().extras.getString("android.text");
				} else if(title.equals(appName)){
					String text = sbn.getNotification().extras.getString("android.text");
					if (text != null && !"".equals(text)) {
						title = text;
					}
				}
			}
			// Ticker text fills in an empty title, or replaces one equal to the app label when the
			// ticker is non-empty.
			if((title == null || "".equals(title)) && sbn.getNotification().tickerText != null){
				title = sbn.getNotification().tickerText.toString();
			}else if(appName.equals(title) && sbn.getNotification().tickerText != null){
				String ticker = sbn.getNotification().tickerText.toString();
				if (ticker != null && !"".equals(ticker)) {
					title = ticker;
				}
			}
			// Whenever there is ticker text, it replaces whatever title the extras and app-name
			// checks picked above.
			if(sbn.getNotification().tickerText!=null){
				title= sbn.getNotification().tickerText.toString();
			}
			LogUtil.i("通知中心内容：", title+"通知中心appName"+appName+"apkPackage+"+apkPackage);
			
			// SMS channel, gated by ZeronerApplication.smsAlert. A package containing the
			// configured SMS package is forwarded when its title differs, ignoring case, from the
			// last saved SMS message. The title is saved before showSms runs, so the same title
			// arriving again is dropped.
			if (UserConfig.getInstance(mContext).getApkPackage()!=null&&apkPackage.indexOf(UserConfig.getInstance(mContext).getApkPackage())>-1&&ZeronerApplication.smsAlert) {
				if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(title)) {
					stringSms = title;
					UserConfig.getInstance(mContext).setMessageSms(stringSms);
					UserConfig.getInstance(mContext).save(mContext);
					showSms(sbn);
					
					
				} 
			}else if (ZeronerApplication.smsAlert&&UserConfig.getInstance(mContext).getApkPackage()!=null) {
				if(apkPackage.indexOf("sms")>-1||apkPackage.indexOf("SMS")>-1||apkPackage.indexOf("MMS")>-1||apkPackage.indexOf("mms")>-1){
					if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(apkPackage)) {
						stringSms = title;
						UserConfig.getInstance(mContext).setMessageSms(stringSms);
						UserConfig.getInstance(mContext).save(mContext);
						showSms(sbn);
					}
				}
				if(apkPackage.indexOf("com.android.contacts")>-1){
					if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(title)) {
						stringSms = apkPackage;
						UserConfig.getInstance(mContext).setMessageSms(stringSms);
						UserConfig.getInstance(mContext).save(mContext);
						showSms(sbn);
					}
				}
				//华为
				if(apkPackage.indexOf("com.huawei.message")>-1){
					if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(apkPackage)) {
						stringSms = apkPackage;
						UserConfig.getInstance(mContext).setMessageSms(stringSms);
						UserConfig.getInstance(mContext).save(mContext);
						showSms(sbn);
					}
				}
				
			}
			// QQ channel. It is forwarded only while the band is connected and the title differs
			// from the last saved QQ message. The row insert and the send both sit inside the
			// queryMessagePush check, so a message already counted for this user is saved to
			// UserConfig but not sent.
			if(apkPackage.equalsIgnoreCase(UserConfig.getInstance(mContext).getQqPackageName())){

				if (WristBandDevice.getInstance(mContext).isConnected() && !(UserConfig.getInstance(mContext).getMessageQq().equalsIgnoreCase(title))) {
					stringQQ=title;
					UserConfig.getInstance(mContext).setMessageQq(stringQQ);
					UserConfig.getInstance(mContext).save(mContext);
					if(!(softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID()+"", stringQQ)>0)){
						PushSoft entity=new PushSoft();
						DateUtil date=new DateUtil(new Date());
						entity.setUid(UserConfig.getInstance(mContext).getNewUID()+"");
					entity.setYear(date.getYear());
					entity.setMonth(date.getMonth());
					entity.setDay(date.getDay());
					// flag1 holds the hour, matching the hour argument passed to deleteDatabyDate
					// right after the insert.
					entity.setFlag1(date.getHour());
					//推送内容
					entity.setMessage(stringQQ);
					entity.setFlag1(date.getHour());
					softDao.insert(entity);
					softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID()+"", date.getYear(), date.getMonth(), date.getDay(), date.getHour());
					// With newAPI set and device JSON present, 5+ or V6 models get a
					// "QQ|"-prefixed font-library write with command 2. Other models, or no device
					// JSON, get the new-API alert labelled QQ. Without newAPI the older
					// writeWristBandSmsAlert is used.
					if(ZeronerApplication.newAPI){
						if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
							fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext)
									.getDevicesInfo());
	            			if(fMdeviceInfo.getModel().indexOf("5+")!=-1||fMdeviceInfo.getModel().indexOf("V6")!=-1){
	            			
	                   		// 按字节估算长度，超过198截断
	                   		int j = 0;
	    					for (int i = 0; i < stringQQ.length(); i++) {
	    						char c = stringQQ.charAt(i);
	    						if (c >= 64 && (c >= 128 || c <= 96)) {
	    							j = j + 3;
	    						} else {
	    							j = j + 1;
	    						}
	    						if (j > 198 ) {
	    							stringQQ = stringQQ.substring(0, i);
	    							break;
	    						}
	    					}
	    					WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "QQ|"+stringQQ);
	    					return;
	            			}else{
								WristBandDevice.getInstance(mContext)
										.writeWristBandSmsAlertNew(mContext,
												"QQ");
							}
						}else{
							WristBandDevice.getInstance(mContext)
							.writeWristBandSmsAlertNew(mContext,
									"QQ");
						}
					}else{
						WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, "QQ");
					}
					
				}	
			}
					
			}else if(apkPackage.equalsIgnoreCase(UserConfig.getInstance(mContext).getWeiChatPackageName())){
				// WeChat channel. It follows the same steps as QQ, with its own saved message and
				// the 微信 label.
				if (WristBandDevice.getInstance(mContext).isConnected() && !(UserConfig.getInstance(mContext).getMessageWechat().equalsIgnoreCase(title))) {
					stringWechat=title;
					UserConfig.getInstance(mContext).setMessageWechat(stringWechat);
					UserConfig.getInstance(mContext).save(mContext);
					if(!(softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID()+"", stringWechat)>0)){
						PushSoft entity=new PushSoft();
						DateUtil date=new DateUtil(new Date());
						entity.setUid(UserConfig.getInstance(mContext).getNewUID()+"");
							entity.setYear(date.getYear());
							entity.setMonth(date.getMonth());
							entity.setDay(date.getDay());
							//推送内容
							entity.setMessage(stringWechat);
							entity.setFlag1(date.getHour());
							softDao.insert(entity);
							softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID()+"", date.getYear(), date.getMonth(), date.getDay(), date.getHour());
							if(ZeronerApplication.newAPI){
								if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
									fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext)
											.getDevicesInfo());
			            			if(fMdeviceInfo.getModel().indexOf("5+")!=-1||fMdeviceInfo.getModel().indexOf("V6")!=-1){
			            			
			            			// 按字节估算长度，超过198截断
			            			int j = 0;
			    					for (int i = 0; i < stringWechat.length(); i++) {
			    						char c = stringWechat.charAt(i);
			    						if (c >= 64 && (c >= 128 || c <= 96)) {
			    							j = j + 3;
			    						} else {
			    							j = j + 1;
			    						}
			    						if (j > 198 ) {
			    							stringWechat = stringWechat.substring(0, i);
			    							break;
			    						}
			    					}
			    					
										WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "微信|"+stringWechat);
										return;
			    					}
			            			else{
										WristBandDevice.getInstance(mContext)
												.writeWristBandSmsAlertNew(mContext,
														"微信");
									}
								}else{
									WristBandDevice.getInstance(mContext)
									.writeWristBandSmsAlertNew(mContext,
											"微信");
								}
							}else{
								WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, "微信");
							}
					
				}
			}
			}else{
				// Other apps are forwarded only when softDao.query finds the package, the band is
				// connected, the title differs from the value saved by setMessagePushError, and
				// strs does not contain the package name.
				if(softDao.query(apkPackage)!=null){
					if(WristBandDevice.getInstance(mContext).isConnected()&&!(UserConfig.getInstance(mContext).getMessagePushError().equalsIgnoreCase(title))&&!strs.contains(apkPackage)){
						softOther=title;
						if(!strs.contains(softOther)){
							strs.add(softOther);
						}
						UserConfig.getInstance(mContext).setMessagePushError(softOther);
						UserConfig.getInstance(mContext).save(mContext);
						LogUtil.i("info",softOther);
						// This channel does not check newAPI. With device JSON present, 5+/V6
						// models get the cut title with no app prefix, and nothing is sent when
						// the title is empty. Other models get a new-API alert carrying the app
						// label. With no device JSON nothing is sent.
						if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
							
								fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext)
										.getDevicesInfo());
								
	                			if(fMdeviceInfo.getModel().indexOf("5+")!=-1||fMdeviceInfo.getModel().indexOf("V6")!=-1){
	                				int j = 0;			
	                				if(!(softOther.length()==0)){
	                					// 按字节估算长度，超过198截断
	                					for (int i = 0; i < softOther.length(); i++) {
		                					char c = softOther.charAt(i);
											if (c >= 64 && (c >= 128 || c <= 96)) {
												j = j + 3;
											} else {
												j = j + 1;
											}
											if (j > 198 ) {
												softOther = softOther.substring(0, i);
												break;
											}
			
									}
	                				
									WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, softOther);
									return;
	                				}
									
	                			}else{
									WristBandDevice.getInstance(mContext)
											.writeWristBandSmsAlertNew(mContext,
													appName);
								}
						
								
						}	
						
					}
				}
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 将json格式的字符串转为类实体
	 * @param json
	 * @return 对应类实体
	 */
	private FMdeviceInfo jsonToFMdeviceInfo(String json) {
		// Gson maps the stored device-info JSON onto FMdeviceInfo. Callers read its model string
		// to choose the send format.
		Gson gson = new Gson();
		return gson.fromJson(json, FMdeviceInfo.class);
	}
		/**
		 * Sends the SMS alert unless ZeronerApplication.smsFlag is 1, setting smsFlag to 2 first.
		 * The sender text comes from the notification's ticker text.
		 */
		private void showSms(StatusBarNotification sbn) {
			if(ZeronerApplication.smsFlag!=1){
				ZeronerApplication.smsFlag=2;
				String displayName = sbn.getNotification().tickerText.toString().trim();
				// The trimmed ticker is split on ':' and names[0] is the part before the first
				// colon, so "Sender: hi" gives "Sender". An I5+ model (exact match, ignoring case)
				// keeps the whole ticker instead.
				String[] names = displayName.split(":");
				String number=null;
				if(!(names.length==0)){
					
					if(!TextUtils.isEmpty(UserConfig.getInstance(mContext)
							.getDevicesInfo())){
						
						fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext)
								.getDevicesInfo());
						
		   				 if("I5+".equalsIgnoreCase(fMdeviceInfo.getModel())){
		   					number = displayName;
		   				 }else{
		   					number = names[0];
		   				 }
					}else{
						number = names[0];
					}
					
				}
				
				
				// A leading "+86" is dropped, so "+86123" becomes "123".
				if (names.length != 0&&number.startsWith("+86")) {
					
					number = number.substring(3, number.length());
				}
				// alleng stays true only if every character is below 128. It decides how many
				// characters the non-font-library alerts keep.
				boolean alleng = true;
				for (int i = 0; i < number.length(); i++) {
					if(number.charAt(i)>=128){
						alleng = false;
					}
				}
				
				if (WristBandDevice.getInstance(mContext).isConnected()) {
					if(ZeronerApplication.newAPI){
						if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
							
								fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext)
										.getDevicesInfo());
								
		            			// 5+/V6 models get the 198-weight cut and a "短信|"-prefixed
		            			// font-library write. With newAPI set but no device JSON, nothing
		            			// is sent.
		            			if(fMdeviceInfo.getModel().indexOf("5+")!=-1||fMdeviceInfo.getModel().indexOf("V6")!=-1){
		            				// 按字节估算长度，超过198截断
		            				int j = 0;				
		                			for (int i = 0; i < number.length(); i++) {
										char c = number.charAt(i);
										if (c >= 64 && (c >= 128 || c <= 96)) {
											j = j + 3;
										} else {
											j = j + 1;
										}
										if (j > 198 ) {
											number = number.substring(0, i);
											break;
										}
				
									}
			
		                			WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "短信|"+number);
									
								}else{
									// Other models keep at most 11 characters of an all-ASCII
									// sender and at most 6 otherwise. A 14-digit number sends its
									// first 11 digits; a 4-character name sends all 4.
									if (alleng) {
										if (number.length() >= 11) {
											WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,
													number.substring(0, 11));
										} else {
											WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,
													number.substring(0, number.length()));
										}
									} else {
										if (number.length() >= 6) {
											WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,
													number.substring(0, 6));
										} else {
											WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,
													number.substring(0, number.length()));
										}
									}
									
								}
						}
					}else{
						// Without newAPI the same 11/6 limits apply, sent through
						// writeWristBandSmsAlert.
						if (alleng) {
							if (number.length() >= 11) {
								WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext,
										number.substring(0, 11));
							} else {
								WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext,
										number.substring(0, number.length()));
							}
						} else {
							if (number.length() >= 6) {
								WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, number.substring(0, 6));
							} else {
								WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext,
										number.substring(0, number.length()));
							}
						}
					}
					
					
				}
			
			
		}
	}
	
	
}
