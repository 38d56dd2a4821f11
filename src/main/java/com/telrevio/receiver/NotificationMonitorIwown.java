/*
 * Forwards phone notifications to a paired wrist band as alerts. Each posted notification that
 * isn't ongoing goes to storeNotification, which turns the package name into an app label, picks a
 * display text and routes by package: SMS-like apps to showSms when smsAlert is on, the configured
 * QQ and WeChat packages to a path that records the text in softDao before sending, and other apps
 * only when softDao holds a record for the package. Repeats are held back by comparing the text,
 * ignoring case, with the last text that UserConfig keeps for that channel, and for QQ and WeChat
 * also by a softDao count. The band write depends on ZeronerApplication.newAPI and on the model
 * parsed from the stored device-info JSON; models whose name contains "5+" or "V6" get the text
 * itself, cut by a weighted length. updateCurrentNotifications repeats this routing over a
 * snapshot of active notifications that getCurrentNotifications hands out.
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

/**
 * Android runs onCreate before it delivers any notification callback, and that order matters:
 * every method below reads mContext and softDao, which only onCreate sets.
 */
public class NotificationMonitorIwown extends NotificationListenerService {

    /**
     * Set on every onNotificationPosted call, ongoing notifications included, because the
     * assignment comes after the ongoing check rather than inside it. Being static, it can be read
     * without a reference to the service.
     */
    public static StatusBarNotification mPostedNotification;
    /**
     * Last notification handed to onNotificationRemoved; written only there.
     */
    public static StatusBarNotification mRemovedNotification;
    /**
     * Holds at most one element in this class: updateCurrentNotifications adds a null slot when
     * the list is empty, then overwrites index 0 with the latest array from
     * getActiveNotifications.
     */
    public static List<StatusBarNotification[]> mCurrentNotifications = new ArrayList<>();
    /**
     * Read here only for the two log lines; nothing in this class changes it from 0.
     */
    public static int mCurrentNotificationsCounts = 0;
    public static boolean isNotificationAccessEnabled = false;
    /**
     * Working copies of the last chosen text for each channel. The band paths shorten them in
     * place, so after a send they can be shorter than the full text that was stored in UserConfig.
     */
    public String stringSms = "";
    public String stringQQ = "";
    public String stringWechat = "";
    public String softOther = "";
    /**
     * Set to the service itself in onCreate; every UserConfig and WristBandDevice lookup passes
     * it.
     */
    private Context mContext;
    /**
     * Serves three jobs: the deleteDatabyDate call after each post or removal, the QQ and WeChat
     * history check and insert, and the lookup that decides whether another app may be forwarded.
     */
    private SoftPushDAO softDao;
    /**
     * Parsed again from the device-info JSON before each model check, so it reflects whatever JSON
     * UserConfig holds at that moment.
     */
    private FMdeviceInfo fMdeviceInfo;
    /**
     * Texts already forwarded for other apps. onNotificationRemoved clears it on any removal, not
     * only the removal of a forwarded notification.
     */
    private List<String> strs = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("onCreate...");
        mContext = this;
        // The cast relies on DaoFactory returning a SoftPushDAO for SOFT_PUSH; anything else
        // throws ClassCastException here, before any callback can run.
        softDao = (SoftPushDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.SOFT_PUSH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LogUtil.i("==========================6p通知中心见鬼去吧========================");
        // Ongoing notifications, such as progress bars or foreground-service entries, are never
        // forwarded, yet they still update mPostedNotification and still reach deleteDatabyDate
        // below.
        if (!sbn.isOngoing()) { //FLAG_ONGOING_EVENT
            storeNotification(sbn);
        }
        LogUtil.i("have " + mCurrentNotificationsCounts + "onNotificationPosted active notifications");
        mPostedNotification = sbn;
        DateUtil date = new DateUtil(new Date());
        // Runs on every post, after storeNotification, with the user id as a string and the
        // current year, month, day and hour taken from one DateUtil instance.
        softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID() + "", date.getYear(), date.getMonth(), date.getDay(), date.getHour());

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtil.i("==========================6ppppppp通知中心见鬼去吧========================");
        LogUtil.i("have " + mCurrentNotificationsCounts + "removed... active notifications");
        mRemovedNotification = sbn;
        // Emptying strs lets an other-app text that was forwarded earlier pass that check again.
        strs.clear();

