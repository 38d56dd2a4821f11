package com.telrevio.task;

/**
 * Queue for the new protocol: one BackgroundThread sends the head task and keeps it queued until
 * WristBandDevice.onCharacteristicWrite calls removeTask(), so the next piece goes out only after
 * the band has confirmed the previous one.
 */
public class NewAgreementBackgroundThreadManager {
	/**
	 * Kept at one thread, so writes go out one at a time in queue order.
	 */
	private static final int THREAD_COUNTS = 1;
	private BackgroundThread[] threadArray;
	private Queue<ITask> queue;
	private int mIndex = 0;
	private static NewAgreementBackgroundThreadManager instance;

	private NewAgreementBackgroundThreadManager() {
		queue = new Queue<ITask>();
		threadArray = new BackgroundThread[THREAD_COUNTS];

		for (int i = 0; i < THREAD_COUNTS; i++) {
			mIndex++;
			threadArray[i] = new BackgroundThread("NewAgreementThread - " + mIndex, queue);
			// A daemon thread, so the thread waiting on the queue does not keep the process alive.
			threadArray[i].setDaemon(true);
			threadArray[i].start();
		}
	}

	/**
	 * Synchronized, so first calls on several threads still build one manager and start one
	 * thread.
	 */
	public synchronized static NewAgreementBackgroundThreadManager getInstance() {
		if (null == instance) {
			instance = new NewAgreementBackgroundThreadManager();
		}
		return instance;
	}

	public void addTask(ITask task) {
		queue.addTail(task);
	}

	/** The head task's write was answered: take it off so the next one is sent. */
	public void removeTask() {
		// Call this once per confirmed write. An extra call drops the next task before it is
		// confirmed.
		queue.removeHead();
	}

}
