/*
 * Selfie camera screen: a PreviewView fills the layout, with a centred "+" marker shown while
 * autofocus runs. The camera is opened in onResume and released in onPause and onDestroy. Each
 * "com.telrevio.ACTION_SELFIE_DATA" broadcast takes a picture, but the flag field lets only one
 * capture run until onPictureTaken has saved the JPEG and called resetCam. Leaving through the
 * back button or the back key queues a wristband command built by setWristBandSelfie(false).
 */
package com.telrevio.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevio.R;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.view.PreviewView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MirrorActivity extends BaseActivity implements PictureCallback {
	Context ctx;
	Activity act;
	PreviewView preview;
	Button buttonClick;
	@ViewInject(R.id.layout)
	private RelativeLayout layoutFather;
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.button_right)
	private Button rightButton;
	private TextView focusView;

	/**
	 * True while a capture may start. The receiver sets it false when it calls takePicture, and
	 * resetCam sets it true after the picture is handled.
	 */
	private boolean flag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		act = this;
		setContentView(R.layout.activity_mirror_setting);
		setTitleText(R.string.health_autodyne);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telrevio.ACTION_SELFIE_DATA");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mReceiver, filter);

		ViewUtils.inject(this);

		preview = new PreviewView(this);
		preview.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		((RelativeLayout) findViewById(R.id.layout)).addView(preview);
		preview.setKeepScreenOn(true);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.camera_switch);
		// The "+" marker doubles as a focus indicator: autoFocus makes it visible and a successful
		// focus hides it.
		focusView = new TextView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		focusView.setLayoutParams(params);
		focusView.setTextSize(20);
		focusView.setText("+");
		focusView.setGravity(Gravity.CENTER);
		layoutFather.addView(focusView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (preview != null) {
			preview.openCamera();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try {
			// Only a finger-down focuses. Exceptions from focusing are printed, and the event
			// still goes to super.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				autoFocus();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return super.onTouchEvent(event);
	}

	/**
	 * On a failed focus the marker stays visible until a later focus succeeds.
	 */
	private void autoFocus() {

		if (focusView != null) {
			focusView.setVisibility(View.VISIBLE);
		}

		if (preview != null) {
			preview.autoFocus(new AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success && focusView != null)
						focusView.setVisibility(View.INVISIBLE);
				}
			});
		}

	}

	@OnClick(R.id.button_right)
	public void openBack(View v) {

		if (preview != null) {
			preview.switchCamera();
		}

	}

	/**
	 * Releasing here frees the camera while the screen is hidden; onResume reopens it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (preview != null) {
			preview.releaseCamera();
		}

	}

	/**
	 * preview is nulled after release, so the receiver's null check skips any capture that arrives
	 * late.
	 */
	@Override
	protected void onDestroy() {
		ctx.unregisterReceiver(mReceiver);
		focusView = null;
		if (preview != null) {
			preview.releaseCamera();
			preview = null;
		}

		super.onDestroy();
	}

	private void resetCam() {
		preview.resetCamera();
		flag = true;
	}

	/**
	 * The selfie-off command is queued on the background manager before finishing, so the write
	 * runs after the screen closes.
	 */
	@OnClick(R.id.button_back_menu)
	public void toMenu(View v) {
		byte[] datas = WristBandDevice.getInstance(ctx).setWristBandSelfie(
				false);
		WriteOneDataTask task = new WriteOneDataTask(ctx, datas);
		NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		finish();
	}

	/**
	 * The back key queues the same command but returns super's result, so normal back handling
	 * still closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			byte[] datas = WristBandDevice.getInstance(ctx).setWristBandSelfie(
					false);
			WriteOneDataTask task = new WriteOneDataTask(ctx, datas);
			NewAgreementBackgroundThreadManager.getInstance().addTask(task);
		}
		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.telrevio.ACTION_SELFIE_DATA")) {
				if (flag) {
					if (preview != null) {
						preview.takePicture(MirrorActivity.this);
					}
					flag = false;
				}
			}
		}
	};

	/**
	 * The media scanner broadcast makes the new file appear in gallery apps.
	 */
	private void refreshGallery(File file) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

	/**
	 * Files go to Pictures/Zeroner, named by the current milliseconds, e.g. "1234567890123.jpg".
	 * If the folder cannot be created nothing is written, yet resetCam still runs. Write errors
	 * are only printed, and the scan request is still sent for the path.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		File pictureFileDir = new File(
				Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Zeroner");
		if (pictureFileDir.exists() || pictureFileDir.mkdirs()) {
			String name = String.format("%d.jpg", System.currentTimeMillis());
			String filename = pictureFileDir.getPath() + File.separator + name;
			File pictureFile = new File(filename);
			try {
				FileOutputStream outputStream = new FileOutputStream(
						pictureFile);
				try {
					outputStream.write(data);
					outputStream.flush();
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			refreshGallery(pictureFile);
		}
		// Restarting the preview and re-arming the flag lets the next broadcast take another
		// picture.
		resetCam();
	}
}