        DateUtil date = new DateUtil(new Date());
        // Same call and arguments as in onNotificationPosted, so removals also trigger it for the
        // current hour.
        softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID() + "", date.getYear(), date.getMonth(), date.getDay(), date.getHour());
    }

    @SuppressLint("NewApi")
    private void storeNotification(StatusBarNotification sbn) {
        try {
            String appName = sbn.getPackageName();
            // apkPackage keeps the raw package name for routing; appName becomes the label users
            // see, when one can be found.
            String apkPackage = appName;
            try {
                PackageManager pm = getPackageManager();
                // If the package can't be resolved, the catch leaves appName as the package name.
                // That matters for the title comparisons below and for the label sent by the
                // other-app branch.
                ApplicationInfo info = pm.getApplicationInfo(appName, 0);
                appName = pm.getApplicationLabel(info).toString();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String info = null;
            // Example: title "Alice", text "hi", label "Messages" gives "Alice". Title "Messages",
            // which equals the label, with text "hi" gives "hi". An empty title gives the text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && sbn.getNotification().extras != null) {
                info = sbn.getNotification().extras.getString("android.title");
                if (info == null || "".equals(info)) {
                    info = sbn.getNotification().extras.getString("android.text");
                } else {
                    if (info.equals(appName)) {
                        String otherInfo = sbn.getNotification().extras.getString("android.text");
                        if (otherInfo != null && !"".equals(otherInfo)) {
                            info = otherInfo;
                        }
                    }
                }
            }
            if ((info == null || "".equals(info)) && sbn.getNotification().tickerText != null) {
                info = sbn.getNotification().tickerText.toString();
            } else {
                if (appName.equals(info) && sbn.getNotification().tickerText != null) {
                    String otherInfo = sbn.getNotification().tickerText.toString();
                    if (otherInfo != null && !"".equals(otherInfo)) {
                        info = otherInfo;
                    }
                }
            }
            // Whenever ticker text exists it replaces the title or text picked above. A
            // notification without ticker text keeps that title or text.
            if (sbn.getNotification().tickerText != null) {
                info = sbn.getNotification().tickerText.toString();
            }
            LogUtil.i("通知中心内容：", info + "通知中心appName" + appName + "apkPackage+" + apkPackage);
            // The configured package is matched by indexOf, so it may occur anywhere in the
            // notification's package name. The text is stored and saved before showSms, so the
            // same text, in any letter case, won't be forwarded twice in a row.
            if (UserConfig.getInstance(mContext).getApkPackage() != null && (apkPackage.indexOf(UserConfig.getInstance(mContext).getApkPackage()) > -1) && ZeronerApplication.smsAlert) {
                if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(info)) {
                    stringSms = info;
                    UserConfig.getInstance(mContext).setMessageSms(stringSms);
                    UserConfig.getInstance(mContext).save(mContext);
                    showSms(sbn);
                }
            } else if (ZeronerApplication.smsAlert && UserConfig.getInstance(mContext).getApkPackage() != null) {
                // Only these four spellings match; a package containing "Sms" or "Mms" fails all
                // four tests.
                if (apkPackage.indexOf("sms") > -1 || apkPackage.indexOf("SMS") > -1 || apkPackage.indexOf("MMS") > -1 || apkPackage.indexOf("mms") > -1) {
                    if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(apkPackage)) {
                        stringSms = info;
                        UserConfig.getInstance(mContext).setMessageSms(stringSms);
                        UserConfig.getInstance(mContext).save(mContext);
                        showSms(sbn);
                    }
                }

                if (apkPackage.indexOf("com.android.contacts") > -1) {
                    if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(info)) {
                        stringSms = apkPackage;
                        UserConfig.getInstance(mContext).setMessageSms(stringSms);
                        UserConfig.getInstance(mContext).save(mContext);
                        showSms(sbn);
                    }
                }
                if (apkPackage.indexOf("com.huawei.message") > -1) {
                    if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(apkPackage)) {
                        stringSms = apkPackage;
                        UserConfig.getInstance(mContext).setMessageSms(stringSms);
                        UserConfig.getInstance(mContext).save(mContext);
                        showSms(sbn);
                    }
                }
            }
            // Matching on the QQ package ignores case. When the band is disconnected nothing is
            // stored, so the same text can still be sent once the band connects.
            if (apkPackage.equalsIgnoreCase(UserConfig.getInstance(mContext).getQqPackageName())) {
                if (WristBandDevice.getInstance(mContext).isConnected()) {
                    // First repeat check: compares with the last QQ text kept in UserConfig,
                    // ignoring case.
                    if (!UserConfig.getInstance(mContext).getMessageQq().equalsIgnoreCase(info)) {
                        stringQQ = info;
                        UserConfig.getInstance(mContext).setMessageQq(stringQQ);
                        UserConfig.getInstance(mContext).save(mContext);

                        // Second repeat check: insert and send happen only when softDao counts no
                        // earlier record with this uid and text. The record holds the full text,
                        // because it is saved before the length cut below.
                        if (softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID() + "", stringQQ) <= 0) {
                            PushSoft entity1 = new PushSoft();
                            DateUtil date = new DateUtil(new Date());
                            entity1.setUid(UserConfig.getInstance(mContext).getNewUID() + "");
                            entity1.setYear(date.getYear());
                            entity1.setMonth(date.getMonth());
                            entity1.setDay(date.getDay());
                            entity1.setFlag1(date.getHour());
                            entity1.setMessage(stringQQ);
                            entity1.setFlag1(date.getHour());
                            softDao.insert(entity1);
                            // Called right after the insert, with the same date fields that were
                            // just stored in the record.
                            softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID() + "", date.getYear(), date.getMonth(), date.getDay(), date.getHour());
                            // There are three outcomes. With newAPI, stored device info and a "5+"
                            // or "V6" model, the text goes through writeWristBandFontLibrary; with
                            // newAPI otherwise, only the label goes through
                            // writeWristBandSmsAlertNew; without newAPI, the label goes through
                            // writeWristBandSmsAlert.
                            if (ZeronerApplication.newAPI) {
                                if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                                    fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                                    // indexOf matches anywhere in the model name, so "I5+" also
                                    // takes this branch.
                                    if (fMdeviceInfo.getModel().indexOf("5+") != -1 || fMdeviceInfo.getModel().indexOf("V6") != -1) {
                                        // wide characters count as 3 bytes, the band accepts at most 198
                                        int index = 0;
                                        for (int j = 0; j < stringQQ.length(); j++) {
                                            // Chars 64 to 96 ('@', 'A' to 'Z', '[' to '`') and
                                            // every char of 128 or above weigh 3; digits, space,
                                            // lowercase letters and the other chars under 128
                                            // weigh 1. With 70 Chinese chars, 66 reach 198 and the
                                            // 67th makes 201, so substring(0, 66) keeps 66. With
                                            // 250 lowercase letters, 198 are kept.
                                            if (stringQQ.charAt(j) >= 64 && (stringQQ.charAt(j) >= 128 || stringQQ.charAt(j) <= 96)) {
                                                index += 3;
                                            } else {
                                                index += 1;
                                            }
                                            if (index > 66 * 3) {
                                                stringQQ = stringQQ.substring(0, j);
                                                break;
                                            }
                                        }
                                        // The weighted limit covers only the message; the "QQ|"
                                        // prefix is added after the cut and is not counted.
                                        WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "QQ" + "|" + stringQQ);

                                    } else {
                                        WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "QQ");
                                    }
                                } else {
                                    WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "QQ");
                                }
                            } else {
                                WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, "QQ");
                            }
                        }
                    }
                }

            } else if (apkPackage.equalsIgnoreCase(UserConfig.getInstance(mContext).getWeiChatPackageName())) {
                if (WristBandDevice.getInstance(mContext).isConnected()) {
                    if (!UserConfig.getInstance(mContext).getMessageWechat().equalsIgnoreCase(info)) {
                        stringWechat = info;
                        UserConfig.getInstance(mContext).setMessageWechat(stringWechat);
                        UserConfig.getInstance(mContext).save(mContext);
                        // As with QQ, the softDao record stores the full text, and the band only
                        // gets a send when no matching record exists yet.
                        if (softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID() + "", stringWechat) <= 0) {
                            PushSoft entity1 = new PushSoft();
                            DateUtil date = new DateUtil(new Date());
                            entity1.setUid(UserConfig.getInstance(mContext).getNewUID() + "");
                            entity1.setYear(date.getYear());
                            entity1.setMonth(date.getMonth());
                            entity1.setDay(date.getDay());
                            entity1.setMessage(stringWechat);
                            entity1.setFlag1(date.getHour());
                            softDao.insert(entity1);
                            softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID() + "", date.getYear(), date.getMonth(), date.getDay(),
                                    date.getHour());
                            if (ZeronerApplication.newAPI) {
                                if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                                    fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                                    // Same weighted cut as for QQ: the text is cut before the
                                    // weighted total would go past 198, and the 微信 prefix is added
                                    // after the cut.
                                    if (fMdeviceInfo.getModel().indexOf("5+") != -1 || fMdeviceInfo.getModel().indexOf("V6") != -1) {
                                        int index = 0;
                                        for (int j = 0; j < stringWechat.length(); j++) {
                                            if (stringWechat.charAt(j) >= 64 && (stringWechat.charAt(j) >= 128 || stringWechat.charAt(j) <= 96)) {
                                                index += 3;
                                            } else {
                                                index += 1;
                                            }
                                            if (index > 66 * 3) {
                                                stringWechat = stringWechat.substring(0, j);
                                                break;
                                            }
                                        }

                                        WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "微信" + "|" + stringWechat);
                                    } else {
                                        WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,
                                                "微信");
                                    }
                                } else {
                                    WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "微信");
                                }
                            } else {
                                WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, "微信");
                            }
                        }
                    }
                }
            } else { // 其他APP推送通知
                // Only packages for which softDao.query returns a record are forwarded. Unlike QQ
                // and WeChat, this branch checks neither newAPI nor a history count, and it sends
                // nothing when no device info is stored.
                if (softDao.query(apkPackage) != null) {
                    if (WristBandDevice.getInstance(mContext).isConnected()) {
                        // Two guards: the text must differ, ignoring case, from the last other-app
                        // text, and strs must not contain apkPackage.
                        if (!UserConfig.getInstance(mContext).getMessagePushError().equalsIgnoreCase(info) && !strs.contains(apkPackage)) {
                            softOther = info;
                            if (!strs.contains(softOther)) {
                                strs.add(softOther);
                            }
                            UserConfig.getInstance(mContext).setMessagePushError(softOther);
                            UserConfig.getInstance(mContext).save(mContext);
                            LogUtil.i("info", softOther);
                            if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                                fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                                // A "5+" or "V6" model gets the cut text with no app prefix. Any
                                // other model gets only appName, the resolved label or the package
                                // name.
                                if (fMdeviceInfo.getModel().indexOf("5+") != -1 || fMdeviceInfo.getModel().indexOf("V6") != -1) {
                                    int index = 0;
                                    // An empty text on these models sends nothing, although it has
                                    // already been saved as the last other-app text.
                                    if (softOther.length() != 0) {
                                        for (int j = 0; j < softOther.length(); j++) {
                                            if (softOther.charAt(j) >= 64 && (softOther.charAt(j) >= 128 || softOther.charAt(j) <= 96)) {
                                                index += 3;
                                            } else {
                                                index += 1;
                                            }

                                            if (index > 66 * 3) {
                                                softOther = softOther.substring(0, j);
                                                break;
                                            }
                                        }

                                        WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, softOther);
                                    }
                                } else {
                                    WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, appName);
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Prints the trace and returns normally, so the callback that called this method still
            // runs its deleteDatabyDate step.
            e.printStackTrace();
        }
    }

    /**
     * Repeats the routing of storeNotification over every active notification, with two
     * differences: ongoing ones are not filtered out, and tickerText is used directly instead of
     * the title and text choice. A notification without ticker text throws NullPointerException,
     * which the outer catch turns into the end of the whole pass.
     */
    private void updateCurrentNotifications() {
        try {
            StatusBarNotification[] activeNos = getActiveNotifications();

            // Creates index 0 so that set(0, ...) can't throw IndexOutOfBoundsException on the
            // first pass.
            if (mCurrentNotifications.size() == 0) {
                mCurrentNotifications.add(null);
            }
            mCurrentNotifications.set(0, activeNos);

            // Reads back the array just stored; it is the same object that getCurrentNotifications
            // returns.
            StatusBarNotification[] notifications = mCurrentNotifications.get(0);
            for (int i = 0; i < notifications.length; i++) {
                // Same SMS test as in storeNotification, applied to each notification's package
                // name.
                if (UserConfig.getInstance(mContext).getApkPackage() != null && (notifications[i].getPackageName().indexOf(UserConfig.getInstance(mContext).getApkPackage()) > -1) && ZeronerApplication.smsAlert) {
                    if (UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(notifications[i].getNotification().tickerText.toString())) {
                        // continue skips the rest of the loop body for this notification,
                        // including the QQ, WeChat and other-app checks.
                        continue;
                    }
                    stringSms = notifications[i].getNotification().tickerText.toString();
                    UserConfig.getInstance(mContext).setMessageSms(stringSms);
                    UserConfig.getInstance(mContext).save(mContext);
                    showSms(notifications[i]);
                } else if (ZeronerApplication.smsAlert && UserConfig.getInstance(mContext).getApkPackage() != null) {
                    // Same four spellings as in storeNotification; each match compares and stores
                    // the ticker text.
                    if (notifications[i].getPackageName().indexOf("sms") > -1 || notifications[i].getPackageName().indexOf("SMS") > -1
                            || notifications[i].getPackageName().indexOf("MMS") > -1 || notifications[i].getPackageName().indexOf("mms") > -1) {
                        if (UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(notifications[i].getNotification().tickerText.toString())) {
                            continue;
                        }
                        stringSms = notifications[i].getNotification().tickerText.toString();
                        UserConfig.getInstance(mContext).setMessageSms(stringSms);
                        UserConfig.getInstance(mContext).save(mContext);
                        showSms(notifications[i]);
                    }
                    if (notifications[i].getPackageName().indexOf("com.android.contacts") > -1) {
                        if (!UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(notifications[i].getNotification().tickerText.toString())) {
                            stringSms = notifications[i].getNotification().tickerText.toString();
                            UserConfig.getInstance(mContext).setMessageSms(stringSms);
                            UserConfig.getInstance(mContext).save(mContext);
                            showSms(notifications[i]);
                        }
                    }
                    if (notifications[i].getPackageName().indexOf("com.huawei.message") > -1) {
                        if (UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(notifications[i].getNotification().tickerText.toString())) {
                            continue;
                        }
                        stringSms = notifications[i].getNotification().tickerText.toString();
                        UserConfig.getInstance(mContext).setMessageSms(stringSms);
                        UserConfig.getInstance(mContext).save(mContext);
                        showSms(notifications[i]);
                    }
                }
                // Same QQ flow as in storeNotification, with the ticker text as the message, and
                // the same two repeat checks before inserting and sending.
                if (notifications[i].getPackageName().equalsIgnoreCase(UserConfig.getInstance(mContext).getQqPackageName())) {
                    if (WristBandDevice.getInstance(mContext).isConnected()) {
                        if (!UserConfig.getInstance(mContext).getMessageQq().equalsIgnoreCase(notifications[i].getNotification().tickerText.toString())) {
                            stringQQ = notifications[i].getNotification().tickerText.toString();
                            UserConfig.getInstance(mContext).setMessageQq(stringQQ);
                            UserConfig.getInstance(mContext).save(mContext);
                            if (softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID() + "", stringQQ) <= 0) {
                                PushSoft entity1 = new PushSoft();
                                DateUtil date = new DateUtil(new Date());
                                entity1.setUid(UserConfig.getInstance(mContext).getNewUID() + "");
                                entity1.setYear(date.getYear());
                                entity1.setMonth(date.getMonth());
                                entity1.setDay(date.getDay());
                                entity1.setFlag1(date.getHour());
                                entity1.setMessage(stringQQ);
                                entity1.setFlag1(date.getHour());
                                softDao.insert(entity1);
                                softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID() + "", date.getYear(), date.getMonth(), date.getDay(), date.getHour());

                                if (ZeronerApplication.newAPI) {
                                    if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                                        fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                                        // Same weighted cut: the text is cut before the weighted
                                        // total would go past 198, so 67 Chinese chars become 66.
                                        if (fMdeviceInfo.getModel().indexOf("5+") != -1 || fMdeviceInfo.getModel().indexOf("V6") != -1) {
                                            int index = 0;
                                            for (int j = 0; j < stringQQ.length(); j++) {

                                                if (stringQQ.charAt(j) >= 64 && (stringQQ.charAt(j) >= 128 || stringQQ.charAt(j) <= 96)) {
                                                    index += 3;
                                                } else {
                                                    index += 1;
                                                }
                                                if (index > 66 * 3) {
                                                    stringQQ = stringQQ.substring(0, j);
                                                    break;
                                                }
                                            }

                                            WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "QQ" + "|" + stringQQ);

                                        } else {
                                            WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "QQ");
                                        }
                                    } else {
                                        WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "QQ");
                                    }
                                } else {
                                    WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, "QQ");
                                }
                            }
                        }
                    }


                } else if (notifications[i].getPackageName().equalsIgnoreCase(UserConfig.getInstance(mContext).getWeiChatPackageName())) {
                    if (WristBandDevice.getInstance(mContext).isConnected()) {
                        if (!UserConfig.getInstance(mContext).getMessageWechat().equalsIgnoreCase(notifications[i].getNotification().tickerText.toString())) {
                            stringWechat = notifications[i].getNotification().tickerText.toString();
                            UserConfig.getInstance(mContext).setMessageWechat(stringWechat);
                            UserConfig.getInstance(mContext).save(mContext);
                            if (softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID() + "", stringWechat) <= 0) {
                                PushSoft entity1 = new PushSoft();
                                DateUtil date = new DateUtil(new Date());
                                entity1.setUid(UserConfig.getInstance(mContext).getNewUID() + "");
                                entity1.setYear(date.getYear());
                                entity1.setMonth(date.getMonth());
                                entity1.setDay(date.getDay());
                                entity1.setMessage(stringWechat);
                                entity1.setFlag1(date.getHour());
                                softDao.insert(entity1);
                                softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID() + "", date.getYear(), date.getMonth(), date.getDay(), date.getHour());
                                if (ZeronerApplication.newAPI) {
                                    if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                                        fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                                        if (fMdeviceInfo.getModel().indexOf("5+") != -1 || fMdeviceInfo.getModel().indexOf("V6") != -1) {
                                            int index = 0;
                                            for (int j = 0; j < stringWechat.length(); j++) {
                                                if (stringWechat.charAt(j) >= 64 && (stringWechat.charAt(j) >= 128 || stringWechat.charAt(j) <= 96)) {
                                                    index += 3;
                                                } else {
                                                    index += 1;
                                                }
                                                if (index > 66 * 3) {
                                                    stringWechat = stringWechat.substring(0, j);
                                                    break;

                                                }
                                            }

                                            WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "微信" + "|" + stringWechat);
                                        } else {
                                            WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,
                                                    "微信");
                                        }
                                    } else {
                                        WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "微信");
                                    }
                                } else {
                                    WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, "微信");
                                }
                            }
                        }
                    }
                } else { // 其他APP推送通知
                    // Same registration check as in storeNotification; for models other than "5+"
                    // and "V6", the label comes from the softDao record's getAppName rather than
                    // from PackageManager.
                    if (softDao.query(notifications[i].getPackageName()) != null) {
                        if (WristBandDevice.getInstance(mContext).isConnected()) {
                            // Same two guards as in storeNotification: a new text, and a package
                            // that is not in strs.
                            if (!UserConfig.getInstance(mContext).getMessagePushError().equalsIgnoreCase(notifications[i].getNotification().tickerText.toString()) && !strs.contains(notifications[i].getPackageName())) {
                                softOther = notifications[i].getNotification().tickerText.toString();
                                if (!strs.contains(softOther)) {
                                    strs.add(softOther);
                                }
                                UserConfig.getInstance(mContext).setMessagePushError(softOther);
                                UserConfig.getInstance(mContext).save(mContext);

                                LogUtil.i("info", softOther);
                                if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                                    fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                                    // The model is checked for "5+" or "V6" here as well, so "I5+"
                                    // takes this branch too.
                                    if (fMdeviceInfo.getModel().indexOf("5+") != -1 || fMdeviceInfo.getModel().indexOf("V6") != -1) {
                                        int index = 0;
                                        if (softOther.length() != 0) {
                                            for (int j = 0; j < softOther.length(); j++) {
                                                if (softOther.charAt(j) >= 64 && (softOther.charAt(j) >= 128 || softOther.charAt(j) <= 96)) {
                                                    index += 3;
                                                } else {
                                                    index += 1;
                                                }
                                                if (index > 66 * 3) {
                                                    softOther = softOther.substring(0, j);
                                                    break;
                                                }
                                            }

                                            WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, softOther);
                                        } else {
                                            // return leaves the whole method, so an empty
                                            // other-app text on a "5+" or "V6" model also ends the
                                            // pass over the remaining notifications.
                                            return;
                                        }
                                    } else {
                                        WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,
                                                softDao.query(notifications[i].getPackageName()).getAppName());
                                    }
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Any exception ends the pass here. Notifications after the one that failed are not
            // routed until the next call.
            LogUtil.e("Should not be here!!");
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Gson on every call. Malformed JSON makes Gson throw JsonSyntaxException, which
     * nothing catches here and which reaches the caller's catch block.
     */
    private FMdeviceInfo jsonToFMdeviceInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, FMdeviceInfo.class);
    }

    //去除字符串中指定的字符
    public String remove(String str, char ch) {
        // Copies every char except each occurrence of ch; remove("+86 138", ' ') gives "+86138".
        // An empty str gives "", and a null str throws NullPointerException at length().
        StringBuffer buffer = new StringBuffer();
        int len = str.length();
        char c;
        for (int i = 0; i < len; i++) {
            c = str.charAt(i);
            if (c != ch) {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Reads tickerText rather than the text chosen by storeNotification, so it needs ticker text.
     * Without it the NullPointerException has no catch here and ends the caller's work for that
     * notification. The method works out a sender name and sends it in the form the band model
     * needs.
     */
    private void showSms(StatusBarNotification sbn) {
        // While smsFlag is 1 nothing is sent. Any other value is set to 2 before sending, even
        // when the band later turns out to be disconnected.
        if (ZeronerApplication.smsFlag != 1) {
            ZeronerApplication.smsFlag = 2;
            String number = sbn.getNotification().tickerText.toString().trim();
            // "Alice: hello" trims and splits into "Alice" and " hello"; a ticker text with no
            // colon stays one element holding the whole text.
            String[] arrays = number.split(":");
            String peopleName = null;

            // split always returns at least one element, so these checks always pass. If no device
            // info is stored, peopleName is the part before the first colon, as for other models.
            if (arrays.length != 0) {
                if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                    fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                    // Only an exact "I5+" match, ignoring case, keeps the whole text, so that
                    // model gets "Alice: hello" while other models get "Alice".
                    if ("I5+".equalsIgnoreCase(fMdeviceInfo.getModel())) {
                        peopleName = number;
                    } else {
                        peopleName = arrays[0];
                    }
                } else {
                    peopleName = arrays[0];
                }
            }
            if (arrays.length != 0) {
                // Only a leading +86 is removed, and only once; other country codes stay as they
                // are.
                if (peopleName.startsWith("+86")) {
                    peopleName = peopleName.substring(3, peopleName.length());
                }
            }
            // Any char of 128 or above marks the name as non-English. That choice cuts the name to
            // 11 chars for English and 6 for other text.
            boolean alleng = true;
            for (int k = 0; k < peopleName.length(); k++) {
                if (peopleName.charAt(k) >= 128) { // 判断只要不是英文就算中文
                    alleng = false;
                }
            }
            // A disconnected band gets nothing, and nothing is queued for later, while smsFlag
            // stays at 2.
            if (WristBandDevice.getInstance(this).isConnected()) {
                if (ZeronerApplication.newAPI) {
                    // Under newAPI, no stored device info means no SMS alert is sent at all.
                    if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                        fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                        // "I5+" also contains "5+", so it takes this branch and sends the whole
                        // text.
                        if (fMdeviceInfo.getModel().indexOf("5+") != -1 || fMdeviceInfo.getModel().indexOf("V6") != -1) {
                            int index = 0;
                            for (int j = 0; j < peopleName.length(); j++) {

                                // Same weighting as the message paths: "Alice" weighs 3 + 1 + 1 +
                                // 1 + 1 = 7, far under the 198 limit.
                                if (peopleName.charAt(j) >= 64 && (peopleName.charAt(j) >= 128 || peopleName.charAt(j) <= 96)) {
                                    index += 3;
                                } else {
                                    index += 1;
                                }
                                if (index > 66 * 3) {
                                    peopleName = peopleName.substring(0, j);
                                    break;

                                }
                            }

                            // The 短信 prefix is added after the cut, so the limit covers only
                            // peopleName.
                            WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "短信" + "|" + peopleName);
                        } else {
                            if (alleng) {
                                // These cuts use peopleName, the sender: "+8613800000000: hi"
                                // sends 13800000000.
                                if (peopleName.length() >= 11) {
                                    WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, peopleName.substring(0, 11));
                                } else {
                                    WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, peopleName.substring(0,
                                            peopleName.length()));
                                }
                            } else {
                                // A non-English name of 8 chars keeps its first 6; one of 4 chars
                                // is sent whole.
                                if (peopleName.length() >= 6) {
                                    WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, peopleName.substring(0, 6));
                                } else {
                                    WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, peopleName.substring(0,
                                            peopleName.length()));
                                }
                            }
                        }
                    }
                } else {
                    // The old API path skips the device-info check and applies the same 11 and 6
                    // char cuts through writeWristBandSmsAlert.
                    if (alleng) {
                        if (peopleName.length() >= 11) {
                            WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, peopleName.substring(0, 11));
                        } else {
                            WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, peopleName.substring(0, peopleName.length()));
                        }
                    } else {
                        if (peopleName.length() >= 6) {
                            WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, peopleName.substring(0, 6));
                        } else {
                            WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, peopleName.substring(0, peopleName.length()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null until updateCurrentNotifications has created the slot, and after that the
     * stored array itself rather than a copy, so changes made by a caller show up in the shared
     * snapshot.
     */
    public static StatusBarNotification[] getCurrentNotifications() {
        StatusBarNotification[] notifications;
        if (mCurrentNotifications.size() == 0) {
            LogUtil.i("mCurrentNotifications size is ZERO!!");
            notifications = null;
        } else {
            notifications = mCurrentNotifications.get(0);
        }
        return notifications;
    }


}
