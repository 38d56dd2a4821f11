/*
 * Single unit of work that the background worker threads take from their queue and run on their
 * own thread.
 */
package com.telrevio.task;

public interface ITask {
	public void task();
}
