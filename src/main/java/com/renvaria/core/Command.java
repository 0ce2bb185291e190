/*
 * Holds one unit of queued work, and its compareTo makes a priority queue act as a max-heap on
 * priority with first-in-first-out ties.
 */
package com.renvaria.core;

import com.renvaria.task.MockRunnable;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One queued IMCore task. The queue yields the highest priority first, and commands of equal
 * priority in the order they were put.
 */
public class Command implements Comparable<Command> {

	/**
	 * Shared by Command and FileCommand alike, so seq is unique and rises across both kinds.
	 */
	private static final AtomicLong sequence = new AtomicLong();

	MockRunnable runnable;
	LaoBingListener listener;
	String action;
	int priority;
	boolean sendByUI;
	// 失败后还可重试的次数
	int retryTime = 3;
	private final long seq = sequence.getAndIncrement();

	public Command(MockRunnable runnable, LaoBingListener listener, String action, int priority, boolean sendByUI) {
		this.runnable = runnable;
		this.listener = listener;
		this.action = action;
		this.priority = priority;
		this.sendByUI = sendByUI;
	}

	@Override
	public int compareTo(Command another) {
		if (priority != another.priority) {
			// Reversed so that a higher priority compares lower and comes first; for example,
			// priority 5 against 2 gives -1.
			return another.priority > priority ? 1 : -1;
		}
		// Compared rather than subtracted so that large seq values cannot overflow the result.
		return seq < another.seq ? -1 : (seq == another.seq ? 0 : 1);
	}
}
