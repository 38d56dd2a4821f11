package com.telrevio.task;

import java.util.LinkedList;

/**
 * The task queue shared by the band's background threads. get() takes the head away (old
 * protocol: each write goes out after a fixed pause); getNew() only looks at the head, which
 * stays queued until removeHead() is called once the band has confirmed the write (new protocol).
 */
public class Queue<T> {
	private final LinkedList<T> list = new LinkedList<T>();
	/**
	 * The head last returned by getNew(). It lets getNew() tell a repeat of the same unconfirmed
	 * head from a new one.
	 */
	private T handedOut;

	public synchronized void addTail(T task) {
		list.addLast(task);
		notifyAll();
	}

	/** Waits for a task and takes it off the queue; null when the waiting thread is interrupted. */
	public synchronized T get() {
		try {
			while (list.isEmpty()) {
				wait();
			}
		} catch (InterruptedException e) {
			return null;
		}
		return list.removeFirst();
	}

	/**
	 * Waits for a task and returns the head without taking it off. While the head is one already
	 * handed out (its write not confirmed yet), it waits up to 100 ms for a change first.
	 */
	public synchronized T getNew() {
		try {
			while (list.isEmpty()) {
				wait();
			}
			// On the same head, this waits up to 100 ms or until addTail, removeHead or clear
			// wakes it. A caller looping on getNew() then gets an unchanged head about every 100
			// ms.
			if (list.getFirst() == handedOut) {
				wait(100);
			}
		} catch (InterruptedException e) {
			return null;
		}
		// The queue may have been cleared during the wait, so this can return null.
		handedOut = list.isEmpty() ? null : list.getFirst();
		return handedOut;
	}

	/** Takes the head off the queue; null when the queue is empty. */
	public synchronized T removeHead() {
		T head = list.isEmpty() ? null : list.removeFirst();
		// Wakes a getNew() that is waiting on the confirmed head, so the next task goes out
		// without the 100 ms pause.
		notifyAll();
		return head;
	}

	public synchronized void clear() {
		list.clear();
		notifyAll();
	}
}
