/*
 * Keeps one shared, in-memory copy of the app's account, device, sport, reminder, alarm, scale and
 * message settings as plain fields with getters and setters. The first getInstance call builds the
 * object and lets UserConfigDAO.readUserConfig fill this very instance from the given Context.
 * Every later call returns that same object and ignores its Context argument. Setters change
 * memory only, so a change outlives the process only after save(context) passes the whole object
 * to UserConfigDAO.saveUserConfig. clear(context) hands just the Context to
 * UserConfigDAO.clearUserConfig, and nothing in this class resets the fields of the live instance.
 */
package com.telrevio.moldel;

import android.content.Context;

import com.telrevio.dao.UserConfigDAO;

public class UserConfig {
	/**
	 * Most String fields start as null, numbers at 0 and booleans at false. Only the fields with
	 * an initializer below start elsewhere, and those starting values hold for any field the DAO
	 * load leaves untouched.
	 */
	private String userName;
	private String password;
	private String email;
    private String regNickName;//注册名称
	private String phone;
	private String phoneUrl;//手机头像地址
	private int ringModel;//铃声模式
	/**
	 * The step goal is kept as a String, so any arithmetic on it needs a parse by the caller. It
	 * is a separate field from dailyStep further down.
	 */
	private String taget_step;
	private int phoneStepTime;//手机计步时间
	private String devicesInfo;//手表信息
	private String power;//电量
	private boolean isFirst; //是否第一次登录
    /**
     * A plain long with no unit fixed here. A new object holds 0 until the load or setSyncTimestep
     * sets it.
     */
    private long syncTimestep;
	/**
	 * The temporary step, calorie and distance values are ints starting at 0, while dailyStep,
	 * dailycalory and dailydistance are Strings. Nothing in this class converts between the two
	 * forms or keeps them in step.
	 */
	private int temporaryStep;//暂时保持步数
	private int temporaryCalory;
	private int temporaryDistance;
	private boolean firstLogin;
	private String sessId;
	private String dailySport;
	private String userInfo; 
	private String dailyStep;
	private String dailycalory;
	private String dailydistance;
	/**
	 * updateRatio and calorieForUpdate are floats whose setters do no range check, so any float, a
	 * negative one included, is stored as given.
	 */
	private float updateRatio;
	private int progressStatue;
	private String connectOk;
	private String readSportTime;
	/**
	 * Stored as a long, unlike the String session and user-info fields. 0 is what a new object
	 * holds before the load.
	 */
	private long newUID;
	private String sedentaryTime;//久坐提醒时间
  // 网络连接地址
    private String url;
    // app上传版本址
    private String ver;
    // 更新信息
    private String updateDetail;
    // app 版本信息
    private int appVision = 37;
    
	private int grade;
	private int level;
	private float calorieForUpdate;
	private String apkName;
	private String apkPackage;
	
	private String qqToken;
	private String qqOpenId;
	private String photoURL;
    private String bitmap;
    /**
     * Defaults to true, so a new object reports 24-hour format until the load or setIs24Hours says
     * otherwise. isEnglishUnit just below defaults to false.
     */
    private boolean is24Hours = true;
    private boolean isEnglishUnit;
    //手表不在线
    private boolean searching;//Don't change
    private boolean Bind;//Don't change
    private boolean  spalistConnect;//Don't change
    /**
     * Starts at 1 rather than 0. It is an int kept beside the boolean spalistConnect, and the two
     * are set through separate setters with no link between them.
     */
    private int spalistConnectflag = 1;
    private boolean isUpadate;//Don't change
    private boolean isGsensor;//Don't change
    private int isRequest;
	/**
	 * Defaults to "male", so getGender returns a non-null value on a new object unless null is
	 * stored later.
	 */
	private String gender = "male";

	/**
	 * gesture starts true and light starts false. Both are plain booleans, each with its own
	 * getter and setter.
	 */
	private boolean gesture = true;
	private boolean light = false;
	
	private boolean isQQLogin;
	private String hxPassword;
	private boolean reflush;
	//目标
	private String nightSleepTime;
	private String morningWakeupTime;
	private String dailyTime;

	//睡眠循环
	private boolean powerSaving;

	private int startHour;
	private int endHour;
	/**
	 * week starts at 255 and strweek at null. The int and the String are stored side by side, and
	 * no method here keeps them in agreement. repeatWeek and strWeekrepeat below follow the same
	 * pattern, with repeatWeek also starting at 255.
	 */
	private int week = 255;
	private String strweek;

	//久坐
	private int repeatWeek = 255;
	private String strWeekrepeat;
	private boolean sendaryOpenorclose;

