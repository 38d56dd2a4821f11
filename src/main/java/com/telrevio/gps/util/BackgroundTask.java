/*
 * Runs onRun off the UI thread and passes its result to onResult on the UI thread, but only when
 * canContinue allows it for the weakly held bound object.
 */
package com.telrevio.gps.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public abstract class BackgroundTask<T> extends AsyncTask<Void, Integer, T> {

	private WeakReference<Object> weakHolder;

	public BackgroundTask(Object bindObject) {
		weakHolder = new WeakReference<Object>(bindObject);
	}

	public BackgroundTask() {
	}

	@Override
	protected final T doInBackground(Void... params) {
		T result = null;
		try {
			result = onRun();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressLint("NewApi")
	private boolean canContinue() {
		boolean result = false;
		// With the no-argument constructor weakHolder is null, so onResult never runs.
		if (weakHolder == null) {
			// 无任何引用
		} else {
			Object obj = weakHolder.get();
			// A collected object makes get return null, no instanceof test matches, and the last
			// branch allows the result.
			if (obj instanceof Activity) {
				result = (obj != null && !((Activity) obj).isFinishing());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& obj instanceof Fragment) {
				// A support-library Fragment passes unless it is being removed.
				result = (obj != null && !((Fragment) obj)
						.isRemoving());
			} else if (obj instanceof Fragment) {
				result = (obj != null && !((Fragment) obj)
						.isRemoving());
			} else {
				// 不明对象
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(T result) {
		if (canContinue()) {
			onResult(result);
		}
	}

	protected abstract void onResult(T result);

	protected abstract T onRun();

	public void start() {
		execute();
	}

}
