/*
 * Adds no state or behaviour of its own, so it sorts against other commands purely by priority and
 * the shared sequence.
 */
package com.renvaria.core;

import com.renvaria.task.MockRunnable;

/**
 * One queued FileCore task, ordered like Command.
 */
public class FileCommand extends Command {

	public FileCommand(MockRunnable runnable, LaoBingListener listener, String action, int priority, boolean sendByUI) {
		super(runnable, listener, action, priority, sendByUI);
	}
}
