/*
 * Central messaging core: task methods wrap tasks as Commands and put them into a priority queue,
 * and a dedicated dispatcher thread takes them in queue order. While connected, each command runs
 * on its own short-lived thread, so commands can overlap. While disconnected, UI commands fail
 * through timeoutCallback, and other commands are queued again after a wait on the connection
 * lock. Listeners live in a static set shared by every instance, and the auth key and the user
 * profile are backed by SharedPreferences.
 */
package com.renvaria.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaria.control.IcontrolListener;
import com.renvaria.db.DBString;
import com.renvaria.http.IProtocol;
import com.renvaria.http.JSONProtocol;
import com.renvaria.model.Friend;
import com.renvaria.model.UserInfoModel;
import com.renvaria.task.MockRunnable;
import com.renvaria.task.TaskCompareImg;
import com.renvaria.task.TaskSyncDistrict;
import com.renvaria.task.TaskUpstreamMessageBinding;
import com.renvaria.task.operation.LBK_Task;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.PriorityBlockingQueue;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class IMCore implements Runnable, ISystem, CoreIConstant, CoreIConfig, IIMCore {

	public static final int PRIORITY_BACKGROUND = 1;
	public static final int PRIORITY_LOW = 2;
	public static final int PRIORITY_MEDIUM = 3;
	public static final int PRIORITY_HIGH = 4;
	public static final int PRIORITY_TOP = 5;
	private Context mApplication;
	private static IMCore instance = null;
	/**
	 * Unbounded, so put never waits for space; take blocks the dispatcher until a command arrives.
	 */
	private BlockingQueue<Command> mCommands = new PriorityBlockingQueue<Command>();
	/**
	 * Static and copy-on-write, so the set is shared by all IMCore instances and can be iterated
	 * while listeners are added or removed.
	 */
	private static Set<LaoBingListener> mListeners = new CopyOnWriteArraySet<LaoBingListener>();

	/**
	 * An empty value means the key is not yet set in memory; getAuthKey then falls back to the
	 * stored value.
	 */
	private String authKey = "";

	private SharedPreferences sharedPrefs = null;
	private SharedPreferences sp;

	private static boolean isCurrentDialog = false;
	// 当先坐在的聊天页面的 陌生人id
	private static String currentFriendId = "";
	// 当前聊天好友消息处理实体
	private static Friend currentMessageFriend = null;

	/**
	 * Set to 0 by GlobeListener when logon starts; other values come from callers of setIsLogon or
	 * setLogon.
	 */
	private int isLogon = 0;

	private IProtocol protocol;
	private boolean connected = true;
	private GlobeListener mGListener = new GlobeListener();

	public Thread threadUDPHeartBeatReceiver;
	public Thread threadUDPHeartBeatSender;
	public Thread threadHttpHeartBeat;
	public int sleepTime = 10000;

	/**
	 * Zero-length array used only as a monitor; the dispatcher waits on it while disconnected.
	 */
	private byte[] connectionLock = new byte[0];
	public IMCore serviceCore = null;

	private boolean startService = false;

	private String userid = "";

	public int getIsLogon() {
		return isLogon;
	}

	public void setIsLogon(int isLogon) {
		this.isLogon = isLogon;
	}

	public SharedPreferences getSharedPrefs() {
		return sharedPrefs;
	}

	public void setSharedPrefs(final SharedPreferences sharedPrefs) {
		this.sharedPrefs = sharedPrefs;
	}

	@Override
	public void setXmppSharedPrefs(String xmppuser, String xmpppasswd) {
		// Replaces the sharedPrefs field, so getSharedPrefs returns the xmppInfo file after this
		// call; commit writes synchronously.
		this.sharedPrefs = getContext().getSharedPreferences("xmppInfo", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edt = this.sharedPrefs.edit();
		edt.putString("xmppusername", xmppuser);
		edt.putString("xmpppassword", xmpppasswd);
		edt.commit();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	boolean coreFlag = true;

	public boolean isStartService() {
		return startService;
	}

	public void setStartService(boolean startService) {
		this.startService = startService;
	}

	public static String getCurrentFriendId() {
		return currentFriendId;
	}

	public static void setCurrentFriendId(String currentFriendId) {
		IMCore.currentFriendId = currentFriendId;
	}

	public static boolean isCurrentDialog() {
		return isCurrentDialog;
	}

	public static Friend getCurrentMessageFriend() {
		return currentMessageFriend;
	}

	public static void setCurrentMessageFriend(Friend currentMessageFriend) {
		IMCore.currentMessageFriend = currentMessageFriend;
	}

	public static void setCurrentDialog(boolean isCurrentDialog) {
		IMCore.isCurrentDialog = isCurrentDialog;
	}

	/**
	 * Registers GlobeListener and resets the static dialog state; the isMultithread constructor
	 * does neither.
	 */
	public IMCore(Context application) {
		mApplication = application;
		protocol = new JSONProtocol(mApplication, this);
		mThread = new Thread(this);
		mThread.setName("PushmailCore");
		mThread.start();
		addListener(mGListener);

		this.sp = application.getSharedPreferences(DBString.SP_NAME, Context.MODE_PRIVATE);
		IMCore.isCurrentDialog = false;
		IMCore.currentFriendId = "";
		IMCore.currentMessageFriend = null;
	}

	public IMCore(Context application, boolean isMultithread) {
		mApplication = application;
		protocol = new JSONProtocol(mApplication, this, isMultithread);
		mThread = new Thread(this);
		mThread.setName("PushmailCore");
		mThread.start();
		this.sp = application.getSharedPreferences(DBString.SP_NAME, Context.MODE_PRIVATE);
	}

	private Thread mThread;

	public void run() {
		android.os.Process.setThreadPriority(-4);

		coreFlag = true;
		while (coreFlag) {
			try {
				final Command command = mCommands.take();
				// 仅在connected为true（已连接）时才执行command，否则等待连接
				if (!isConnected()) {
					// Disconnected: UI commands fail at once through timeoutCallback. Otherwise
					// the dispatcher waits up to 20 s on the connection lock, or until it is
					// notified, and queues the command again.
					if (command != null && command.sendByUI) {
						command.runnable.timeoutCallback();
					} else {
						// The wait ends early only if another thread calls notify on this lock.
						// Otherwise, after 20 s the command goes back into the queue, and the
						// connection is checked again when it is next taken.
						synchronized (getConnectionLock()) {
							getConnectionLock().wait(20 * 1000);
						}
						if (command != null) {
							mCommands.put(command);
						}
					}

				} else {
					if (command != null) {
						try {
							// Each command runs on its own thread after a 33 ms pause, so the
							// dispatcher takes the next command at once and slow commands do not
							// hold up later ones.
							new Thread() {
								public void run() {
									try {
										this.sleep(33);
										try {
											// After any of these three exceptions the delay is
											// still reset; an unchecked exception ends the worker
											// thread before resetSleepTime runs.
											command.runnable.run();
										} catch (ClientProtocolException e) {
											e.printStackTrace();
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										}
										resetSleepTime();
									} catch (InterruptedException e) {
									}

								}
							}.start();

						} catch (final Exception e) {
							// Reached only if creating or starting the worker thread throws;
							// non-UI commands with retries left are then queued again after the
							// growing delay.
							if (command.sendByUI) {
								command.runnable.timeoutCallback();
							} else {
								if (command.retryTime > 0) {
									command.retryTime--;
									new Thread() {
										public void run() {
											try {
												// With sleepTime at 10000, the first retry waits 30
												// s, the next 180 s, and each later one 300 s.
												this.sleep(increaseSleepTime());
												mCommands.put(command);
											} catch (InterruptedException ie) {
											}
										}
									}.start();
								}
							}
							e.printStackTrace();
						}
						// Listeners are told right after the worker starts, not when it finishes;
						// the flag is true if more commands are still queued.
						for (final LaoBingListener l : getListeners(command.listener)) {
							l.commandExecutionComplete(mCommands.size() > 0);
						}
					}
				}
			} catch (final Exception ie) {

			}
		}
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}

	public byte[] getConnectionLock() {
		return connectionLock;
	}

	/**
	 * With null, returns the live shared set. Otherwise it returns a HashSet copy plus the given
	 * listener, so that listener is notified without being registered.
	 */
	public Set<LaoBingListener> getListeners(LaoBingListener listener) {
		final Set<LaoBingListener> listeners;
		if (listener == null) {
			listeners = mListeners;
		} else {
			listeners = new HashSet<LaoBingListener>(mListeners);
			listeners.add(listener);
		}
		return listeners;
	}

	public IMCore getServiceCore() {
		return serviceCore;
	}

	public void setServiceCore(IMCore serviceCore) {
		this.serviceCore = serviceCore;
	}

	private void resetSleepTime() {
		sleepTime = 10000;
	}

	/**
	 * 10 s to 30 s to 3 min to 5 min, then stays at 5 min because no branch matches 300000.
	 */
	private int increaseSleepTime() {
		if (sleepTime == 10000) {
			sleepTime = 30000;
		} else if (sleepTime == 30000) {
			sleepTime = 3 * 60000;
		} else if (sleepTime == 3 * 60000) {
			sleepTime = 5 * 60000;
		}
		return sleepTime;
	}

	/**
	 * Builds the instance lazily with the single-argument constructor; later calls ignore their
	 * context argument.
	 */
	public static IMCore getInstance(Context application) {
		if (instance == null) {
			instance = new IMCore(application);
		}
		return instance;
	}

	public void addListener(LaoBingListener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	public void removeListener(LaoBingListener listener) {
		mListeners.remove(listener);
	}

	public String getAuthKey() {
		// Example: after setAuthKey("k"), both the field and the stored SP_AUTHKEY hold "k". In a
		// new instance the field is still empty, so the stored value is read.
		return authKey.equals("") ? sp.getString(DBString.SP_AUTHKEY, "") : authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
		// commit writes to disk synchronously before returning, so the key survives a restart.
		sp.edit().putString(DBString.SP_AUTHKEY, authKey).commit();
	}

	public IProtocol getProtocol() {
		return protocol;
	}

	public Context getContext() {
		return mApplication;
	}

	public boolean isNetworkFail() {
		return false;
	}

	public void setLogon(int isLogon) {
		this.isLogon = isLogon;
	}

	public int getLogon() {
		return isLogon;
	}

	public void put(LaoBingListener listener, String action, int priority, MockRunnable runnable, boolean sendByUI) {
		putCommand(mCommands, action, listener, runnable, priority, sendByUI);
	}

	private void putCommand(BlockingQueue<Command> queue, String action, LaoBingListener listener, MockRunnable runnable, int priority, boolean sendByUI) {
		// Up to 10 attempts, 200 ms apart, on interruption; after the tenth, the last
		// InterruptedException is thrown wrapped in an Error.
		int count = 10;
		InterruptedException ie = null;
		while ((count--) > 0) {
			try {
				Command command = new Command(runnable, listener, action, priority, sendByUI);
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

	class GlobeListener extends BaseLaoBingListener {

		@Override
		public void startLogon() {
			// Resets the logon state to 0 before the base class handles the event.
			setLogon(0);
			super.startLogon();
		}

	}

	public String GetIp() throws SocketException {
		String ipaddr = "";
		// Walks every interface and address and keeps the last non-loopback one, which may be IPv4
		// or IPv6; if there is none, it returns an empty string.
		for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
			NetworkInterface intf = en.nextElement();
			for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
				InetAddress inetAddress = enumIpAddr.nextElement();
				if (!inetAddress.isLoopbackAddress()) {
					ipaddr = inetAddress.getHostAddress();
				}
			}

		}

		return ipaddr;

	}

	// 获取全部监听
	public static Set<LaoBingListener> getAllListeners(LaoBingListener listener) {
		// Same rule as getListeners but static, so callers without an IMCore reference can reach
		// the shared set.
		final Set<LaoBingListener> listeners;
		if (listener == null) {
			listeners = mListeners;
		} else {
			listeners = new HashSet<LaoBingListener>(mListeners);
			listeners.add(listener);
		}
		return listeners;
	}

	// 对比图片地址和md5
	public void CompareImg(final IcontrolListener Iclisteners, final LaoBingListener listener, final String path, final String ClientPath, Context context, int index, int id,
			boolean isCached) {
		// Queued as a UI command with no command listener, so a disconnected core fails it at once
		// through timeoutCallback.
		TaskCompareImg CompareImg = new TaskCompareImg(Iclisteners, listener, this, path, ClientPath, context, index, id, isCached);
		this.put(null, CompareImg.getClass().getName(), PRIORITY_MEDIUM, CompareImg, true);
	}

	// 对比图片地址和md5
	public void CompareImg(final IcontrolListener Iclisteners, final LaoBingListener listener, final String path, String ClientPath, Context context, String Md5Str, int index, int id, boolean isCached) {
		TaskCompareImg CompareImg = new TaskCompareImg(Iclisteners, listener, this, path, ClientPath, context, Md5Str, index, id, isCached);
		this.put(null, CompareImg.getClass().getName(), PRIORITY_MEDIUM, CompareImg, true);
	}

	public void CompareImg(LaoBingListener listeners, ArrayList<Friend> Friends) {

	}

	@Override
	public void taskSyncDistrict(final LaoBingListener listeners, final Context context, final int laobingkedb, final SharedPreferences spOtherInfo) {
		TaskSyncDistrict SyncDistrict = new TaskSyncDistrict(listeners, this, context, laobingkedb, spOtherInfo);
		// Unlike the other task methods, this one passes listeners as the command listener, so
		// they also receive commandExecutionComplete.
		this.put(listeners, SyncDistrict.getClass().getName(), PRIORITY_MEDIUM, SyncDistrict, true);
	}
	
	@Override
	public void LBK_Task(final LaoBingListener listeners, final String requestBody, final SharedPreferences sp, final String uid, final boolean hasNetwork) {
		LBK_Task LBK_task = new LBK_Task(listeners, this, requestBody, sp, uid, hasNetwork);
		this.put(null, LBK_task.getClass().getName(), PRIORITY_MEDIUM, LBK_task, true);
	}

	public void saveUserInfo(final UserInfoModel userInfo, final SharedPreferences spUserInfo) {
		final SharedPreferences.Editor editor = spUserInfo.edit();
		// These keys must match the ones read in getUserInfo; regdate is the only long value.
		editor.putString("userid", userInfo.getUserid());
		editor.putString("username", userInfo.getUserName());
		editor.putString("avatar", userInfo.getAvatar());
		editor.putString("md5", userInfo.getAvatarMd5());
		editor.putString("gender", userInfo.getSex());
		editor.putString("name", userInfo.getName());
		editor.putString("age", userInfo.getAge());
		editor.putString("birthyear", userInfo.getBirthyear());
		editor.putString("birthmonth", userInfo.getBirthmonth());
		editor.putString("birthday", userInfo.getBirthday());
		editor.putString("sinaid", userInfo.getSinaid());
		editor.putString("phonenumber", userInfo.getPhoneNumber());
		editor.putString("residecity", userInfo.getResidecity());
		editor.putLong("regdate", userInfo.getRegdate());
		editor.commit();
	}

	public void saveUserPwd(final String passWord, final SharedPreferences spUserInfo) {
		final SharedPreferences.Editor editor = spUserInfo.edit();
		// Stored in the same preferences as the profile, so getUserInfo returns it and
		// clearUserInfo erases it.
		editor.putString("passWord", passWord);
		editor.commit();
	}

	public String getUserPwd(final SharedPreferences spUserInfo) {
		return spUserInfo.getString("passWord", "");
	}

	public void clearUserInfo(final SharedPreferences spUserInfo) {
		final SharedPreferences.Editor editor = spUserInfo.edit();
		// Removes every key in the file, the password included.
		editor.clear();
		editor.commit();
	}

	public UserInfoModel getUserInfo(final SharedPreferences spUserInfo) {
		final UserInfoModel userInfo = new UserInfoModel();
		// Missing keys become empty strings, and a missing regdate becomes 0.
		userInfo.setUserid(spUserInfo.getString("userid", ""));
		userInfo.setUserName(spUserInfo.getString("username", ""));
		userInfo.setAvatar(spUserInfo.getString("avatar", ""));
		userInfo.setAvatarMd5(spUserInfo.getString("md5", ""));
		userInfo.setSex(spUserInfo.getString("gender", ""));
		userInfo.setName(spUserInfo.getString("name", ""));
		userInfo.setAge(spUserInfo.getString("age", ""));
		userInfo.setBirthyear(spUserInfo.getString("birthyear", ""));
		userInfo.setBirthmonth(spUserInfo.getString("birthmonth", ""));
		userInfo.setBirthday(spUserInfo.getString("birthday", ""));
		userInfo.setSinaid(spUserInfo.getString("sinaid", ""));
		userInfo.setPhoneNumber(spUserInfo.getString("phonenumber", ""));
		userInfo.setResidecity(spUserInfo.getString("residecity", ""));
		userInfo.setPassWord(spUserInfo.getString("passWord", ""));
		userInfo.setRegdate(spUserInfo.getLong("regdate", 0));
		return userInfo;
	}

	@Override
	public void UpstreamMessageBinding(LaoBingListener listeners, String requestBody, String uid) {
		TaskUpstreamMessageBinding upstreamMessageBinding = new TaskUpstreamMessageBinding(listeners, this, uid);
		// The task gets the listener, this core and uid, and is queued at medium priority as a UI
		// command.
		this.put(null, upstreamMessageBinding.getClass().getName(), PRIORITY_MEDIUM, upstreamMessageBinding, true);
	}
}