	//零点提醒
	private boolean zeroOpenorclose = false;
	private String friendnameId;
	private String friendName;
	/**
	 * Starts as "hello", so a greeting value exists even before anything is loaded or set.
	 */
	private String zeroGreetings = "hello";

	//闹钟s
	private int nightHour;
	/**
	 * The alarm hours and minutes are separate ints whose setters do no range check, so
	 * setNightHour(25) keeps 25 as given. openOrClose is a single boolean stored beside them.
	 */
	private int nightMin;
	private int morningHour;
	private int morningMin;
	private boolean openOrClose;

	//称初始化
	private String targetWeight;
	/**
	 * targetWeight is a String while weightProgressbar is an int starting at 0. No method here
	 * derives one from the other.
	 */
	private int weightProgressbar;

	private String weightAddress;
	private String weightName;

	/**
	 * Returns a non-null value on a new object because messageQq has an initializer, unlike most
	 * String fields. The field is declared just below, which Java allows because field order does
	 * not affect method bodies.
	 */
	public String getMessageQq() {
		return messageQq;
	}

	private String messageQq = "";

	public String getPhoneUrl() {
		return phoneUrl;
	}

	public void setPhoneUrl(String phoneUrl) {
		this.phoneUrl = phoneUrl;
	}

	public void setMessageQq(String messageQq) {
		this.messageQq = messageQq;
	}

	public String getMessageWechat() {
		return messageWechat;
	}

	public void setMessageWechat(String messageWechat) {
		this.messageWechat = messageWechat;
	}

	public String getMessageSms() {
		return messageSms;
	}

	public void setMessageSms(String messageSms) {
		this.messageSms = messageSms;
	}

	/**
	 * messageWechat, messageSms and messagePushError all have initializers, so their getters
	 * return non-null Strings unless null is stored later.
	 */
	private String messageWechat = "";
	private String messageSms = "";
	private String messagePushError = "";
	/**
	 * Starts true, while qqOpen near the end of the class starts false, so the two message
	 * switches differ on a new object.
	 */
	private boolean weiChatOpen = true;
	/**
	 * qqOtherlogin and wechatLogin are ints starting at 0. They are declared apart, each with its
	 * own plain getter and setter.
	 */
	private int qqOtherlogin;

	public String getMessagePushError() {
		return messagePushError;
	}

	public void setMessagePushError(String messagePushError) {
		this.messagePushError = messagePushError;
	}

	public int getQqOtherlogin() {
		return qqOtherlogin;
	}

	public void setQqOtherlogin(int qqOtherlogin) {
		this.qqOtherlogin = qqOtherlogin;
	}

	public int getWechatLogin() {
		return wechatLogin;
	}

	public void setWechatLogin(int wechatLogin) {
		this.wechatLogin = wechatLogin;
	}

	private int wechatLogin;

	/**
	 * Both progress values are floats starting at 0. They are stored as given, with no clamp to
	 * any range.
	 */
	private float preNumberProgressTemp;//上次进度
	private float preNumberProgressbar;//上次进度

	public String getRegNickName() {
		return regNickName;
	}

	public void setRegNickName(String regNickName) {
		this.regNickName = regNickName;
	}
	public int getRingModel() {
		return ringModel;
	}

	public void setRingModel(int ringModel) {
		this.ringModel = ringModel;
	}

	private boolean autoSleep;

	public boolean isAutoSleep() {
		return autoSleep;
	}

