/*
 * Runs the DFU library's firmware-update service and names NotificationActivity as the screen its
 * notification opens.
 */
package com.telrevio.firmwareDFU;

import android.app.Activity;

import com.telrevio.activity.NotificationActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
