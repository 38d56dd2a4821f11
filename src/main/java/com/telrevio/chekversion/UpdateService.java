/*
 * onStartCommand starts one background download per run, guarded by running, and returns at once.
 * The thread downloads, posts the final notification, opens the installer on success, clears
 * running and stops the service. All progress goes through showProgress, which replaces a single
 * notification.
 */
package com.telrevio.chekversion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.telrevio.R;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app package from the address the version check stored (UserConfig.getUrl)
 * into FileManager.getDelPath() as "<app_name>.apk", shows the progress as a notification and
 * then hands the package to the system installer.
 */
public class UpdateService extends Service {
	private static final int NOTIFY_ID = 0x5e;
	private static final String CHANNEL = "update";

	private NotificationManager notificationManager;
	/**
	 * Set on the main thread and cleared on the download thread, hence volatile; while it is true,
	 * further start requests are ignored.
	 */
	private volatile boolean running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, final int startId) {
		if (running) {
			return START_NOT_STICKY;
		}
		running = true;
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel; creating one with an existing id again does
		// no harm.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
		String appName = intent == null ? null : intent.getStringExtra("app_name");
		final String url = UserConfig.getInstance(this).getUrl();
		// Without an app_name extra, or without an intent, the file is named update.apk.
		final File file = new File(FileManager.getDelPath(), (appName == null ? "update" : appName) + ".apk");
		showProgress(getString(R.string.band_update_downloading), 0);
		new Thread() {
			@Override
			public void run() {
				boolean ok = download(url, file);
				showProgress(getString(ok ? R.string.band_update_done : R.string.band_update_failed), -1);
				if (ok) {
					install(file);
				}
				running = false;
				// stopSelf(startId) stops the service only if no later start request has arrived
				// since.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	/** Fetches url into file, updating the notification's progress; false on any failure. */
	boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 ends the download as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// getContentLength is -1 when the server sends no length; the bar then stays at 0
			// until the end.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// The notification is updated every 5 percentage points, not per 8 KB buffer:
					// with 1,000,000 bytes in total, 50,000 bytes done gives 5%, the first update.
					if (percent >= lastPercent + 5) {
						lastPercent = percent;
						showProgress(getString(R.string.band_update_downloading), percent);
					}
				}
			} finally {
				// Both streams are closed even when a read or write fails; the exception then
				// reaches the outer catch.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			LogUtil.e("UpdateService", "download failed: " + e);
			// A partly written file is removed so it is never handed to the installer.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void install(File file) {
		try {
			// The authority must match the FileProvider declared for this package; a mismatch
			// throws and is only logged.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// NEW_TASK is needed to start an activity from a service, and the read grant lets the
			// installer open the content URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception e) {
			LogUtil.e("UpdateService", "cannot open the installer: " + e);
		}
	}

	/** progress -1 shows the text alone. */
	private void showProgress(String text, int progress) {
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, CHANNEL)
				: new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(getString(R.string.app_name))
				.setContentText(text);
		if (progress >= 0) {
			builder.setProgress(100, progress, false);
		}
		// Using the same id each time replaces the previous notification instead of adding a new
		// one.
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
