/*
 * Singleton that owns one shared Queue and starts THREAD_COUNTS worker threads, currently one, in
 * its private constructor; addTask appends to the queue tail for those workers to take, and
 * clearQueue empties the queue.
 */
package com.telrevio.task;

public class BackgroundThreadManager {
	private static final int THREAD_COUNTS = 1;
	private BackgroundThreadOldAgreement[] threadArray;
	private Queue<ITask> queue;
	private int mIndex = 0;
	private static BackgroundThreadManager instance;

	private BackgroundThreadManager() {
		queue = new Queue<ITask>();
		threadArray = new BackgroundThreadOldAgreement[THREAD_COUNTS];

		for (int i = 0; i < THREAD_COUNTS; i++) {
			// Incremented before use, so thread names start at "Thread - 1".
			mIndex++;
			(threadArray[i] = new BackgroundThreadOldAgreement("Thread - " + mIndex,
					queue)).start();
		}
	}

	public synchronized static BackgroundThreadManager getInstance() {
		if (null == instance) {
			instance = new BackgroundThreadManager();
		}
		return instance;
	}

	public void addTask(ITask task) {
		queue.addTail(task);
	}

	public void clearQueue() {
		this.queue.clear();
	}

}
