/*
 * Shows the wristband settings screen: rows that open sub-screens for the target, sleep, alarm,
 * sedentary and zero settings, plus five switches for gesture, light, English units, 24-hour time
 * and auto sleep. onCreate injects the views and calls initView, which fills the rows and switches
 * from UserConfig and only then attaches the switch listeners. Each switch listener saves its flag
 * to UserConfig and then queues a device write of a packet from WristBandDevice on
 * NewAgreementBackgroundThreadManager. Sub-screens started for a result report back through
 * onActivityResult, which relabels the matching row.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.telrevio.R;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.view.CheckPrefView;
import com.telrevio.view.SelectImageInfoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class Device_setting_activity extends BaseActivity {
    @ViewInject(R.id.settings_target)
    private SelectImageInfoView settingTarget;
    @ViewInject(R.id.settings_sleep)
    private SelectImageInfoView settingSleep;
    @ViewInject(R.id.settings_alerm)
    private SelectImageInfoView settingAlem;
    @ViewInject(R.id.settings_sendtary)
    private SelectImageInfoView settingSendtary;
    @ViewInject(R.id.settings_zero)
    private SelectImageInfoView settingZero;
    @ViewInject(R.id.button_back_menu)
    private Button backTomenu;
    private Context mContext;
    @ViewInject(R.id.settings_gesture)
    private CheckPrefView settingGesture;
    @ViewInject(R.id.settings_light)
    private CheckPrefView settingLight;
    @ViewInject(R.id.settings_units)
    private CheckPrefView settingEnglishUnit;
    @ViewInject(R.id.settings_hourunit)
    private CheckPrefView settingHourUnit;
    @ViewInject(R.id.settings_auto_sleep)
    private CheckPrefView setting_autoSleep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_setting);
        // Assigned before ViewUtils.inject and initView because initView, every switch listener
        // and the click handlers all reach UserConfig, WristBandDevice or intents through
        // mContext.
        mContext = this;
        // Fills every @ViewInject field and binds the @OnClick methods; the view fields stay null
        // until this runs, so initView must be called after it.
        ViewUtils.inject(this);
        setTitleText(R.string.activity_title);
        initView();

    }

    private void initView() {
        // With the new API flag the sleep row is hidden, but its open/close label is still set
        // just below.
        if (ZeronerApplication.newAPI) {
            settingSleep.setVisibility(View.GONE);
        }
        // Each row label shows open or close text from the matching UserConfig flag, read here
        // through getUserConfig(); the switches below read the same config through
        // UserConfig.getInstance.
        if (getUserConfig().isOpenOrClose()) {
            settingSleep.setMessageImageText(R.string.activity_setting_open);
        } else {
            settingSleep.setMessageImageText(R.string.activity_setting_close);
        }

        if (getUserConfig().isSendaryOpenorclose()) {
            settingSendtary.setMessageImageText(R.string.activity_setting_open);
        } else {
            settingSendtary.setMessageImageText(R.string.activity_setting_close);
        }

        if (getUserConfig().isZeroOpenorclose()) {
            settingZero.setMessageImageText(R.string.activity_setting_open);
        } else {
            settingZero.setMessageImageText(R.string.activity_setting_close);
        }

        settingGesture.setChecked(UserConfig.getInstance(mContext).isGesture());
        settingLight.setChecked(UserConfig.getInstance(mContext).isLight());

        settingEnglishUnit.setChecked(UserConfig.getInstance(mContext).isEnglishUnit());
        settingHourUnit.setChecked(UserConfig.getInstance(mContext).isIs24Hours());
        setting_autoSleep.setChecked(UserConfig.getInstance(mContext).isAutoSleep());

        // Listeners are attached only after setChecked has applied the saved states, so filling
        // the switches cannot reach a listener and cause a save plus a device write.
        settingGesture.setOnCheckedChangeListener(gestureListener);
        settingLight.setOnCheckedChangeListener(lightListener);

        settingEnglishUnit.setOnCheckedChangeListener(unitListener);
        settingHourUnit.setOnCheckedChangeListener(hourListener);
        setting_autoSleep.setOnCheckedChangeListener(autoSleepListener);
    }

    /**
     * Stores the English-unit choice, saves the config, then queues a device write; the two
     * branches differ only in the value passed to the setter.
     */
    private CompoundButton.OnCheckedChangeListener unitListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                UserConfig.getInstance(mContext).setEnglishUnit(true);
                UserConfig.getInstance(mContext).save(mContext);
            } else {
                UserConfig.getInstance(mContext).setEnglishUnit(false);
                UserConfig.getInstance(mContext).save(mContext);
            }
            // The packet is built after the save, and it is handed to
            // NewAgreementBackgroundThreadManager as a WriteOneDataTask instead of being sent
            // inside the listener.
            byte[] data = WristBandDevice.getInstance(mContext).setWristBandGestureAndLight();
            WriteOneDataTask task = new WriteOneDataTask(mContext, data);
            NewAgreementBackgroundThreadManager.getInstance().addTask(task);

        }
    };
    /**
     * Same save-then-queue sequence as unitListener, applied to the auto-sleep flag.
     */
    private CompoundButton.OnCheckedChangeListener autoSleepListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                UserConfig.getInstance(mContext).setAutoSleep(true);
                UserConfig.getInstance(mContext).save(mContext);
            } else {
                UserConfig.getInstance(mContext).setAutoSleep(false);
                UserConfig.getInstance(mContext).save(mContext);
            }
            byte[] data = WristBandDevice.getInstance(mContext).setWristBandGestureAndLight();
            WriteOneDataTask task = new WriteOneDataTask(mContext, data);
            NewAgreementBackgroundThreadManager.getInstance().addTask(task);

        }
    };
    /**
     * Same save-then-queue sequence, applied to the 24-hour time flag.
     */
    private CompoundButton.OnCheckedChangeListener hourListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                UserConfig.getInstance(mContext).setIs24Hours(true);
                UserConfig.getInstance(mContext).save(mContext);
            } else {
                UserConfig.getInstance(mContext).setIs24Hours(false);
                UserConfig.getInstance(mContext).save(mContext);
            }
            byte[] data = WristBandDevice.getInstance(mContext).setWristBandGestureAndLight();
            WriteOneDataTask task = new WriteOneDataTask(mContext, data);
            NewAgreementBackgroundThreadManager.getInstance().addTask(task);

        }
    };
    /**
     * Same save-then-queue sequence, applied to the gesture flag.
     */
    private CompoundButton.OnCheckedChangeListener gestureListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // 手势开启
                UserConfig.getInstance(mContext).setGesture(true);
                UserConfig.getInstance(mContext).save(mContext);
            } else {
                UserConfig.getInstance(mContext).setGesture(false);
                UserConfig.getInstance(mContext).save(mContext);
            }

            // All five switches call this same setWristBandGestureAndLight builder, whichever flag
            // changed.
            byte[] data = WristBandDevice.getInstance(mContext).setWristBandGestureAndLight();
            WriteOneDataTask task = new WriteOneDataTask(mContext, data);
            NewAgreementBackgroundThreadManager.getInstance().addTask(task);

        }
    };

    /**
     * Same save-then-queue sequence, applied to the light flag.
     */
    private CompoundButton.OnCheckedChangeListener lightListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                UserConfig.getInstance(mContext).setLight(true);
                UserConfig.getInstance(mContext).save(mContext);
            } else {
                UserConfig.getInstance(mContext).setLight(false);
                UserConfig.getInstance(mContext).save(mContext);
            }
            byte[] data = WristBandDevice.getInstance(mContext).setWristBandGestureAndLight();
            WriteOneDataTask task = new WriteOneDataTask(mContext, data);
            NewAgreementBackgroundThreadManager.getInstance().addTask(task);

        }
    };

    @OnClick(R.id.textView2)
    public void toSysSetting(View view) {
        // Opens the system accessibility settings screen through its action string.
        Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
        startActivity(intent);
    }

    @OnClick(R.id.button_back_menu)
    public void backTomenu(View view) {
        // Closes this screen without writing anything further; changes were already saved by the
        // switch listeners.
        Device_setting_activity.this.finish();
    }

    @OnClick(R.id.settings_sleep)
    public void toSettingSleep(View view) {
        Intent intent = new Intent(mContext, Sleep_alarm_setting_activity.class);
        // Request code 30; onActivityResult relabels the sleep row on result code 40, not on this
        // request code.
        startActivityForResult(intent, 30);
    }

    @OnClick(R.id.settings_alerm)
    public void toAlermClock(View view) {
        UI.startAlerm(this);
    }

    @OnClick(R.id.settings_target)
    public void toSettingTarget(View view) {
        UI.startSettingTarget(this);
    }

    @OnClick(R.id.settings_sendtary)
    public void toSettingSedentary(View view) {

        Intent intent = new Intent(mContext, SedentaryActivity.class);
        // Request code 50; the sedentary row is relabelled when the reply carries result code 50.
        startActivityForResult(intent, 50);


    }

    @OnClick(R.id.settings_zero)
    public void toSettingZero(View view) {
        Intent intent = new Intent(mContext, ZeroActivity.class);
        // Request code 80; the zero row is relabelled when the reply carries result code 80.
        startActivityForResult(intent, 80);
    }

    /**
     * Picks the row by resultCode alone and reads the boolean extra "openOrClose", which falls
     * back to false (close text) when absent. Example: the sedentary screen finishing with result
     * 50 and openOrClose=true sets the sedentary row to the open text; any result code other than
     * 40, 50 or 80 leaves every row unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (40 == resultCode) {
            boolean openorclose = data.getBooleanExtra("openOrClose", false);
            if (openorclose == true) {
                settingSleep.setMessageImageText(R.string.activity_setting_open);
            } else {
                settingSleep.setMessageImageText(R.string.activity_setting_close);
            }
        }
        if (50 == resultCode) {
            boolean openorclose = data.getBooleanExtra("openOrClose", false);
            if (openorclose == true) {
                settingSendtary.setMessageImageText(R.string.activity_setting_open);
            } else {
                settingSendtary.setMessageImageText(R.string.activity_setting_close);
            }
        }
        if (80 == resultCode) {
            boolean openorclose = data.getBooleanExtra("openOrClose", false);
            if (openorclose == true) {
                settingZero.setMessageImageText(R.string.activity_setting_open);
            } else {
                settingZero.setMessageImageText(R.string.activity_setting_close);
            }
        }
        // Called after the rows are relabelled, for whatever BaseActivity does with results.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
