package com.telrevio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;

/**
 * 来电提醒: while the phone rings, the caller's number goes to the band (incoming-call switch on).
 */
public class PhoneReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// EXTRA_INCOMING_NUMBER is null when the number is not given.
		String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		// With READ_CALL_LOG the ringing state comes twice, once without the number.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
				&& number != null && ZeronerApplication.phoneAlert
				&& WristBandDevice.getInstance(context).isConnected()) {
			// The band must be connected and the alert switch on; otherwise nothing is sent and
			// the call is not retried. newAPI chooses which write method sends the number.
			if (ZeronerApplication.newAPI)
				WristBandDevice.getInstance(context).writeWristBandPhoneAlertNew(context, number);
			else
				WristBandDevice.getInstance(context).writeWristBandPhoneAlert(context, number);
		}
	}
}
