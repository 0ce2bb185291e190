/*
 * Contract of the messaging core, which IMCore implements. It exposes the protocol, auth key,
 * context, shared preferences and user id, builds listener sets, and queues image comparison,
 * district sync and other tasks.
 */
package com.renvaria.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaria.control.IcontrolListener;
import com.renvaria.http.IProtocol;
import com.renvaria.model.Friend;

import java.util.ArrayList;
import java.util.Set;

public interface IIMCore {
	public IProtocol getProtocol();

	public String getAuthKey();

	public void setAuthKey(String authKey);

	public Context getContext();

	public boolean isNetworkFail();

	SharedPreferences getSharedPrefs();

	void setSharedPrefs(SharedPreferences sharedPrefs);
	
	void setXmppSharedPrefs(String xmppuser, String xmpppasswd);
	
	String getUserid();

	void setUserid(String userid);

	/**
	 * In IMCore the two CompareImg overloads differ only in the extra Md5Str that is passed on to
	 * the task.
	 */
	public void CompareImg(IcontrolListener Iclisteners, LaoBingListener listener, String path, String ClientPath, Context context, int index, int id, boolean isCached);

	public void CompareImg(IcontrolListener Iclisteners, LaoBingListener listener, String path, String ClientPath, Context context, String Md5Str, int index, int id, boolean isCached);

	public void CompareImg(LaoBingListener listeners, ArrayList<Friend> Friends);

	/**
	 * In IMCore, a null argument returns the shared registered set itself, and a non-null one
	 * returns a copy with that listener added.
	 */
	Set<LaoBingListener> getListeners(LaoBingListener listener);

	public void taskSyncDistrict(LaoBingListener listeners, final Context context, final int laobingkedb, SharedPreferences spOtherInfo);

	public void LBK_Task(LaoBingListener listeners, String requestBody, final SharedPreferences sp, final String uid, final boolean hasNetwork);

	public void UpstreamMessageBinding(LaoBingListener listeners, String requestBody, final String uid);

}
