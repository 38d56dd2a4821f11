/*
 * Listens to the system notification feed and forwards new message text from SMS-like packages,
 * the configured QQ and WeChat packages, and apps that have a row in the soft-push table to a
 * connected wristband. Each scan reads all active notifications and keeps the latest array in a
 * static list that the cancel receiver also reads. Before sending, a scan skips any notification
 * whose ticker text equals the last text saved in UserConfig for its category, so repeated scans
 * do not resend the same message. Text for models whose name contains "5+" is cut to 32 width
 * units and sent with writeWristBandMoreTimeNew, while other models get a label or a short prefix
 * through the SMS-alert writers.
 */
package com.telrevio.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.SoftPushDAO;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationMonitor extends NotificationListenerService {

    /**
     * Hands out slot 0 of mCurrentNotifications, which is the array from the latest scan, and
     * returns null while the list is still empty, so callers must check the result for null.
     */
    public static StatusBarNotification[] getCurrentNotifications() {
        if (mCurrentNotifications.size() == 0) {
            LogUtil.i( "mCurrentNotifications size is ZERO!!");
            return null;
        }
        return mCurrentNotifications.get(0);
    }
    //---------------------------------------------------------
    private static final int EVENT_UPDATE_CURRENT_NOS = 0;
    private Context mContext;
    /**
     * The action and the permission go together: registerReceiver in onCreate passes the
     * permission, so only broadcasters that hold it reach CancelNotificationReceiver.
     */
    public static final String ACTION_NLS_CONTROL = "com.telrevio.NLSCONTROL";
    public static final String PERMISSION_NLS_CONTROL = "com.telrevio.permission.NLS_CONTROL";
    /**
     * These hold the last notifications passed to onNotificationPosted and onNotificationRemoved,
     * and each callback overwrites them.
     */
    public static StatusBarNotification mPostedNotification, mRemovedNotification;
    private SoftPushDAO softDao;
    /**
     * The list holds at most one element, because each scan replaces slot 0 in place rather than
     * appending.
     */
    public static List<StatusBarNotification[]> mCurrentNotifications = new ArrayList<StatusBarNotification[]>();
    /**
     * Holds the length of the array stored in slot 0, and the cancel receiver uses it as the index
     * just past the last entry.
     */
    public static int mCurrentNotificationsCounts = 0;
    private CancelNotificationReceiver mReceiver = new CancelNotificationReceiver();
    private FMdeviceInfo fMdeviceInfo;
    /**
     * These keep the last sent text per category in memory only; the duplicate checks compare
     * against the copies saved in UserConfig instead.
     */
    public String stringSms="";
    public String stringQQ = "";
    public String stringWechat = "";
    public String softOther = "";
    /**
     * Collects ticker texts already sent from other apps, and is emptied whenever any notification
     * is removed.
     */
    private List<String> strs = new ArrayList<String>();


    //---------------------------------------------------------
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("onCreate...");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NLS_CONTROL);
        // Registers the control receiver with the permission, so a broadcast from a sender without
        // it is not delivered.
        registerReceiver(mReceiver, filter, PERMISSION_NLS_CONTROL, null);
        mContext = this;
        // The first scan is queued rather than run inline: the handler runs on the thread that
        // created the service, so the message is handled only after onCreate returns, and by then
        // softDao on the next line has been assigned.
        mMonitorHandler.sendMessage(mMonitorHandler.obtainMessage(EVENT_UPDATE_CURRENT_NOS));
        softDao = (SoftPushDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.SOFT_PUSH);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate so the receiver does not outlive the service.
        unregisterReceiver(mReceiver);

    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("onBind...");
        return super.onBind(intent);
    }

    //收到新通知
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // A new posting triggers a rescan only while ZeronerApplication.resetConnect is true;
        // otherwise the notification is just recorded below.
        if (ZeronerApplication.resetConnect) updateCurrentNotifications();
        LogUtil.i("have " + mCurrentNotificationsCounts + "onNotificationPosted active notifications");
        mPostedNotification = sbn;
    }

    //通知被移除
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtil.d("have " + mCurrentNotificationsCounts + "removed... active notifications");

        mRemovedNotification = sbn;
        // Clearing strs lets texts from other apps be sent again after any notification goes away.
        strs.clear();
    }

    private Handler mMonitorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_UPDATE_CURRENT_NOS:
                    updateCurrentNotifications();
                    break;
            }
        }
    };


    private void updateCurrentNotifications() {
        try {
            // The scan works from a fresh snapshot of every active notification and does not look
            // at the single notification that triggered it.
            StatusBarNotification[] activeNos = getActiveNotifications();
            // Ensures slot 0 exists before set, since set on an empty list would throw.
            if (mCurrentNotifications.size() == 0) {
                mCurrentNotifications.add(null);
            }
            mCurrentNotifications.set(0, activeNos);
            mCurrentNotificationsCounts = activeNos.length;
            StatusBarNotification[] mCurrentNos = mCurrentNotifications.get(0);

            // The QQ, WeChat and other-app blocks each end with continue, but the SMS blocks do
            // not continue after sending, so an SMS-matched notification can still reach the later
            // package checks.
            for (int i = 0; i < mCurrentNos.length; i++) {
                // Notifications without ticker text are never forwarded.
                if (mCurrentNos[i].getNotification().tickerText == null) {
                    continue;
                }
                //*****************************短信测试***********************//
                if (UserConfig.getInstance(mContext).getApkPackage() != null && mCurrentNos[i].getPackageName().indexOf(UserConfig.getInstance(mContext).getApkPackage()) > -1) {
                    if (ZeronerApplication.smsAlert) {
                        if (UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(mCurrentNos[i].getNotification().tickerText.toString())) {
                            continue;
                        }
                        stringSms = mCurrentNos[i].getNotification().tickerText.toString();
                        // Saving the text before sending makes the next scan skip this same
                        // message.
                        UserConfig.getInstance(mContext).setMessageSms(stringSms);
                        UserConfig.getInstance(mContext).save(mContext);
                        showSms(mCurrentNos[i]);
                    }

                } else if (ZeronerApplication.smsAlert) {
                    if (UserConfig.getInstance(mContext).getApkPackage() != null) {
                        if (mCurrentNos[i].getPackageName().indexOf("sms") > -1 || mCurrentNos[i].getPackageName().indexOf("SMS") > -1 || mCurrentNos[i].getPackageName().indexOf("MMS") > -1 || mCurrentNos[i].getPackageName().indexOf("mms") > -1) {
                            if (UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(mCurrentNos[i].getNotification().tickerText.toString())) {
                                continue;
                            }
                            stringSms = mCurrentNos[i].getNotification().tickerText.toString();
                            UserConfig.getInstance(mContext).setMessageSms(stringSms);
                            UserConfig.getInstance(mContext).save(mContext);
                            showSms(mCurrentNos[i]);
                        }
                        // The contacts case folds the duplicate test into its condition instead of
                        // using continue, so a repeat skips only this send and the huawei check
                        // below still runs.
                        if (mCurrentNos[i].getPackageName().indexOf("com.android.contacts") > -1
                                && !UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(mCurrentNos[i].getNotification().tickerText.toString())) {
                            stringSms = mCurrentNos[i].getNotification().tickerText.toString();
                            UserConfig.getInstance(mContext).setMessageSms(stringSms);
                            UserConfig.getInstance(mContext).save(mContext);
                            showSms(mCurrentNos[i]);
                        }
                        if (mCurrentNos[i].getPackageName().indexOf("com.huawei.message") > -1) {
                            if (UserConfig.getInstance(mContext).getMessageSms().equalsIgnoreCase(mCurrentNos[i].getNotification().tickerText.toString())) {
                                continue;

                            }
                            stringSms = mCurrentNos[i].getNotification().tickerText.toString();
                            UserConfig.getInstance(mContext).setMessageSms(stringSms);
                            UserConfig.getInstance(mContext).save(mContext);
                            showSms(mCurrentNos[i]);
                        }
                    }
                }

                //*****************************QQ测试***********************//
                if (mCurrentNos[i].getPackageName().equalsIgnoreCase(UserConfig.getInstance(mContext).getQqPackageName())) {

                    if (WristBandDevice.getInstance(mContext).isConnected()) {
                        if (UserConfig.getInstance(mContext).getMessageQq().equalsIgnoreCase(mCurrentNos[i].getNotification().tickerText.toString())) {
                            continue;

                        }
                        stringQQ = mCurrentNos[i].getNotification().tickerText.toString();
                        UserConfig.getInstance(mContext).setMessageQq(stringQQ);
                        UserConfig.getInstance(mContext).save(mContext);
                        if (ZeronerApplication.newAPI) {
                            // The device info is stored as JSON and parsed on each use; with
                            // newAPI set but no device info, only the label is sent.
                            if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                                fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                                if (fMdeviceInfo.getModel().indexOf("5+") != -1) {
                                    // 截断到最多32个显示宽度，宽字符按2计
                                    int count = 0;
                                    for (int k = 0; k < stringQQ.length(); k++) {
                                        // A char below '@', or strictly between '`' and '\200',
                                        // counts 1 and every other char counts 2, so uppercase
                                        // letters count 2. The string is cut before the char that
                                        // pushes the total past 32: 40 lowercase letters keep 32,
                                        // and a run of Chinese characters keeps 16.
                                        if (stringQQ.charAt(k) < '@' || (stringQQ.charAt(k) < '\200' && stringQQ.charAt(k) > '`')) {
                                            count++;

                                        } else {
                                            count += 2;

                                        }
                                        if (count > 32) {
                                            stringQQ = stringQQ.substring(0, k);
                                            break;
                                        }
                                    }
                                    // The trimmed text is sent with type 2 through
                                    // writeWristBandMoreTimeNew.
                                    WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2, stringQQ);
                                } else {
                                    // Models without "5+" in their name receive only the label
                                    // "QQ", not the message text.
                                    WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "QQ");
                                }
                            } else {
                                WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "QQ");
                            }
                        } else {
                            WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, "QQ");
                        }
                    }

                    continue;
                }
                //*****************************微信测试***********************//
                if (mCurrentNos[i].getPackageName().equalsIgnoreCase(UserConfig.getInstance(mContext).getWeiChatPackageName())) {
                    if (WristBandDevice.getInstance(mContext).isConnected()) {
                        if (UserConfig.getInstance(mContext).getMessageWechat().equalsIgnoreCase(mCurrentNos[i].getNotification().tickerText.toString())) {
                            continue;

                        }
                        stringWechat = mCurrentNos[i].getNotification().tickerText.toString();
                        UserConfig.getInstance(mContext).setMessageWechat(stringWechat);
                        UserConfig.getInstance(mContext).save(mContext);

                        if (ZeronerApplication.newAPI) {
                            if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                                fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                                if (fMdeviceInfo.getModel().indexOf("5+") != -1) {
                                    int count = 0;
                                    for (int k = 0; k < stringWechat.length(); k++) {
                                        if (stringWechat.charAt(k) < '@' || (stringWechat.charAt(k) < '\200' && stringWechat.charAt(k) > '`')) {
                                            count++;

                                        } else {
                                            count += 2;

                                        }
                                        if (count > 32) {
                                            stringWechat = stringWechat.substring(0, k);
                                            break;
                                        }
                                    }
                                    WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2, stringWechat);
                                } else {
                                    WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "微信");
                                }
                            } else {
                                WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, "微信");
                            }
                        } else {
                            WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext, "微信");
                        }
                    }
                    continue;
                }

                //*****************************其他App消息***********************//
                if (softDao.query(mCurrentNos[i].getPackageName()) != null) {
                    if (WristBandDevice.getInstance(mContext).isConnected()) {
                        // The duplicate check uses the single stored push text shared by all other
                        // apps, so only the most recent one is remembered.
                        if (UserConfig.getInstance(mContext).getMessagePushError().equalsIgnoreCase(mCurrentNos[i].getNotification().tickerText.toString())) {
                            continue;

                        }
                        if (strs.contains(mCurrentNos[i].getPackageName())) {
                            continue;
                        }
                        softOther = mCurrentNos[i].getNotification().tickerText.toString();
                        // strs gains each sent text once and keeps growing until a removal clears
                        // it.
                        if (!strs.contains(softOther))
                            strs.add(softOther);

                        UserConfig.getInstance(mContext).setMessagePushError(softOther);
                        UserConfig.getInstance(mContext).save(mContext);

                        LogUtil.i("info", softOther);

                        // Without stored device info, the text is saved but nothing is written to
                        // the band.
                        if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                            fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                            if (fMdeviceInfo.getModel().indexOf("5+") != -1) {
                                int count = 0;
                                // Empty text is skipped only on the 5+ path, and only after it has
                                // already been saved.
                                if (softOther.length() == 0) {
                                    continue;
                                }
                                for (int k = 0; k < softOther.length(); k++) {
                                    if (softOther.charAt(k) < '@' || (softOther.charAt(k) < '\200' && softOther.charAt(k) > '`')) {
                                        count++;

                                    } else {
                                        count += 2;

                                    }
                                    if (count > 32) {
                                        softOther = softOther.substring(0, k);
                                        break;
                                    }
                                }
                                WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2, softOther);
                            } else {
                                // Other models get the app name from the soft-push row rather than
                                // the text.
                                WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext, softDao.query(mCurrentNos[i].getPackageName()).getAppName());
                            }
                        }
                    }
                    continue;
                }
            }
        } catch (Exception e) {
            // An exception anywhere in the loop ends the whole pass, so later notifications in the
            // snapshot wait for the next scan.
            LogUtil.e("Should not be here!!");
            e.printStackTrace();
        }
    }

    private FMdeviceInfo jsonToFMdeviceInfo(String json) {
        // A new Gson instance is built for every parse.
        Gson gson = new Gson();
        return gson.fromJson(json, FMdeviceInfo.class);
    }

    // 去掉指定字符
    public String remove(String data, char c) {

        // Copies every char except c, so remove("a-b-c", '-') returns "abc" and an empty data
        // string returns an empty string.
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        char ch;

        while (i < data.length())

            if ((ch = data.charAt(i++)) != c)

                buffer.append(ch);

        return buffer.toString();

    }

    private void showSms(StatusBarNotification sbn) {
        // A smsFlag of 1 suppresses every SMS send, and any other value is set to 2 before
        // continuing.
        if (ZeronerApplication.smsFlag == 1) {
            return;
        } else {
            ZeronerApplication.smsFlag = 2;
        }
        String[] smss = null;
        String srt = null;
        String tickerText = sbn.getNotification().tickerText.toString();
        tickerText = tickerText.trim();
        // The ticker is split on ':', so "Name: hello" gives smss[0] = "Name".
        smss = tickerText.split(":");
        if (smss.length != 0) {
            if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                // Only the exact model "I5+", ignoring case, gets the whole trimmed ticker; every
                // other model gets the text before the first colon.
                if ("I5+".equalsIgnoreCase(fMdeviceInfo.getModel())) {
                    srt = tickerText;
                } else {
                    srt = smss[0];
                }
            } else {
                srt = smss[0];
            }
        }

        // Drops a leading "+86", so "+86123" becomes "123".
        if (smss.length != 0 && srt.startsWith("+86")) {
            srt = srt.substring(3, srt.length());
        }

        // alleng stays true only when every char is below 128, and it picks the prefix length used
        // for non-5+ models.
        boolean alleng = true;
        for (int i = 0; i < srt.length(); i++)
            if (srt.charAt(i) >= 128) {
                alleng = false;
                break;
            }


        if (WristBandDevice.getInstance(this).isConnected()) {
            if (ZeronerApplication.newAPI) {
                // With newAPI set and no stored device info, showSms writes nothing.
                if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
                    fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                    // 5+ models get the same 32-unit trim as the other paths and return right
                    // after the write.
                    if (fMdeviceInfo.getModel().indexOf("5+") != -1) {

                        int count = 0;
                        for (int k = 0; k < srt.length(); k++) {
                            if (srt.charAt(k) < '@' || (srt.charAt(k) < '\200' && srt.charAt(k) > '`')) {
                                count++;

                            } else {
                                count += 2;

                            }
                            if (count > 32) {
                                srt = srt.substring(0, k);
                                break;
                            }

                        }
                        WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2, srt);
                        return;

                    } else {
                        // ASCII-only text keeps its first 11 chars and other text its first 6;
                        // shorter text is sent whole.
                        if (alleng) {
                            if (srt.length() >= 11)
                                WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, srt.substring(0, 11));
                            else
                                WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, srt
                                        .substring(0, srt.length()));
                        } else {
                            if (srt.length() >= 6)
                                WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, srt.substring(0, 6));
                            else
                                WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, srt
                                        .substring(0, srt.length()));
                        }
                    }
                }
            } else {
                // Without newAPI the same 11/6 limits apply for every model, through
                // writeWristBandSmsAlert.
                if (alleng) {
                    if (srt.length() >= 11)
                        WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, srt.substring(0, 11));
                    else
                        WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, srt
                                .substring(0, srt.length()));
                } else {
                    if (srt.length() >= 6)
                        WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, srt.substring(0, 6));
                    else
                        WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, srt
                                .substring(0, srt.length()));
                }
            }
        }


    }

    /**
     * Handles the control broadcast: the "command" extra picks between cancelling the last
     * notification of the latest snapshot and cancelling all of them.
     */
    class CancelNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            if (intent.getAction().equals(ACTION_NLS_CONTROL)) {
                String command = intent.getStringExtra("command");

                if (TextUtils.equals(command, "cancel_last")) {
                    // A count of zero means there is no snapshot entry to cancel.
                    if (mCurrentNotifications != null && mCurrentNotificationsCounts >= 1) {
                        // The stored count indexes the last element of the latest snapshot, which
                        // may differ from what is active now if no rescan has happened since.
                        StatusBarNotification sbnn = getCurrentNotifications()[mCurrentNotificationsCounts - 1];
                        cancelNotification(sbnn.getPackageName(), sbnn.getTag(), sbnn.getId());
                    }
                } else if (TextUtils.equals(command, "cancel_all")) {
                    // Any other command value is ignored.
                    cancelAllNotifications();
                }
            }
        }
    }
}