	public void setAutoSleep(boolean autoSleep) {
		this.autoSleep = autoSleep;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getDevicesInfo() {
		return devicesInfo;
	}

	public void setDevicesInfo(String devicesInfo) {
		this.devicesInfo = devicesInfo;
	}

	public long getNewUID() {
		return newUID;
	}

	public void setNewUID(long newUID) {
		this.newUID = newUID;
	}

	public boolean isIs24Hours() {
		return is24Hours;
	}

	public void setIs24Hours(boolean is24Hours) {
		this.is24Hours = is24Hours;
	}

	public boolean isEnglishUnit() {
		return isEnglishUnit;
	}

	/**
	 * The parameter shadows the field of the same name, so the this. qualifier is what makes the
	 * assignment reach the field.
	 */
	public void setEnglishUnit(boolean isEnglishUnit) {
		this.isEnglishUnit = isEnglishUnit;
	}

	public String getFmVersionInfo() {
		return fmVersionInfo;
	}

	public void setFmVersionInfo(String fmVersionInfo) {
		this.fmVersionInfo = fmVersionInfo;
	}

	/**
	 * Declared after its accessors. Java resolves fields by name, so their order in the class body
	 * has no effect here.
	 */
	private String fmVersionInfo;

	public int getPhoneStepTime() {
		return phoneStepTime;
	}

	public void setPhoneStepTime(int phoneStepTime) {
		this.phoneStepTime = phoneStepTime;
	}

	public int getIsRequest() {
		return isRequest;
	}

	public void setIsRequest(int isRequest) {
		this.isRequest = isRequest;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkPackage() {
		return apkPackage;
	}

	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}

	public boolean isGesture() {
		return gesture;
	}

	public void setGesture(boolean gesture) {
		this.gesture = gesture;
	}

	public boolean isLight() {
		return light;
	}

	public void setLight(boolean light) {
		this.light = light;
	}

	public String getHxPassword() {
		return hxPassword;
	}

	public void setHxPassword(String hxPassword) {
		this.hxPassword = hxPassword;
	}

	public boolean isQQLogin() {
		return isQQLogin;
	}

	public void setQQLogin(boolean isQQLogin) {
		this.isQQLogin = isQQLogin;
	}

	public String getQqToken() {
		return qqToken;
	}

	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	/**
	 * switchWristband and switchPhone are longs declared near the end of the class. Both start at
	 * 0 on a new object.
	 */
	public long getSwitchWristband() {
		return switchWristband;
	}

	public void setSwitchWristband(long switchWristband) {
		this.switchWristband = switchWristband;
	}

	public int getGrade() {
		return grade;
	}

	public long getSwitchPhone() {
		return switchPhone;
	}

	public void setSwitchPhone(long switchPhone) {
		this.switchPhone = switchPhone;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getCalorieForUpdate() {
		return calorieForUpdate;
	}

	public void setCalorieForUpdate(float calorieForUpdate) {
		this.calorieForUpdate = calorieForUpdate;
	}

	public float getUpdateRatio() {
		return updateRatio;
	}

	public void setUpdateRatio(float updateRatio) {
		this.updateRatio = updateRatio;
	}

	public boolean isUpadate() {
		return isUpadate;
	}

	public void setUpadate(boolean isUpadate) {
		this.isUpadate = isUpadate;
	}
	
	public int getSpalistConnectflag() {
		return spalistConnectflag;
	}

	public void setSpalistConnectflag(int spalistConnectflag) {
		this.spalistConnectflag = spalistConnectflag;
	}
	
	public boolean isSpalistConnect() {
		return spalistConnect;
	}

	public String getQqPackageName() {
		return qqPackageName;
	}

	public void setQqPackageName(String qqPackageName) {
		this.qqPackageName = qqPackageName;
	}

	public String getWeiChatPackageName() {
		return weiChatPackageName;
	}

	public void setWeiChatPackageName(String weiChatPackageName) {
		this.weiChatPackageName = weiChatPackageName;
	}

	public boolean isQqOpen() {
		return qqOpen;
	}

	public void setQqOpen(boolean qqOpen) {
		this.qqOpen = qqOpen;
	}

	public boolean isWeiChatOpen() {
		return weiChatOpen;
	}

	public void setWeiChatOpen(boolean weiChatOpen) {
		this.weiChatOpen = weiChatOpen;
	}

	public void setSpalistConnect(boolean spalistConnect) {
		this.spalistConnect = spalistConnect;
	}
	
	public boolean isGsensor() {
		return isGsensor;
	}

	public void setGsensor(boolean isGsensor) {
		this.isGsensor = isGsensor;
	}

	/**
	 * spalish is a separate boolean from spalistConnect and spalistConnectflag, so setting one
	 * leaves the others as they are.
	 */
	private boolean spalish;
	
	public boolean isSpalish() {
		return spalish;
	}

	public void setSpalish(boolean spalish) {
		this.spalish = spalish;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getUpdateDetail() {
		return updateDetail;
	}

	public void setUpdateDetail(String updateDetail) {
		this.updateDetail = updateDetail;
	}

	public int getAppVision() {
		return appVision;
	}

	public void setAppVision(int appVision) {
		this.appVision = appVision;
	}

	public String getSedentaryTime() {
		return sedentaryTime;
	}

	public void setSedentaryTime(String sedentaryTime) {
		this.sedentaryTime = sedentaryTime;
	}

	public String getBitmap() {
		return bitmap;
	}

	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public boolean isReflush() {
		return reflush;
	}

	public void setReflush(boolean reflush) {
		this.reflush = reflush;
	}

	public String getNightSleepTime() {
		return nightSleepTime;
	}

	public void setNightSleepTime(String nightSleepTime) {
		this.nightSleepTime = nightSleepTime;
	}

	public String getMorningWakeupTime() {
		return morningWakeupTime;
	}

	public void setMorningWakeupTime(String morningWakeupTime) {
		this.morningWakeupTime = morningWakeupTime;
	}

	public String getDailyTime() {
		return dailyTime;
	}

	public void setDailyTime(String dailyTime) {
		this.dailyTime = dailyTime;
	}

	public boolean isBind() {
		return Bind;
	}

	public void setBind(boolean bind) {
		// The field is named Bind with a capital letter, so it differs from the parameter bind and
		// needs no this. qualifier. Renaming the field to bind would make this line assign the
		// parameter to itself.
		Bind = bind;
	}

	public boolean isSearching() {
		return searching;
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	public boolean isPowerSaving() {
		return powerSaving;
	}

	public void setPowerSaving(boolean powerSaving) {
		this.powerSaving = powerSaving;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getRepeatWeek() {
		return repeatWeek;
	}

	public void setRepeatWeek(int repeatWeek) {
		this.repeatWeek = repeatWeek;
	}

	public String getStrWeekrepeat() {
		return strWeekrepeat;
	}

	public void setStrWeekrepeat(String strWeekrepeat) {
		this.strWeekrepeat = strWeekrepeat;
	}

	public boolean isSendaryOpenorclose() {
		return sendaryOpenorclose;
	}

	public void setSendaryOpenorclose(boolean sendaryOpenorclose) {
		this.sendaryOpenorclose = sendaryOpenorclose;
	}

	public boolean isZeroOpenorclose() {
		return zeroOpenorclose;
	}

	public void setZeroOpenorclose(boolean zeroOpenorclose) {
		this.zeroOpenorclose = zeroOpenorclose;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}


	public String getFriendnameId() {
		return friendnameId;
	}

	public void setFriendnameId(String friendnameId) {
		this.friendnameId = friendnameId;
	}

	public String getZeroGreetings() {
		return zeroGreetings;
	}

	public void setZeroGreetings(String zeroGreetings) {
		this.zeroGreetings = zeroGreetings;
	}

	public String getStrweek() {
		return strweek;
	}

	public void setStrweek(String strweek) {
		this.strweek = strweek;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getNightHour() {
		return nightHour;
	}

	public void setNightHour(int nightHour) {
		this.nightHour = nightHour;
	}

	public int getNightMin() {
		return nightMin;
	}

	public void setNightMin(int nightMin) {
		this.nightMin = nightMin;
	}

	public int getMorningHour() {
		return morningHour;
	}

	public void setMorningHour(int morningHour) {
		this.morningHour = morningHour;
	}

	public int getMorningMin() {
		return morningMin;
	}

	public void setMorningMin(int morningMin) {
		this.morningMin = morningMin;
	}

	public boolean isOpenOrClose() {
		return openOrClose;
	}

	public void setOpenOrClose(boolean openOrClose) {
		this.openOrClose = openOrClose;
	}

	public String getTargetWeight() {
		return targetWeight;
	}

	public void setTargetWeight(String targetWeight) {
		this.targetWeight = targetWeight;
	}

	public int getWeightProgressbar() {
		return weightProgressbar;
	}

	public void setWeightProgressbar(int weightProgressbar) {
		this.weightProgressbar = weightProgressbar;
	}

	public String getScaleDateTemp() {
		return scaleDateTemp;
	}

	public void setScaleDateTemp(String scaleDateTemp) {
		this.scaleDateTemp = scaleDateTemp;
	}

	public String getScaleTimeTemp() {
		return scaleTimeTemp;
	}

	public void setScaleTimeTemp(String scaleTimeTemp) {
		this.scaleTimeTemp = scaleTimeTemp;
	}

	public String getScaleDate() {
		return scaleDate;
	}

	public void setScaleDate(String scaleDate) {
		this.scaleDate = scaleDate;
	}

	public String getScaleTime() {
		return scaleTime;
	}

	public void setScaleTime(String scaleTime) {
		this.scaleTime = scaleTime;
	}

	public float getPreNumberProgressTemp() {
		return preNumberProgressTemp;
	}

	public void setPreNumberProgressTemp(float preNumberProgressTemp) {
		this.preNumberProgressTemp = preNumberProgressTemp;
	}

	public float getPreNumberProgressbar() {
		return preNumberProgressbar;
	}

	public void setPreNumberProgressbar(float preNumberProgressbar) {
		this.preNumberProgressbar = preNumberProgressbar;
	}

	public String getWeightAddress() {
		return weightAddress;
	}

	public void setWeightAddress(String weightAddress) {
		this.weightAddress = weightAddress;
	}

	public String getWeightName() {
		return weightName;
	}

	public void setWeightName(String weightName) {
		this.weightName = weightName;
	}

	/**
	 * These four scale Strings start as null, and their getters and setters sit above. A new
	 * object returns null from each until it is set.
	 */
	private String scaleTimeTemp;
	private String scaleDateTemp;
	private String scaleDate;
	private String scaleTime;

	//日常运动
	public String getDailyStep() {
		return dailyStep;
	}

	public void setDailyStep(String dailyStep) {
		this.dailyStep = dailyStep;
	}

	public String getDailycalory() {
		return dailycalory;
	}

	public void setDailycalory(String dailycalory) {
		this.dailycalory = dailycalory;
	}

	public String getDailydistance() {
		return dailydistance;
	}

	public void setDailydistance(String dailydistance) {
		this.dailydistance = dailydistance;
	}


	public String getConnectOk() {
		return connectOk;
	}

	public void setConnectOk(String connectOk) {
		this.connectOk = connectOk;
	}

	public int getProgressStatue() {
		return progressStatue;
	}

	public void setProgressStatue(int progressStatue) {
		this.progressStatue = progressStatue;
	}

	public String getTaget_step() {
		return taget_step;
	}

	public void setTaget_step(String taget_step) {
		this.taget_step = taget_step;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public String getSessId() {
		return sessId;
	}

	public void setSessId(String sessId) {
		this.sessId = sessId;
	}

	public String getDailySport() {
		return dailySport;
	}

	public void setDailySport(String dailySport) {
		this.dailySport = dailySport;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public long getSyncTimestep() {
		return syncTimestep;
	}

	public void setSyncTimestep(long syncTimestep) {
		this.syncTimestep = syncTimestep;
	}

	public int getTemporaryStep() {
		return temporaryStep;
	}

	public void setTemporaryStep(int temporaryStep) {
		this.temporaryStep = temporaryStep;
	}

	public int getTemporaryDistance() {
		return temporaryDistance;
	}

	public void setTemporaryDistance(int temporaryDistance) {
		this.temporaryDistance = temporaryDistance;
	}

	public int getTemporaryCalory() {
		return temporaryCalory;
	}

	public void setTemporaryCalory(int temporaryCalory) {
		this.temporaryCalory = temporaryCalory;
	}

	public String getReadSportTime() {
		return readSportTime;
	}

	public void setReadSportTime(String readSportTime) {
		this.readSportTime = readSportTime;
	}

	/**
	 * Both device Strings start as null. They are separate from devicesInfo near the top and from
	 * weightAddress and weightName.
	 */
	private String derviceName;
	private String derviceAddress;

	public String getDerviceName() {
		return derviceName;
	}

	public void setDerviceName(String derviceName) {
		this.derviceName = derviceName;
	}

	public String getDerviceAddress() {
		return derviceAddress;
	}

	public void setDerviceAddress(String derviceAddress) {
		this.derviceAddress = derviceAddress;
	}


	private boolean qqOpen;
	private long switchWristband;
	private long switchPhone;
	/**
	 * The package-name Strings start as null, and their setters store them as given with no format
	 * check.
	 */
	private String qqPackageName;
	private String weiChatPackageName;


	/**
	 * The single shared instance, created lazily by getInstance. This class never replaces or
	 * resets it, so it stays referenced here once set.
	 */
	private static UserConfig instance;
	/**
	 * Field initializers run before this body, so the DAO load sees the defaults set above
	 * (appVision 37, is24Hours true, week 255 and so on) and may overwrite any of them. The
	 * constructor is private, so outside this class getInstance is the only way to get an object.
	 */
	private UserConfig(Context context){
		UserConfigDAO.readUserConfig(context, this);
	};
	/**
	 * Synchronized on the class, so two threads calling at once get one object and one load. The
	 * Context is used only on that first call, and the getters and setters themselves take no
	 * lock.
	 */
	public static synchronized UserConfig getInstance(Context context){
		if(null == instance){
			instance = new UserConfig(context);
		}

		return instance;
	}
	/**
	 * Passes the whole object, so every field as it is now goes to UserConfigDAO.saveUserConfig at
	 * once. Nothing set through a setter is saved until this is called.
	 */
	public void save(Context context){
		UserConfigDAO.saveUserConfig(context, this);
	}
	/**
	 * Passes only the Context, not this object. This method itself neither drops the instance nor
	 * resets any field.
	 */
	public void clear(Context context){
		UserConfigDAO.clearUserConfig(context);
	}
}
