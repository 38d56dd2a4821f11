/*
 * Worker thread that loops with no exit, taking tasks from the shared Queue with get() and running
 * each non-null one.
 */
package com.telrevio.task;

import android.util.Log;

public class BackgroundThreadOldAgreement extends Thread {
	private static final String LOG_TAG = BackgroundThreadOldAgreement.class
			.getSimpleName();

	int index;
	private Queue<ITask> queue;
	
	public BackgroundThreadOldAgreement(String name, Queue<ITask> q) {
		super(name);
		queue = q;
	}

	@Override
	public void run() {
		while (true) {
			if (!interrupted()) {
				ITask task = queue.get();
				if (task != null) {
					
					Log.d(LOG_TAG, getName() + ": task.task()");
					
					task.task();
				}
				
				// Logged on every pass, including passes that ran a task.
				Log.w(LOG_TAG, getName() + ": task is null.");
			}
		}
	}
}
