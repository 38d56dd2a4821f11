/*
 * Accessibility service that turns notifications into wristband alerts. Once connected it asks for
 * every event type. For each notification event with text, it compares the source package with the
 * names from UserConfig and, if the band is connected, writes an alert labelled for that app.
 * ZeronerApplication.newAPI picks which of the two write methods is used.
 */
package com.telrevio.common;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.moldel.UserConfig;

public class RecorderService extends AccessibilityService {

	static final String TAG = "RecorderService";
	int runMode ;
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		Log.v(TAG, "onServiceConnected");
		// Set the type of events that this service wants to listen to. Others
		// won't be passed to this service.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// FLAG_REPORT_VIEW_IDS adds view resource ids to reported nodes; all event types arrive
		// here, so filtering happens in onAccessibilityEvent.
		info.flags = AccessibilityServiceInfo.DEFAULT | AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
		info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		setServiceInfo(info);


	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {

		try {
			// The non-empty text check also guards get(0) in the log below, which runs for every
			// notification with text whether or not the package matched.
			if (event.getEventType()==AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED&&event.getText().size()>0) {
				if (event.getPackageName().toString().equalsIgnoreCase(UserConfig.getInstance(this).getQqPackageName())) {
					if (WristBandDevice.getInstance(this).isConnected()) {
						if (ZeronerApplication.newAPI)
							WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, "QQ");
						else
							WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, "QQ");
					}
				}else if (event.getPackageName().toString().equalsIgnoreCase(UserConfig.getInstance(this).getWeiChatPackageName())) {
					if (WristBandDevice.getInstance(this).isConnected()) {
						if (ZeronerApplication.newAPI)
							WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, "微信");
						else
							WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, "微信");
					}
				}

				Log.d("TAGGGGGGGG", event.getPackageName().toString() + "   "
						+ event.getText().get(0).toString() + "===========");
			}

		} catch (Exception e) {
			// Any exception is logged and swallowed, so later events are still handled.
			Log.d("TAGGGGGGGG", "Some exception");
			e.printStackTrace();
		}
	}

	@Override
	public void onInterrupt() {
		Log.v(TAG, "onInterrupt");

	}


}
