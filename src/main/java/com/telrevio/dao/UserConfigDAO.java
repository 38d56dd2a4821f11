/*
 * Persists a UserConfig object to and from one private SharedPreferences file, with one preference
 * key per field. readUserConfig copies stored values into an existing instance and falls back to
 * each field's current value when a key is absent. saveUserConfig writes the fields back and
 * commits them in one batch. Both methods must use the same key string and the same primitive type
 * for a field, because a value written with one type and read back with another getter makes
 * SharedPreferences throw ClassCastException. clearUserConfig deletes every key and removePre
 * deletes one, after which the next read keeps whatever the passed object already holds.
 */
package com.telrevio.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrevio.moldel.UserConfig;

/**
 * Holds no state of its own. All four methods are static and reopen the preferences file through
 * getDefaultSharedPreferences, so callers need only a Context and can call them in any order.
 */
public class UserConfigDAO {

    /**
     * Name of the backing preferences file. Changing this string points every method at a
     * different, initially empty store, so values saved under the old name are no longer read.
     */
    private static final String PREFERENCE_FILE_NAME = "UserConfig_Preferences";

    /**
     * Despite its name, this returns the file named by PREFERENCE_FILE_NAME rather than the app's
     * default preferences. MODE_PRIVATE limits access to the calling app, and the other three
     * methods reach the file only through this helper.
     */
    private static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Fills the given instance in place rather than returning a new one, so userConfig must be
     * non-null and already hold the values wanted for keys never saved. Each line passes the
     * field's current getter value as the default. For example, if temporary_step was never
     * written and getTemporaryStep() returns 0, the field stays 0; if 1200 was saved, it becomes
     * 1200.
     */
    public static void readUserConfig(Context context, UserConfig userConfig) {
        // One preferences handle serves every read below, and each getX call looks up the loaded
        // key/value map by its key string.
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        // A String getter returns the stored value, or the default when the key is missing. A key
        // holding a non-String value throws ClassCastException instead of falling back, so the
        // type used here must match the put call for the same key in saveUserConfig.
        userConfig.setReadSportTime(preferences.getString("READ_DATE_TIME", userConfig.getReadSportTime()));
        userConfig.setDerviceName(preferences.getString("dervice_name", userConfig.getDerviceName()));
        userConfig.setDerviceAddress(preferences.getString("dervice_address", userConfig.getDerviceAddress()));
        userConfig.setWeightName(preferences.getString("weight_dervice_name", userConfig.getWeightName()));
        userConfig.setWeightAddress(preferences.getString("weight_dervice_address", userConfig.getWeightAddress()));
        // The three temporary_ values are read with getInt, so they must be written with putInt. A
        // long or string stored under the same key would make this call throw.
        userConfig.setTemporaryStep(preferences.getInt("temporary_step", userConfig.getTemporaryStep()));
        userConfig.setTemporaryDistance(preferences.getInt("temporary_distance", userConfig.getTemporaryDistance()));
        userConfig.setTemporaryCalory(preferences.getInt("temporary_calory", userConfig.getTemporaryCalory()));
        // sync_timestep is read with getLong. A value saved with putInt under this key is not
        // widened on read; getLong throws instead.
        userConfig.setSyncTimestep(preferences.getLong("sync_timestep", userConfig.getSyncTimestep()));
        // Boolean defaults also come from the object, so a missing user_isfirst key yields
        // whatever isFirst() returns on the instance passed in.
        userConfig.setFirst(preferences.getBoolean("user_isfirst", userConfig.isFirst()));
        userConfig.setUserName(preferences.getString("login_username", userConfig.getUserName()));
        userConfig.setPassword(preferences.getString("login_password", userConfig.getPassword()));
        userConfig.setEmail(preferences.getString("binding_email", userConfig.getEmail()));
        userConfig.setPhone(preferences.getString("binding_phone", userConfig.getPhone()));
        userConfig.setDailySport(preferences.getString("daily_sport", userConfig.getDailySport()));
        userConfig.setSessId(preferences.getString("session_id", userConfig.getSessId()));
        userConfig.setConnectOk(preferences.getString("connect_ok_flag", userConfig.getConnectOk()));
        userConfig.setFirstLogin(preferences.getBoolean("firstLogin", userConfig.isFirstLogin()));
        userConfig.setUserInfo(preferences.getString("user_info", userConfig.getUserInfo()));
        userConfig.setTaget_step(preferences.getString("target_step_set", userConfig.getTaget_step()));
        userConfig.setProgressStatue(preferences.getInt("progressbar_statue", userConfig.getProgressStatue()));
        userConfig.setDailyStep(preferences.getString("dialy_steps", userConfig.getDailyStep()));
        userConfig.setDailycalory(preferences.getString("dialy_caloies", userConfig.getDailycalory()));
        userConfig.setDailydistance(preferences.getString("dialy_distance", userConfig.getDailydistance()));
        // Keys mix plain lower-case names and names prefixed with com.telrevio.; both are ordinary
        // strings in the same file. A key must be spelled identically in saveUserConfig, including
        // spellings such as dialy_ and DIALY_, or the saved value is never found here and the
        // field keeps its default.
        userConfig.setDailyTime(preferences.getString("com.telrevio.DIALY_TIME", userConfig.getDailyTime()));
        // Float fields round-trip through putFloat and getFloat, so they keep only float
        // precision. A value such as 0.1 comes back as the nearest float, not as an exact decimal.
        userConfig.setPreNumberProgressbar(preferences.getFloat("weight_progress_number", userConfig.getPreNumberProgressbar()));
        userConfig.setPreNumberProgressTemp(preferences.getFloat("weight_progress_number_temp", userConfig.getPreNumberProgressTemp()));
        userConfig.setScaleDate(preferences.getString("weight_scale_date", userConfig.getScaleDate()));
        userConfig.setScaleTime(preferences.getString("weight_scale_time", userConfig.getScaleTime()));
        userConfig.setScaleDateTemp(preferences.getString("weight_scale_date_temp", userConfig.getScaleDateTemp()));
        userConfig.setScaleTimeTemp(preferences.getString("weight_scale_time_temp", userConfig.getScaleTimeTemp()));
        userConfig.setTargetWeight(preferences.getString("weight_target_scale", userConfig.getTargetWeight()));
        userConfig.setWeightProgressbar(preferences.getInt("weight_target_progress", userConfig.getWeightProgressbar()));
        userConfig.setReflush(preferences.getBoolean("com.telrevio.SPORT_FLUSH_VIEW", userConfig.isReflush()));
        userConfig.setNightHour(preferences.getInt("clock_night_hour", userConfig.getNightHour()));
        userConfig.setNightMin(preferences.getInt("clock_night_min", userConfig.getNightMin()));
        userConfig.setMorningHour(preferences.getInt("clock_morning_hour", userConfig.getMorningHour()));
        userConfig.setMorningMin(preferences.getInt("clock_morning_min", userConfig.getMorningMin()));
        userConfig.setOpenOrClose(preferences.getBoolean("clock_open_close", userConfig.isOpenOrClose()));
        userConfig.setWeek(preferences.getInt("clock_repeat_week", userConfig.getWeek()));
        userConfig.setStrweek(preferences.getString("clock_repeat_str_week", userConfig.getStrweek()));
        userConfig.setNightSleepTime(preferences.getString("com.telrevio.CLOCK_NIGHTSLEEP_TIME", userConfig.getNightSleepTime()));
        userConfig.setMorningWakeupTime(preferences.getString("com.telrevio.CLOCK_MORNING_TIME", userConfig.getMorningWakeupTime()));
        userConfig.setStartHour(preferences.getInt("sedentary_start_hour", userConfig.getStartHour()));
        userConfig.setEndHour(preferences.getInt("sedentary_end_hour", userConfig.getEndHour()));
        userConfig.setRepeatWeek(preferences.getInt("sedentary_week_int", userConfig.getRepeatWeek()));
        userConfig.setStrWeekrepeat(preferences.getString("sedentary_week_string", userConfig.getStrWeekrepeat()));
        userConfig.setSendaryOpenorclose(preferences.getBoolean("sedentary_open_or_close", userConfig.isSendaryOpenorclose()));
        userConfig.setSedentaryTime(preferences.getString("com.telrevio.PERSON_SEDENTARY_TIME", userConfig.getSedentaryTime()));
        userConfig.setZeroOpenorclose(preferences.getBoolean("zero_open_or_close", userConfig.isZeroOpenorclose()));
        userConfig.setFriendName(preferences.getString("zero_friend_name", userConfig.getFriendName()));
        userConfig.setFriendnameId(preferences.getString("zero_friend_id", userConfig.getFriendnameId()));
        userConfig.setZeroGreetings(preferences.getString("zero_greetings", userConfig.getZeroGreetings()));
        userConfig.setPowerSaving(preferences.getBoolean("powersaving_open_or_close", userConfig.isPowerSaving()));
        userConfig.setSearching(preferences.getBoolean("searching_devices", userConfig.isSearching()));
        userConfig.setPhotoURL(preferences.getString("com.telrevio.PERSON_USER_PHOTO", userConfig.getPhotoURL()));
        userConfig.setGender(preferences.getString("com.telrevio.PERSON_USER_GENDER", userConfig.getGender()));
        userConfig.setBitmap(preferences.getString("com.telrevio.PERSON_USER_PHOTO_BITMAP", userConfig.getBitmap()));
        userConfig.setAppVision(preferences.getInt("com.telrevio.UPLOAD_APP_VISON", userConfig.getAppVision()));
        userConfig.setUrl(preferences.getString("com.telrevio.UPLOAD_APP_URL", userConfig.getUrl()));
        userConfig.setVer(preferences.getString("com.telrevio.UPLOAD_APP_NEW_VERSION", userConfig.getVer()));
        userConfig.setUpdateDetail(preferences.getString("com.telrevio.UPLOAD_APP_UPLOAD_DETIAL", userConfig.getUpdateDetail()));
        userConfig.setGrade(preferences.getInt("com.telrevio.PERSON_GRADE_GRADE", userConfig.getGrade()));
        userConfig.setLevel(preferences.getInt("com.telrevio.PERSON_GRADE_LEVEL", userConfig.getLevel()));
        userConfig.setCalorieForUpdate(preferences.getFloat("com.telrevio.PERSON_GRADE_CALORIEFORUPDATE", userConfig.getCalorieForUpdate()));
        userConfig.setUpdateRatio(preferences.getFloat("com.telrevio.PERSON_GRADE_UPDATERATIO", userConfig.getUpdateRatio()));
        // The long-typed keys are sync_timestep, com.telrevio.NEWUID and the two
        // STEP_MOLDER_SWITCH entries. Each is written with putLong in saveUserConfig, and that
        // pairing must be kept.
        userConfig.setNewUID(preferences.getLong("com.telrevio.NEWUID", userConfig.getNewUID()));
        userConfig.setHxPassword(preferences.getString("com.telrevio.HX_PASSWORD", userConfig.getHxPassword()));
        userConfig.setGsensor(preferences.getBoolean("com.telrevio.PHOEN_GSENSOR", userConfig.isGsensor()));
        userConfig.setSpalish(preferences.getBoolean("com.telrevio.SPALISH_ACTIVITY", userConfig.isSpalish()));
        userConfig.setSpalistConnect(preferences.getBoolean("com.telrevio.SPALISH_CONNECT_DEVICES", userConfig.isSpalistConnect()));
        userConfig.setSpalistConnectflag(preferences.getInt("com.telrevio.SPALISH_CONNECT_DEVICES_SPORTNADHEALTH", userConfig.getSpalistConnectflag()));
        userConfig.setQqPackageName(preferences.getString("com.telrevio.QQ_INFORMATION_ALERT", userConfig.getQqPackageName()));
        userConfig.setWeiChatPackageName(preferences.getString("com.telrevio.WEIXING_INFORMATION_ALERT", userConfig.getWeiChatPackageName()));
        userConfig.setQqOpen(preferences.getBoolean("com.telrevio.IS_QQ_OPEN", userConfig.isQqOpen()));
        userConfig.setWeiChatOpen(preferences.getBoolean("com.telrevio.IS_WEIXING_OPEN", userConfig.isWeiChatOpen()));
        userConfig.setUpadate(preferences.getBoolean("com.telrevio.APP_VERSION_UPDATE", userConfig.isUpadate()));
        userConfig.setSwitchPhone(preferences.getLong("com.telrevio.STEP_MOLDER_SWITCH", userConfig.getSwitchPhone()));
        userConfig.setSwitchWristband(preferences.getLong("com.telrevio.STEP_MOLDER_SWITCH_WRISTBAND", userConfig.getSwitchWristband()));
        userConfig.setGesture(preferences.getBoolean("com.telrevio.IS_GESTURE_OPEN", userConfig.isGesture()));
        userConfig.setLight(preferences.getBoolean("com.telrevio.IS_LIGTH_OPEN", userConfig.isLight()));
        userConfig.setEnglishUnit(preferences.getBoolean("com.telrevio.IS_ENGLISHUNIT", userConfig.isEnglishUnit()));
        userConfig.setIs24Hours(preferences.getBoolean("com.telrevio.IS_HOURSUNIT", userConfig.isIs24Hours()));
        userConfig.setAutoSleep(preferences.getBoolean("com.telrevio.AUTO_SLEEP_BUTTON", userConfig.isAutoSleep()));
        userConfig.setApkName(preferences.getString("com.telrevio.SMS_APK_NAME", userConfig.getApkName()));
        userConfig.setApkPackage(preferences.getString("com.telrevio.SMS_APK_PACKAGE_NAME", userConfig.getApkPackage()));
        userConfig.setPhoneStepTime(preferences.getInt("com.telrevio.PHONE_STEP_MODEL_IWOWN", userConfig.getPhoneStepTime()));
        userConfig.setQqToken(preferences.getString("com.telrevio.QQ_LOGIN_TOKEN", userConfig.getQqToken()));
        userConfig.setQqOpenId(preferences.getString("com.telrevio.QQ_LOGIN_OPENID", userConfig.getQqOpenId()));
        userConfig.setQQLogin(preferences.getBoolean("com.telrevio.QQ_LOGIN_ISQQLOGIN", userConfig.isQQLogin()));
        userConfig.setIsRequest(preferences.getInt("com.telrevio.IS_REQUEST", userConfig.getIsRequest()));
        userConfig.setFmVersionInfo(preferences.getString("com.telrevio.FM_VERSION_INFOMATION", userConfig.getFmVersionInfo()));
        userConfig.setDevicesInfo(preferences.getString("com.telrevio.FM_INFOMATION", userConfig.getDevicesInfo()));
        userConfig.setPower(preferences.getString("com.telrevio.DEVICES_POWER", userConfig.getPower()));
        userConfig.setRingModel(preferences.getInt("com.telrevio.RING_MODEL", userConfig.getRingModel()));
        userConfig.setRegNickName(preferences.getString("com.telrevio.REG_NICKNAME", userConfig.getRegNickName()));
        userConfig.setQqOtherlogin(preferences.getInt("com.telrevio.QQ_LOGIN_OTHER", userConfig.getQqOtherlogin()));
        userConfig.setWechatLogin(preferences.getInt("com.telrevio.WECHAT_LOGIN_OTHER", userConfig.getWechatLogin()));
        userConfig.setMessagePushError(preferences.getString("com.telrevio.MESSAGE_PUSH_AGAIN_ERROR", userConfig.getMessagePushError()));
        userConfig.setPhoneUrl(preferences.getString("com.telrevio.PHONE_MODEL_URL", userConfig.getPhoneUrl()));
        userConfig.setMessageQq(preferences.getString("com.telrevio.MESSAGE_PUSH_AGAIN_ERROR_QQ", userConfig.getMessageQq()));
        userConfig.setMessageWechat(preferences.getString("com.telrevio.MESSAGE_PUSH_AGAIN_ERROR_WEICHAT", userConfig.getMessageWechat()));
        // This is the last read. Nothing is returned and nothing is reset, so any state of the
        // passed UserConfig not covered by these keys is left as it was.
        userConfig.setMessageSms(preferences.getString("com.telrevio.MESSAGE_PUSH_AGAIN_ERROR_SMS", userConfig.getMessageSms()));

    }

