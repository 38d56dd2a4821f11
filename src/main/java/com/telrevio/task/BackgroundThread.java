/*
 * Worker thread that polls a shared Queue with getNew, casts each result to WriteOneDataTask and
 * runs it, remembering the last task's byte array and when that task ran.
 */
package com.telrevio.task;

import com.telrevio.util.LogUtil;

public class BackgroundThread extends Thread {
	private static final String LOG_TAG = BackgroundThread.class
			.getSimpleName();

	int index;
	private Queue<ITask> queue;
	/**
	 * Starts as an array that no task holds, so the first task always runs.
	 */
	private byte[] datas = new byte[0];
	private long timeTask;
	private long timeContinue;

	public BackgroundThread(String name, Queue<ITask> q) {
		super(name);
		queue = q;
	}


	@Override
	public void run() {
		while (true) {
			if (!interrupted()) {
				WriteOneDataTask task = (WriteOneDataTask) queue.getNew();
				// The same task is still at the head: drop it once it has been pending too long
				if(datas!=null && task!=null&&datas.equals(task.getDatas())){
					timeContinue = System.currentTimeMillis();
					if(timeContinue-timeTask>=6000){
						NewAgreementBackgroundThreadManager.getInstance().removeTask();
					}
					continue;
				}
				if (task != null) {

					LogUtil.d(LOG_TAG, getName() + ": task.task()");

					datas = task.getDatas();
					task.task();
					timeTask = System.currentTimeMillis();
				}

				LogUtil.w(LOG_TAG, getName() + ": task is null.");
			}
		}
	}
}
