/*
 * Runs file-transfer tasks one at a time on a dedicated background thread. These tasks download
 * message files, avatars and images, and upload avatars and comment files. Each task method wraps
 * its task in a FileCommand through put, and the command goes into a priority queue. run takes
 * commands in the queue's order and executes them. A failing command either gets its
 * timeoutCallback, or it is queued again after a growing delay if it was not sent by the UI and
 * has retries left; that delay is held in the shared sleepTime field.
 */
package com.renvaria.core;

import android.content.Context;
import android.util.Log;

import com.renvaria.control.IcontrolListener;
import com.renvaria.model.Friend;
import com.renvaria.task.MockRunnable;
import com.renvaria.task.TaskDownloadAvatar;
import com.renvaria.task.TaskDownloadFile;
import com.renvaria.task.TaskDownloadImg;
import com.renvaria.task.TaskUploadAvatar;
import com.renvaria.task.TaskUploadCommentFile;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONObject;

public class FileCore implements Runnable {

	public static final int PRIORITY_BACKGROUND = 1;
	public static final int PRIORITY_LOW = 2;
	public static final int PRIORITY_MEDIUM = 3;
	public static final int PRIORITY_HIGH = 4;
	public static final int PRIORITY_TOP = 5;
	private static FileCore instance = null;
	private Context context;
	/**
	 * PriorityBlockingQueue is unbounded, so put never waits for room, and take blocks the worker
	 * until a command arrives; the order comes from how FileCommand compares.
	 */
	private BlockingQueue<FileCommand> fileCommands = new PriorityBlockingQueue<FileCommand>();
	boolean coreFlag = true;
	/**
	 * Current retry delay in ms, shared by all commands; failures raise it through
	 * increaseSleepTime and any success sets it back to 10000.
	 */
	public int sleepTime = 10000;

	private Thread mThread;

	/**
	 * The worker thread starts here, so commands can be queued as soon as the object exists.
	 */
	public FileCore(Context application) {
		this.context = application;
		mThread = new Thread(this);
		mThread.setName("FileCore");
		mThread.start();
	}

	@Override
	public void run() {
		// -4 is a lower nice value than the default 0, so this thread is scheduled ahead of
		// normal-priority threads.
		android.os.Process.setThreadPriority(-4);

		coreFlag = true;
		while (coreFlag) {
			try {
				final FileCommand command = fileCommands.take();
				if (command != null) {
					try {
						command.runnable.run();
						resetSleepTime();

					} catch (final Exception e) {
						// Every task method in this class passes sendByUI as true, so for them a
						// failure goes straight to timeoutCallback with no retry.
						if (command.sendByUI) {
							command.runnable.timeoutCallback();
						} else {
							if (command.retryTime > 0) {
								command.retryTime--;
								// The wait runs on a separate thread so the worker keeps taking
								// other commands. With sleepTime at 10000, the first retry waits
								// 30 s, the next 180 s, and each later one 300 s.
								new Thread() {
									public void run() {
										try {
											sleep(increaseSleepTime());
											fileCommands.put(command);
											Log.d("IMCore276", "Retry. retryTime=" + command.retryTime
													+ " sleepTime=" + sleepTime);
										} catch (InterruptedException ie) {
										}
									}
								}.start();
							}
						}
						e.printStackTrace();
					}
				}
			} catch (final Exception ie) {

			}
		}
	}

	/**
	 * Creates the instance lazily on the first call; later calls return it and ignore their
	 * context argument.
	 */
	public static FileCore getInstance(Context application) {
		if (instance == null) {
			instance = new FileCore(application);
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	private void resetSleepTime() {
		sleepTime = 10000;
	}

	private int increaseSleepTime() {
		// Steps 10 s to 30 s to 3 min to 5 min, then stays at 5 min because no branch matches
		// 300000.
		if (sleepTime == 10000) {
			sleepTime = 30000;
		} else if (sleepTime == 30000) {
			sleepTime = 3 * 60000;
		} else if (sleepTime == 3 * 60000) {
			sleepTime = 5 * 60000;
		}
		return sleepTime;
	}

	public void put(LaoBingListener listener, String action, int priority,
			MockRunnable runnable, boolean sendByUI) {
		putCommand(fileCommands, action, listener, runnable, priority, sendByUI);
	}

	private void putCommand(BlockingQueue<FileCommand> queue, String action,
			LaoBingListener listener, MockRunnable runnable, int priority,
			boolean sendByUI) {
		// Up to 10 attempts, 200 ms apart, when put is interrupted; after the tenth, the last
		// InterruptedException is thrown wrapped in an Error.
		int count = 10;
		InterruptedException ie = null;
		while ((count--) > 0) {
			try {
				FileCommand command = new FileCommand(runnable, listener,
						action, priority, sendByUI);
				queue.put(command);
				return;
			} catch (InterruptedException e) {
				ie = e;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
				}
			}
		}
		throw new Error(ie);
	}

	// 下载发送信息中的文件
	public void taskDownloadFile(Set<LaoBingListener> listener,
			String fileName, String url, String conversationId,
			String username, String type, Context context, JSONObject data) {
		TaskDownloadFile taskDownloadFile = new TaskDownloadFile(listener,
				fileName, url, conversationId, username, type, context, data);
		// The action is the task's class name, and the command carries no listener of its own.
		put(null, taskDownloadFile.getClass().getName(), PRIORITY_MEDIUM,
				taskDownloadFile, true);
	}

	// 上传发送信息中的文件
	public void taskUploadFile(Set<LaoBingListener> listener, String url,
			String url2, JSONObject data) {

	}

	// 下载头像
	public void taskDownloadAvatar(Set<LaoBingListener> listener,
			Friend friend, Context context) {
		TaskDownloadAvatar taskDownloadAvatar = new TaskDownloadAvatar(listener, friend, context);
		put(null, taskDownloadAvatar.getClass().getName(), PRIORITY_MEDIUM, taskDownloadAvatar, true);
	}

	public void taskDownloadImg(IcontrolListener Iclisteners, LaoBingListener listener, String path, String ClientPath, int index, int id, boolean isCached, String imgMD5) {
		TaskDownloadImg DownloadImg = new TaskDownloadImg(
				Iclisteners, listener, path, ClientPath, index, id,isCached,imgMD5);
		put(null, DownloadImg.getClass().getName(), PRIORITY_MEDIUM,
				DownloadImg, true);
	}
	// 上传头像
		public void taskUploadAvatar(Set<LaoBingListener> listener,
				String filePath,String uid) {
			TaskUploadAvatar UploadAvatar = new TaskUploadAvatar(
					listener, filePath,uid);
			put(null, UploadAvatar.getClass().getName(), PRIORITY_MEDIUM,
					UploadAvatar, true);
		}
		
		public void taskUploadCommentFile(Set<LaoBingListener> listener,String filepath) {
			TaskUploadCommentFile taskUploadCommentFile = new TaskUploadCommentFile(
					listener,filepath);
			put(null, taskUploadCommentFile.getClass().getName(), PRIORITY_MEDIUM,
					taskUploadCommentFile, true);
		}

}