    /**
     * Writes the fields of userConfig into the same file through one Editor, so all puts become
     * visible together when commit runs at the end. The editor is not cleared first, so a key
     * already in the file but not put here keeps its stored value.
     */
    public static void saveUserConfig(Context context, UserConfig userConfig) {
        // Edits collect in this Editor and do not change the stored preferences until commit is
        // called. An Editor dropped without a commit loses its edits.
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        // Passing null to putString has the same effect as remove. A null getter result therefore
        // deletes the key, and the next readUserConfig falls back to the object's current value
        // instead of restoring null.
        editor.putString("READ_DATE_TIME", userConfig.getReadSportTime());
        editor.putString("dervice_name", userConfig.getDerviceName());
        editor.putString("dervice_address", userConfig.getDerviceAddress());
        editor.putString("weight_dervice_name", userConfig.getWeightName());
        editor.putString("weight_dervice_address", userConfig.getWeightAddress());
        editor.putInt("temporary_step", userConfig.getTemporaryStep());
        editor.putInt("temporary_distance", userConfig.getTemporaryDistance());
        editor.putInt("temporary_calory", userConfig.getTemporaryCalory());
        editor.putLong("sync_timestep", userConfig.getSyncTimestep());
        editor.putBoolean("user_isfirst", userConfig.isFirst());
        editor.putString("login_username", userConfig.getUserName());
        editor.putString("login_password", userConfig.getPassword());
        editor.putString("binding_email", userConfig.getEmail());
        editor.putString("binding_phone", userConfig.getPhone());
        editor.putString("daily_sport", userConfig.getDailySport());
        editor.putString("session_id", userConfig.getSessId());
        // Key order here differs from readUserConfig; for example, firstLogin comes before
        // connect_ok_flag and SPORT_FLUSH_VIEW appears later. Order within one Editor has no
        // effect, because only the final value for each key is committed.
        editor.putBoolean("firstLogin", userConfig.isFirstLogin());
        editor.putString("connect_ok_flag", userConfig.getConnectOk());
        editor.putString("user_info", userConfig.getUserInfo());
        editor.putString("target_step_set", userConfig.getTaget_step());
        editor.putInt("progressbar_statue", userConfig.getProgressStatue());
        editor.putString("dialy_steps", userConfig.getDailyStep());
        editor.putString("dialy_caloies", userConfig.getDailycalory());
        editor.putString("dialy_distance", userConfig.getDailydistance());
        editor.putString("com.telrevio.DIALY_TIME", userConfig.getDailyTime());
        editor.putFloat("weight_progress_number", userConfig.getPreNumberProgressbar());
        editor.putFloat("weight_progress_number_temp", userConfig.getPreNumberProgressTemp());
        editor.putString("weight_scale_date", userConfig.getScaleDate());
        editor.putString("weight_scale_time", userConfig.getScaleTime());
        editor.putString("weight_scale_date_temp", userConfig.getScaleDateTemp());
        editor.putString("weight_scale_time_temp", userConfig.getScaleTimeTemp());
        editor.putString("weight_target_scale", userConfig.getTargetWeight());
        editor.putInt("weight_target_progress", userConfig.getWeightProgressbar());
        editor.putInt("clock_night_hour", userConfig.getNightHour());
        editor.putInt("clock_night_min", userConfig.getNightMin());
        editor.putInt("clock_morning_hour", userConfig.getMorningHour());
        editor.putInt("clock_morning_min", userConfig.getMorningMin());
        editor.putBoolean("clock_open_close", userConfig.isOpenOrClose());
        editor.putInt("clock_repeat_week", userConfig.getWeek());
        editor.putString("clock_repeat_str_week", userConfig.getStrweek());
        editor.putString("com.telrevio.CLOCK_NIGHTSLEEP_TIME", userConfig.getNightSleepTime());
        editor.putString("com.telrevio.CLOCK_MORNING_TIME", userConfig.getMorningWakeupTime());
        editor.putInt("sedentary_start_hour", userConfig.getStartHour());
        editor.putInt("sedentary_end_hour", userConfig.getEndHour());
        editor.putInt("sedentary_week_int", userConfig.getRepeatWeek());
        editor.putString("sedentary_week_string", userConfig.getStrWeekrepeat());
        editor.putBoolean("sedentary_open_or_close", userConfig.isSendaryOpenorclose());
        editor.putString("com.telrevio.PERSON_SEDENTARY_TIME", userConfig.getSedentaryTime());
        editor.putBoolean("zero_open_or_close", userConfig.isZeroOpenorclose());
        editor.putString("zero_friend_name", userConfig.getFriendName());
        editor.putString("zero_friend_id", userConfig.getFriendnameId());
        editor.putString("zero_greetings", userConfig.getZeroGreetings());
        editor.putBoolean("powersaving_open_or_close", userConfig.isPowerSaving());
        editor.putBoolean("searching_devices", userConfig.isSearching());
        editor.putBoolean("com.telrevio.SPORT_FLUSH_VIEW", userConfig.isReflush());
        editor.putString("com.telrevio.PERSON_USER_PHOTO", userConfig.getPhotoURL());
        editor.putString("com.telrevio.PERSON_USER_GENDER", userConfig.getGender());
        editor.putString("com.telrevio.PERSON_USER_PHOTO_BITMAP", userConfig.getBitmap());
        editor.putInt("com.telrevio.UPLOAD_APP_VISON", userConfig.getAppVision());
        editor.putString("com.telrevio.UPLOAD_APP_URL", userConfig.getUrl());
        editor.putString("com.telrevio.UPLOAD_APP_NEW_VERSION", userConfig.getVer());
        editor.putString("com.telrevio.UPLOAD_APP_UPLOAD_DETIAL", userConfig.getUpdateDetail());
        editor.putInt("com.telrevio.PERSON_GRADE_GRADE", userConfig.getGrade());
        editor.putInt("com.telrevio.PERSON_GRADE_LEVEL", userConfig.getLevel());
        editor.putFloat("com.telrevio.PERSON_GRADE_CALORIEFORUPDATE", userConfig.getCalorieForUpdate());
        editor.putFloat("com.telrevio.PERSON_GRADE_UPDATERATIO", userConfig.getUpdateRatio());
        editor.putLong("com.telrevio.NEWUID", userConfig.getNewUID());
        editor.putString("com.telrevio.HX_PASSWORD", userConfig.getHxPassword());
        editor.putBoolean("com.telrevio.PHOEN_GSENSOR", userConfig.isGsensor());
        editor.putBoolean("com.telrevio.SPALISH_ACTIVITY", userConfig.isSpalish());
        editor.putBoolean("com.telrevio.SPALISH_CONNECT_DEVICES", userConfig.isSpalistConnect());
        editor.putInt("com.telrevio.SPALISH_CONNECT_DEVICES_SPORTNADHEALTH", userConfig.getSpalistConnectflag());
        editor.putString("com.telrevio.QQ_INFORMATION_ALERT", userConfig.getQqPackageName());
        editor.putString("com.telrevio.WEIXING_INFORMATION_ALERT", userConfig.getWeiChatPackageName());
        editor.putBoolean("com.telrevio.IS_QQ_OPEN", userConfig.isQqOpen());
        editor.putBoolean("com.telrevio.IS_WEIXING_OPEN", userConfig.isWeiChatOpen());
        editor.putBoolean("com.telrevio.APP_VERSION_UPDATE", userConfig.isUpadate());
        editor.putLong("com.telrevio.STEP_MOLDER_SWITCH", userConfig.getSwitchPhone());
        editor.putLong("com.telrevio.STEP_MOLDER_SWITCH_WRISTBAND", userConfig.getSwitchWristband());
        editor.putBoolean("com.telrevio.IS_GESTURE_OPEN", userConfig.isGesture());
        editor.putBoolean("com.telrevio.IS_LIGTH_OPEN", userConfig.isLight());
        editor.putBoolean("com.telrevio.IS_ENGLISHUNIT", userConfig.isEnglishUnit());
        editor.putBoolean("com.telrevio.IS_HOURSUNIT", userConfig.isIs24Hours());
        editor.putString("com.telrevio.SMS_APK_NAME", userConfig.getApkName());
        editor.putString("com.telrevio.SMS_APK_PACKAGE_NAME", userConfig.getApkPackage());
        editor.putInt("com.telrevio.PHONE_STEP_MODEL_IWOWN", userConfig.getPhoneStepTime());
        editor.putString("com.telrevio.QQ_LOGIN_TOKEN", userConfig.getQqToken());
        editor.putString("com.telrevio.QQ_LOGIN_OPENID", userConfig.getQqOpenId());
        editor.putBoolean("com.telrevio.QQ_LOGIN_ISQQLOGIN", userConfig.isQQLogin());
        editor.putBoolean("com.telrevio.AUTO_SLEEP_BUTTON", userConfig.isAutoSleep());
        editor.putInt("com.telrevio.IS_REQUEST", userConfig.getIsRequest());
        editor.putString("com.telrevio.FM_VERSION_INFOMATION", userConfig.getFmVersionInfo());
        editor.putString("com.telrevio.FM_INFOMATION", userConfig.getDevicesInfo());
        editor.putString("com.telrevio.DEVICES_POWER", userConfig.getPower());
        editor.putInt("com.telrevio.RING_MODEL", userConfig.getRingModel());
        editor.putString("com.telrevio.REG_NICKNAME", userConfig.getRegNickName());
        editor.putInt("com.telrevio.QQ_LOGIN_OTHER", userConfig.getQqOtherlogin());
        editor.putInt("com.telrevio.WECHAT_LOGIN_OTHER", userConfig.getWechatLogin());
        editor.putString("com.telrevio.MESSAGE_PUSH_AGAIN_ERROR", userConfig.getMessagePushError());
        editor.putString("com.telrevio.PHONE_MODEL_URL", userConfig.getPhoneUrl());
        editor.putString("com.telrevio.MESSAGE_PUSH_AGAIN_ERROR_QQ", userConfig.getMessageQq());
        editor.putString("com.telrevio.MESSAGE_PUSH_AGAIN_ERROR_SMS", userConfig.getMessageSms());
        editor.putString("com.telrevio.MESSAGE_PUSH_AGAIN_ERROR_WEICHAT", userConfig.getMessageWechat());
        // commit writes the batch to disk synchronously on the calling thread and returns a
        // success flag, which this method does not inspect. Because the call blocks until the
        // write finishes, calling saveUserConfig on the main thread holds that thread for the
        // length of the disk write.
        editor.commit();
    }

    /**
     * Removes every key in the file, including any that saveUserConfig does not write. After this,
     * readUserConfig leaves every field of the passed object at its current value.
     */
    public static void clearUserConfig(Context context) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        // clear() marks the whole file for removal and commit applies it synchronously. This is
        // the only edit in the batch, so the file ends up with no entries.
        editor.clear().commit();
    }

    /**
     * Deletes a single entry by name, with the key before the Context, unlike the other methods.
     * The string must match one of the keys used above exactly, including case and prefix;
     * otherwise no stored value changes.
     */
    public static void removePre(String key, Context context) {
        SharedPreferences.Editor editor = getDefaultSharedPreferences(context).edit();
        // Removing a key that is not present is not an error, and the stored data stays as it was.
        // commit still runs synchronously on the calling thread.
        editor.remove(key).commit();
    }

}
