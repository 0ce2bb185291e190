/*
 * Acts as the process-wide Application object that screens share. It keeps in-memory flags, tab
 * indexes and selections, and wraps two private SharedPreferences files: UserInfo for the
 * signed-in profile, and OtherInfo for settings, drafts, location and the customized tile list.
 * onCreate opens both files, gets the IMCore and FileCore singletons and builds the shared
 * HttpClient, so every preference accessor depends on it having run first. GPS fixes arrive
 * through gpsAddressLocation, which saves them and rebroadcasts them. Two repeating alarms send
 * fixed broadcast actions. The customized list is one JSON string under Customizeds:
 * InitCustomizeds seeds it, and the other Customized methods parse, edit and rewrite it.
 */
package com.renvaria.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvaria.core.FileCore;
import com.renvaria.core.IMCore;
import com.renvaria.core.LaoBingListener;
import com.renvaria.image.GDApplication;
import com.renvaria.model.AttentionGroup;
import com.renvaria.model.CircleModel;
import com.renvaria.model.Customized;
import com.renvaria.model.EventModel;
import com.renvaria.model.Friend;
import com.renvaria.model.GroupType;
import com.renvaria.model.Kml;
import com.renvaria.model.UserInfoModel;
import com.renvaria.model.UserLocationModel;
import com.renvaria.ui.GpsAddressListener;
import com.renvaria.ui.activity.GpsLocationAddress;
import com.renvaria.util.Util;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several lists and the listener table are raw collections, so rawtypes and unchecked warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class LBKApplication extends GDApplication implements GpsAddressListener {

	// Built on first use by getHttpClient and then reused, so all callers share one client and one
	// set of connection parameters.
	private HttpClient httpClient;
	private HttpParams httpParams;
	// isStartService() and setStartService() read and write this private field, not the public
	// field of the same name declared further down; the two flags change independently.
	private boolean startService = false;

	// Held only in memory; it stays null until some caller passes a list to setHotLabelList.
	private ArrayList hotLabelList = null;
	private int dirtyStatus = 0;
	// Assigned by openGPSLocation; null until that has been called at least once.
	private GpsLocationAddress mLocation = null;
	// Starts as the empty string rather than null, so callers can compare it with equals without a
	// null check.
	private String currentFriendId = "";
	private Friend currentMessageFriend = null;
	// Both preference handles are assigned in onCreate; any accessor below that uses them throws
	// NullPointerException if it is called before then.
	private SharedPreferences spUserInfo = null;
	private SharedPreferences spOtherInfo = null;
	// An int rather than a boolean, so callers may store more than two states; this class only
	// stores and returns it.
	private int isLogon = 0;
	// Both core objects are fetched once in onCreate and handed out by getIMCore and getFileCore;
	// they are null before onCreate runs.
	private IMCore IMcore = null;
	private FileCore fileCore = null;
	// Starts true and is set to true again in onCreate; only setStartThread changes it.
	private boolean isStartThread = true;
	// In-memory credentials. The setters do not write the UserInfo file, which keeps its own
	// userName and passWord keys through saveUserInfo and getUserInfo.
	private String userName = "";
	private String passWord = "";
	// The invite lists stay null until a setter supplies a list; clearFriend and clearBingKe check
	// for null before emptying them.
	private ArrayList mInvateFriend = null;
	private ArrayList mInvateBingKe = null;
	public boolean isStartService = false;

	public int getDirtyStatus() {
		return dirtyStatus;
	}

	public void setDirtyStatus(int dirtyStatus) {
		this.dirtyStatus = dirtyStatus;
	}
	
	public ArrayList getHotLabelList() {
		return hotLabelList;
	}

	public void setHotLabelList(ArrayList hotLabelList) {
		this.hotLabelList = hotLabelList;
	}

	// Returns the private startService field, not the public isStartService field.
	public boolean isStartService() {
		return startService;
	}

	public void setStartService(boolean startService) {
		this.startService = startService;
	}

	public String getCurrentFriendId() {
		return currentFriendId;
	}

	public void setCurrentFriendId(String currentFriendId) {
		this.currentFriendId = currentFriendId;
	}

	public Friend getCurrentMessageFriend() {
		return currentMessageFriend;
	}

	public void setCurrentMessageFriend(Friend currentMessageFriend) {
		this.currentMessageFriend = currentMessageFriend;
	}

	public SharedPreferences getspUserInfo() {
		return spUserInfo;
	}

	public void setspUserInfo(SharedPreferences spUserInfo) {
		this.spUserInfo = spUserInfo;
	}

	public SharedPreferences getspOtherInfo() {
		return spOtherInfo;
	}

	public void setspOtherInfo(SharedPreferences spOtherInfo) {
		this.spOtherInfo = spOtherInfo;
	}

	public int getIsLogon() {
		return isLogon;
	}

	public void setIsLogon(int isLogon) {
		this.isLogon = isLogon;
	}

	public IMCore getIMCore() {
		return IMcore;
	}

	public FileCore getFileCore() {
		return fileCore;
	}

	public boolean isStartThread() {
		return isStartThread;
	}

	public void setStartThread(boolean isStartThread) {
		this.isStartThread = isStartThread;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	@Override
	public void onCreate() {
		// Asks the Dalvik runtime for a 0.75 target heap use and a minimum heap of 6 * 1024 * 1024
		// = 6,291,456 bytes before any other setup takes place.
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);
		VMRuntime.getRuntime().setMinimumHeapSize(6 * 1024 * 1024);//6M   
		// Opens both preference files in private mode; every save and get method in this class
		// works through these two handles.
		spUserInfo = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		spOtherInfo = getSharedPreferences("OtherInfo", Context.MODE_PRIVATE);
		// Both getInstance calls receive the application itself, so the singletons hold the
		// application context rather than an activity.
		IMcore = IMCore.getInstance(this);
		fileCore = FileCore.getInstance(this);
		this.isStartThread = true;
		// The return value is discarded; the call only creates the shared client early, so later
		// callers get the same instance.
		this.getHttpClient();
	}

	// Gets the location helper for city or non-city mode and registers this application as its
	// listener; results come back through gpsAddressLocation.
	public void openGPSLocation(boolean isCity) {
		mLocation = GpsLocationAddress.getInstance(this, isCity, LBKApplication.this);
		mLocation.addGpsListener(this);
	}
	
	// Has an empty body; gpsAddressLocation calls it after each fix has been saved.
	public void clopseGPS(){
	}

	public ArrayList getmInvateFriend() {
		return mInvateFriend;
	}

	public void setmInvateFriend(ArrayList mInvateFriend) {
		this.mInvateFriend = mInvateFriend;
	}

	public ArrayList getmInvateBingKe() {
		return mInvateBingKe;
	}

	public void setmInvateBingKe(ArrayList mInvateBingKe) {
		this.mInvateBingKe = mInvateBingKe;
	}

	// Empties the existing list in place, so any other holder of the same reference also sees it
	// empty; a null list is left as null.
	public void clearBingKe() {
		if (mInvateBingKe!=null) {
			mInvateBingKe.clear();
		}
	}

	public void clearFriend() {
		if (mInvateFriend!=null) {
		mInvateFriend.clear();
		}
	}

	// Sets up the parameters once: 5000 ms to connect, 10000 ms to wait on the socket, an
	// 8192-byte socket buffer, and redirects followed. The client is then built from them, so the
	// parameters must exist before the first client is created.
	public HttpClient getHttpClient() {
		if (httpParams == null) {
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(this.httpParams, 5000);
			HttpConnectionParams.setSoTimeout(this.httpParams, 10000);
			HttpConnectionParams.setSocketBufferSize(this.httpParams, 8192);
			HttpClientParams.setRedirecting(this.httpParams, true);
		}
		// Created only when no client exists yet; the same DefaultHttpClient is returned to every
		// later caller.
		if (httpClient == null)
			httpClient = new DefaultHttpClient(this.httpParams);
		return httpClient;
	}

	// Writes the profile to UserInfo in one commit. Several keys differ from the model's accessor
	// names: gender comes from getSex, md5 from getAvatarMd5 and mycount from getPublishCount.
	// getUserInfo reads back with the same keys.
	public void saveUserInfo(UserInfoModel userInfo) {
		SharedPreferences.Editor editor = spUserInfo.edit();
		editor.putString("userid", userInfo.getUserid());
		editor.putString("name", userInfo.getName());
		editor.putString("userName", userInfo.getUserName());
		editor.putString("passWord", userInfo.getPassWord());
		editor.putString("avatar", userInfo.getAvatar());
		editor.putString("status", userInfo.getStatus());
		editor.putString("bio", userInfo.getBio());
		editor.putString("birthyear", userInfo.getBirthyear());
		editor.putString("birthmonth", userInfo.getBirthmonth());
		editor.putString("birthday", userInfo.getBirthday());
		editor.putString("gender", userInfo.getSex());
		editor.putString("residecity", userInfo.getResidecity());
		editor.putString("md5", userInfo.getAvatarMd5());
		editor.putString("Realname", userInfo.getRealname());
		editor.putString("mycount", userInfo.getPublishCount());
		// commit writes synchronously and returns a boolean that is ignored here, so a failed
		// write goes unnoticed.
		editor.commit();
	}

	// Blanks every profile key, including xmppUser, xmppPassWord and groupinfo, which saveUserInfo
	// does not write. Blank values read back as "", the same as missing keys.
	public void clearUserInfo() {
		SharedPreferences.Editor editor = spUserInfo.edit();
		editor.putString("userid", "");
		editor.putString("name", "");
		editor.putString("userName", "");
		editor.putString("passWord", "");
		editor.putString("avatar", "");
		editor.putString("status", "");
		editor.putString("xmppUser", "");
		editor.putString("xmppPassWord", "");
		editor.putString("bio", "");
		editor.putString("birthyear", "");
		editor.putString("birthmonth", "");
		editor.putString("birthday", "");
		editor.putString("gender", "");
		editor.putString("residecity", "");
		editor.putString("md5", "");
		editor.putString("Realname", "");
		editor.putString("groupinfo", "");
		editor.putString("mycount", "");
		editor.commit();
		
		// Also clears the customized list, ExpiresIn and TokenTime in OtherInfo. The stored
		// AccessToken is left as it is.
		this.clearCustomizeds();
		this.saveExpiresIn("");
		this.saveTokenTime(0);
	}

	/*
	 * 得到登陆信息
	 */
	public UserInfoModel getUserInfo() {
		// Builds a new model on each call from UserInfo; any key that was never saved or was
		// cleared comes back as the empty string.
		UserInfoModel userInfo = new UserInfoModel();
		userInfo.setUserid(this.spUserInfo.getString("userid", ""));
		userInfo.setUserName(this.spUserInfo.getString("userName", ""));
		userInfo.setName(this.spUserInfo.getString("name", ""));
		userInfo.setRealname(this.spUserInfo.getString("Realname", ""));
		userInfo.setPassWord(this.spUserInfo.getString("passWord", ""));
		userInfo.setAvatar(this.spUserInfo.getString("avatar", ""));
		userInfo.setAvatarMd5(this.spUserInfo.getString("md5", ""));
		userInfo.setStatus(this.spUserInfo.getString("status", ""));
		userInfo.setBio(this.spUserInfo.getString("bio", ""));
		userInfo.setBirthyear(this.spUserInfo.getString("birthyear", ""));
		userInfo.setBirthmonth(this.spUserInfo.getString("birthmonth", ""));
		userInfo.setBirthday(this.spUserInfo.getString("birthday", ""));
		userInfo.setSex(this.spUserInfo.getString("gender", ""));
		userInfo.setResidecity(this.spUserInfo.getString("residecity", ""));
		userInfo.setPublishCount(this.spUserInfo.getString("mycount", ""));
		return userInfo;
	}

	/*
	 * 保存我的活动显示风格
	 */
	public void saveMyEvnetStyle(String MyEvnetStyle) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("MyEvnetStyle", MyEvnetStyle);
		editor.commit();
	}

	/*
	 * 得到我的活动显示风格
	 */
	public String getMyEvnetStyle() {
		// Defaults to the string "1" when no style has been saved.
		return this.spOtherInfo.getString("MyEvnetStyle", "1");
	}
	
	/*
	 * 保存混圈提醒状态
	 */
	public void saveIsNotice(String IsNotice) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("IsNotice", IsNotice);
		editor.commit();
	}

	/*
	 * 得到混圈提醒状态
	 */
	public String getIsNotice() {
		// Defaults to the string "1", so the setting counts as on until saveIsNotice stores
		// another value.
		return this.spOtherInfo.getString("IsNotice", "1");
	}

	/*
	 * 保存活动标签
	 */
	public void saveEvnetLabel(String EvnetLabel) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("EvnetLabel", EvnetLabel);
		editor.commit();
	}

	/*
	 * 得到活动标签
	 */
	public String getEvnetLabel() {
		return this.spOtherInfo.getString("EvnetLabel", "");
	}

	/*
	 * 保存用户当前位置城市
	 */
	public void saveCity(String City) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("City", City);
		editor.commit();
	}

	/*
	 * 获取用户当前位置城市
	 */
	public String getCity() {
		return this.spOtherInfo.getString("City", "");
	}

	/*
	 * 保存用户当前位置纬度
	 */
	public void saveLatitude(String Latitude) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("Latitude", Latitude);
		editor.commit();
	}

	/*
	 * 获取用户当前位置纬度
	 */
	public String getLatitude() {
		return this.spOtherInfo.getString("Latitude", "");
	}

	/*
	 * 保存用户当前位置经度
	 */
	public void saveLongitude(String Longitude) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("Longitude", Longitude);
		editor.commit();
	}

	/*
	 * 获取用户当前位置经度
	 */
	public String getLongitude() {
		return this.spOtherInfo.getString("Longitude", "");
	}

	/*
	 * 设置已读提醒
	 */
	public void setHaveread(String typeName, String city) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		// The key is typeName, an underscore, city and a literal 2; for example typeName "event"
		// and city "Shanghai" give "event_Shanghai2", set to 0.
		editor.putInt(typeName + "_" + city + "2", 0);
		editor.commit();
	}

	public int getNoticeCount() {
		// Defaults to 0; the only write to NoticeCount in this class is the reset to 0 in
		// clearNoticeCount.
		return this.spOtherInfo.getInt("NoticeCount", 0);
	}

	public void clearNoticeCount() {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("NoticeCount", 0);
		editor.commit();
	}

	public String getUserid() {
		// Reads the userid key directly, without building a whole UserInfoModel as getUserInfo
		// does.
		return this.spUserInfo.getString("userid", "");
	}

	public int getCourseLeaver() {
		return this.spOtherInfo.getInt("CourseLeaver", 0);
	}

	public void setCourseLeaver(int courseLeaver) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("CourseLeaver", courseLeaver);
		editor.commit();
	}

	public String getLoginLabel() {
		// Defaults to the string "-1", not an int, when no label has been saved.
		return this.spOtherInfo.getString("LoginLabel", "-1");
	}

	public void setLoginLabel(String loginLabel) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("LoginLabel", loginLabel);
		editor.commit();
	}

	// am and pi are set together in RegisterAlarm and then used by CancelAlarm.
	private AlarmManager am = null;
	private PendingIntent pi = null;
	// Minute, Frequency, Interval and Counter are plain stored values; RegisterAlarm uses its own
	// minute argument, not Minute.
	public int Minute = 5;
	private int Frequency = 1;
	private int Interval = 1;
	private int Counter = 0;

	// Cancels any earlier alarm and then schedules a repeating RTC_WAKEUP broadcast with the
	// AlarmReceiver action. The first one fires now, then every minute*60*1000 ms; for example, 5
	// gives 300000 ms.
	public void RegisterAlarm(int minute)
	{
		CancelAlarm();
		am=(AlarmManager)getSystemService(android.content.Context.ALARM_SERVICE);
		Intent intentam=new Intent("com.renvaria.service.ui.AlarmReceiver");
		// Request code 0 with flags 0 returns the existing PendingIntent when one matches the same
		// action, so repeated registrations reuse one broadcast target.
		pi=PendingIntent.getBroadcast(this, 0, intentam, 0);
		long time=System.currentTimeMillis();
		// The interval is multiplied in int before widening, so minute must stay at or below
		// 35791; larger values wrap past Integer.MAX_VALUE.
		am.setRepeating(AlarmManager.RTC_WAKEUP, time,minute*60*1000,pi); 
	}

	public int getMinute() {
		return Minute;
	}

	public void setMinute(int minute) {
		Minute = minute;
	}

	public int getFrequency() {
		return Frequency;
	}

	public void setFrequency(int frequency) {
		Frequency = frequency;
	}

	public int getInterval() {
		return Interval;
	}

	public void setInterval(int interval) {
		Interval = interval;
	}

	public void CancelAlarm()
	{
		// pi and am are only ever assigned together, so am is non-null whenever pi is; nothing is
		// cancelled before the first RegisterAlarm.
		if(pi!=null)
			am.cancel(pi);
	}
	
	public int getCounter() {
		return Counter;
	}

	public void setCounter(int counter) {
		Counter = counter;
	}
	
	/*
	 * 获取自己的关注圈子(cids串)
	 */
	public String GetCFids() throws JSONException
	{
		// Returns fids joined by "|" from the stored AttentionGroup response. It returns "" when
		// the key is missing or empty, when c is not 200, or when groupinfo is empty. Malformed
		// text, or a missing c or groupinfo, throws JSONException.
		String fids="";
		String responseStr = this.spOtherInfo.getString("AttentionGroup", "");
		if(responseStr.equals(""))
			return fids;
		JSONObject responseObject = new JSONObject(responseStr);
		int code = responseObject.getInt("c"); 
		if(code==200)
		{
			JSONArray groupJSONArray = responseObject.getJSONArray("groupinfo");
			if (groupJSONArray != null) {
				for (int i = 0; i < groupJSONArray.length(); i++) {
					JSONObject groupJSON = groupJSONArray.getJSONObject(i);
					// Each fid gets a trailing separator; for fids 12 and 34 the text becomes
					// "12|34|", and the substring below cuts the last character to give "12|34".
					fids += groupJSON.getString("fid") + "|";	
				}
			}
			if(!fids.equals(""))
				fids=fids.substring(0, fids.length()-1);
		}
		return fids;
	}

	// Maps a string key to a LaoBingListener. Hashtable rejects null keys and null values with
	// NullPointerException, and getTabListener returns null for a key that was never set.
	public Hashtable ht = new Hashtable();

	public void setTabListener(String key, LaoBingListener lbl) {
		ht.put(key, lbl);
	}

	public LaoBingListener getTabListener(String key) {
		return (LaoBingListener) ht.get(key);

	}
	
	// These flags, tab indexes and selections live only in memory; after a process restart they
	// return to these defaults because none of them is saved.
	private boolean isGps = true;
	private boolean isMineGroupEvent = false;
	private boolean isMine = false;
	private boolean isGroup = false;
	private boolean isCollectMine = false;
	private boolean isCollectMineEvent = false;
	private boolean isCommentLogin = false;
	public boolean isRefreshComment = false;
	public int mEventDetailsTab = 1;
	public int tabMarking = 1;
	public int tabCityMarking = 1;
	public boolean isUpdate = false;
	public boolean isSearch = false;
	public int selectIndex = 0;
	public int selectCityIndex = 0;
	public boolean isShowType = false;
	public boolean getCueInfo(){
		// Defaults to true when CueInfo has never been saved.
		return this.spOtherInfo.getBoolean("CueInfo", true);
	}
	
	public void setCueInfo(boolean isCueInfo){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putBoolean("CueInfo", isCueInfo);
		editor.commit();
	}
	
	public boolean isGps() {
		return isGps;
	}

	public void setGps(boolean isGps) {
		this.isGps = isGps;
	}

	public boolean isMineGroupEvent() {
		return isMineGroupEvent;
	}

	public void setMineGroupEvent(boolean isMineGroupEvent) {
		this.isMineGroupEvent = isMineGroupEvent;
	}

	public boolean isMine() {
		return isMine;
	}

	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public boolean isCollectMine() {
		return isCollectMine;
	}

	public void setCollectMine(boolean isCollectMine) {
		this.isCollectMine = isCollectMine;
	}
	
	public boolean isCollectMineEvent() {
		return isCollectMineEvent;
	}

	public void setCollectMineEvent(boolean isCollectMineEvent) {
		this.isCollectMineEvent = isCollectMineEvent;
	}

	
	public boolean isCommentLogin() {
		return isCommentLogin;
	}

	public void setCommentLogin(boolean isCommentLogin) {
		this.isCommentLogin = isCommentLogin;
	}
	
	public boolean isRefreshComment() {
		return isRefreshComment;
	}

	public void setRefreshComment(boolean isRefreshComment) {
		this.isRefreshComment = isRefreshComment;
	}
	
	public int getmEventDetailsTab() {
		return mEventDetailsTab;
	}

	public void setmEventDetailsTab(int mEventDetailsTab) {
		this.mEventDetailsTab = mEventDetailsTab;
	}

	public int getTabMarking() {
		return tabMarking;
	}

	public void setTabMarking(int tabMarking) {
		this.tabMarking = tabMarking;
	}
	
	public int getTabCityMarking() {
		return tabCityMarking;
	}

	public void setTabCityMarking(int tabCityMarking) {
		this.tabCityMarking = tabCityMarking;
	}
	
	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}
	
	

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
	
	public int getSelectCityIndex() {
		return selectCityIndex;
	}

	public void setSelectCityIndex(int selectCityIndex) {
		this.selectCityIndex = selectCityIndex;
	}

	public boolean isShowType() {
		return isShowType;
	}

	public void setShowType(boolean isShowType) {
		this.isShowType = isShowType;
	}

	@Override
	public void gpsAddressLocation(double lat,double lon,String city) {
		// Loads the saved location first. If nothing was ever saved, it holds the fixed default
		// city and coordinates from getUserLocation, which the fallback below then uses.
		UserLocationModel ulm = getUserLocation();
		// 定位失败时沿用上次保存的位置
		if (TextUtils.isEmpty(city)) {
			city = ulm.getCity();
			// parseDouble throws NumberFormatException if the stored text is not a number, for
			// example an empty string saved through setUserLocation.
			lat = Double.parseDouble(ulm.getLat());
			lon = Double.parseDouble(ulm.getLon());
		}
		// Removes the first 市 character wherever it occurs, not only at the end; the stripped name
		// is what gets saved.
		String addStr = city.replaceFirst("市", "");
		
		ulm.setCity(addStr);
		// Double-to-text conversion uses Double.toString, so 39.9 is stored as "39.9".
		ulm.setLat(lat+"");
		ulm.setLon(lon+"");
		
		// The fix is written twice: under City, Latitude and Longitude, and under the
		// LocationCity, LocationLat and LocationLon keys through setUserLocation. UserId and
		// timestamp are kept from the loaded model.
		saveCity(addStr);
		saveLatitude(lat+"");
		saveLongitude(lon+"");
		setUserLocation(ulm);
		clopseGPS();
		
		Intent intent = new Intent();
		intent.setAction("com.renvaria.ui.gpslocation");
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		// The broadcast carries the unstripped city, while the saved copies hold the stripped one;
		// lat and lon go out as double extras.
		intent.putExtra("city", city);
		LBKApplication.this.sendBroadcast(intent);
		
	}
	
	public ArrayList<AttentionGroup> getGroupinfo() {
		// The stored value is a bare JSON array, so it is wrapped as {groupinfo:...}, which
		// org.json parses because it accepts unquoted keys.
		String GroupinfoStr = this.spUserInfo.getString("groupinfo", "");
		GroupinfoStr = "{groupinfo:" + GroupinfoStr +"}";
		ArrayList<AttentionGroup> GroupArr = new ArrayList<AttentionGroup>();
		try {
			// An empty stored value gives "{groupinfo:}", which fails to parse. The exception is
			// caught and an empty list is returned; if a later element fails instead, only the
			// groups read before it are returned.
			JSONArray GroupinfoJsonArr = new JSONObject(GroupinfoStr).getJSONArray("groupinfo");
			for(int i = 0;i<GroupinfoJsonArr.length();i++){
				JSONObject GroupJson = GroupinfoJsonArr.getJSONObject(i);
				AttentionGroup group = new AttentionGroup();
				group.setGroupId(GroupJson.getString("fid"));
				group.setGroupName(GroupJson.getString("name"));
				group.setGroupClass(GroupJson.getString("class"));
				GroupArr.add(group);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return GroupArr;
	}

	public boolean isRefreshHomeWork = false;
	public boolean isRefreshEventAtten = false;
	public boolean isRefreshCommentList = false;
	public boolean isRefreshEventList = false;
	public boolean isDeleteEvent = false;
	
	public boolean isRefreshHomeWork() {
		return isRefreshHomeWork;
	}

	public void setRefreshHomeWork(boolean isRefreshHomeWork) {
		this.isRefreshHomeWork = isRefreshHomeWork;
	}
	
	public boolean isRefreshEventAtten() {
		return isRefreshEventAtten;
	}

	public void setRefreshEventAtten(boolean isRefreshEventAtten) {
		this.isRefreshEventAtten = isRefreshEventAtten;
	}
	
	public boolean isRefreshCommentList() {
		return isRefreshCommentList;
	}

	public void setRefreshCommentList(boolean isRefreshCommentList) {
		this.isRefreshCommentList = isRefreshCommentList;
	}
	
	public boolean isRefreshEventList() {
		return isRefreshEventList;
	}

	public void setRefreshEventList(boolean isRefreshEventList) {
		this.isRefreshEventList = isRefreshEventList;
	}
	
	public boolean isDeleteEvent() {
		return isDeleteEvent;
	}

	public void setDeleteEvent(boolean isDeleteEvent) {
		this.isDeleteEvent = isDeleteEvent;
	}

	// Version gate for the stored customized list: InitCustomizeds wipes the list when the stored
	// Customizedver is lower. A first run reads 0, so it wipes and stores 1.
	private final int newCustomizedver = 1;
	/*
	 * 初始化"自定义控件"
	 */
	public void InitCustomizeds() {
		// Runs the version check before the empty check, so a wiped list is rebuilt in the same
		// call.
		int oldCustomizedver = this.spOtherInfo.getInt("Customizedver", 0);
		if(oldCustomizedver < newCustomizedver){
			SharedPreferences.Editor editor = spOtherInfo.edit();
			editor.putString("Customizeds", "");
			editor.putInt("Customizedver", newCustomizedver);
			editor.commit();
		}
		String Customizedsstr = this.spOtherInfo.getString("Customizeds", "");
		// The list is only built when the stored text is empty; an existing list is left as it is.
		if(Customizedsstr.equals("")){
			// Two fixed entries come first, with negative ids -1 (type 4) and -2 (type 5), so they
			// cannot be confused with group fids.
			Customized myevent = new Customized();
			myevent.setId(-1);
			myevent.setMsg("");
			myevent.setPic("");
			myevent.setPicMd5("");
			myevent.setTitle("同城活动");
			myevent.setType(4);
			myevent.setIsbeDel(0);
			myevent.setIsNetWork(1);
			Customized vote = new Customized();
			vote.setId(-2);
			vote.setMsg("城市因你而美丽");
			vote.setPic("");
			vote.setPicMd5("");
			vote.setTitle("2012休闲城市评选");
			vote.setType(5);
			vote.setIsbeDel(0);
			vote.setIsNetWork(0);
			ArrayList<Customized> EditionsCustomized = new ArrayList<Customized>();
			try {
				String responseStr = this.spOtherInfo.getString("AttentionGroup", "");
				if(!responseStr.equals("")){
					JSONObject responseObject = new JSONObject(responseStr);
					// Only a response with c equal to 200 adds group entries; any other code
					// leaves just the two fixed entries.
					int code = responseObject.getInt("c"); 
					if(code==200)
					{
						JSONArray groupJSONArray = responseObject.getJSONArray("groupinfo");
						if (groupJSONArray != null) {
							for (int i = 0; i < groupJSONArray.length(); i++) {
								Customized c = new Customized();
								JSONObject groupJSON = groupJSONArray.getJSONObject(i);
								// Group entries take their id from fid read as an int, and their
								// picture and title from banner and title, with type 2.
								c.setId(groupJSON.getInt("fid"));
								c.setMsg("");
								c.setPic(groupJSON.getString("banner"));
								c.setPicMd5("");
								c.setTitle(groupJSON.getString("title"));
								c.setType(2);
								c.setIsbeDel(0);
								c.setIsNetWork(1);
								EditionsCustomized.add(c);
							}
						}
					}
				}
				JSONObject json = new JSONObject();
				JSONArray ja = new JSONArray();
				ja.put(getCustomizedJson(myevent));
				ja.put(getCustomizedJson(vote));
				for (int i = 0; i < EditionsCustomized.size(); i++) {
					ja.put(getCustomizedJson(EditionsCustomized.get(i)));
				}
				
				json.put("Customizeds", ja);
				
				SharedPreferences.Editor editor = spOtherInfo.edit();
				editor.putString("Customizeds", json.toString());
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Writes the eight keys that getCustomizeds and both readers expect; AddCustomizedElement
	// writes the same keys by hand.
	private JSONObject getCustomizedJson(Customized c) throws JSONException{
		JSONObject json = new JSONObject();
		json.put("id", c.getId());
		json.put("type",c.getType());
		json.put("title", c.getTitle());
		json.put("msg", c.getMsg());
		json.put("pic", c.getPic());
		json.put("picMd5", c.getPicMd5());
		json.put("isbeDel", c.getIsbeDel());
		json.put("isNetWork", c.getIsNetWork());
		return json;
	}
	
	// Page size used by getCustomizeds.
	private int ElementCount = 6;
	/*
	 * 获取"自定义控件"
	 */
	public ArrayList getCustomizeds() throws JSONException {
		String Customizedsstr = this.spOtherInfo.getString("Customizeds", "");
		JSONObject json = new JSONObject(Customizedsstr);
		JSONArray jay = json.getJSONArray("Customizeds");
		int CustomizedCount = jay.length();
		int pageCount = 0;
		// Rounds the page count up; for example, 8 entries give 8 % 6 = 2, so pageCount = 8 / 6 +
		// 1 = 2.
		if(CustomizedCount%ElementCount==0)
			pageCount = CustomizedCount/ElementCount;
		else
			pageCount = (CustomizedCount/ElementCount)+1;
		ArrayList Customizeds = new ArrayList();
		int index = -1;
		for (int i = 0; i < pageCount; i++) {
			ArrayList Elements = new ArrayList();
			for (int j = 0; j < ElementCount; j++) {
				index++;
				Customized c = new Customized();
				// Slots past the last stored entry get a default-constructed Customized, so each
				// page holds exactly six objects; with 8 entries, the second page has two real
				// entries and four blank ones.
				if(index < CustomizedCount){
					JSONObject js = jay.getJSONObject(index);
					int id = js.getInt("id");
					int type = js.getInt("type");
					String title = js.getString("title");
					String msg = js.getString("msg");
					String pic = js.getString("pic");
					String picMd5 = js.getString("picMd5");
					int isbeDel = js.getInt("isbeDel");
					int isNetWork = js.getInt("isNetWork");
					c.setId(id);
					c.setMsg(msg);
					c.setPic(pic);
					c.setPicMd5(picMd5);
					c.setTitle(title);
					c.setType(type);
					c.setIsbeDel(isbeDel);
					c.setIsNetWork(isNetWork);
				}
				Elements.add(c);
			}
			Customizeds.add(Elements);
		}
		return Customizeds;
	}
	
	// Returns every stored entry as one flat list in stored order, with no page split and no
	// padding, after passing the whole stored JSON to Util.showLog under the tag json.
	public ArrayList getCustomizeds(String key) throws JSONException {
		String Customizedsstr = this.spOtherInfo.getString("Customizeds", "");
		JSONObject json = new JSONObject(Customizedsstr);
		Util.showLog("json", json.toString());
		JSONArray jay = json.getJSONArray("Customizeds");
		ArrayList Elements = new ArrayList();
			for (int j = 0; j < jay.length(); j++) {
				Customized c = new Customized();
					JSONObject js = jay.getJSONObject(j);
					int id = js.getInt("id");
					int type = js.getInt("type");
					String title = js.getString("title");
					String msg = js.getString("msg");
					String pic = js.getString("pic");
					String picMd5 = js.getString("picMd5");
					int isbeDel = js.getInt("isbeDel");
					int isNetWork = js.getInt("isNetWork");
					c.setId(id);
					c.setMsg(msg);
					c.setPic(pic);
					c.setPicMd5(picMd5);
					c.setTitle(title);
					c.setType(type);
					c.setIsbeDel(isbeDel);
					c.setIsNetWork(isNetWork);
				Elements.add(c);
		}
		return Elements;
	}
	
	/*
	 * 增加一个"自定义控件"
	 */
	public void AddCustomizedElement(Customized c) throws JSONException {
		// Needs a list stored by InitCustomizeds. A missing key yields "0" and a cleared one
		// yields "", and neither parses as an object, so both throw JSONException.
		String Customizedsstr = this.spOtherInfo.getString("Customizeds", "0");
		JSONObject json = new JSONObject(Customizedsstr);
		JSONArray jay = json.getJSONArray("Customizeds");
		JSONObject js = new JSONObject();
		js.put("id", c.getId());
		js.put("type", c.getType());
		js.put("title", c.getTitle());
		js.put("msg", c.getMsg());
		js.put("pic", c.getPic());
		js.put("picMd5", c.getPicMd5());
		js.put("isbeDel", c.getIsbeDel());
		js.put("isNetWork", c.getIsNetWork());
		// Appends to the end without checking for an entry with the same id and type, so adding
		// twice stores two copies; the new entry lands on the last page in getCustomizeds.
		jay.put(js);
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("Customizeds", json.toString());
		editor.commit();
	}

	/*
	 * 删除"自定义控件"
	 */
	public void DelCustomizedElement(int index) throws JSONException {
		String Customizedsstr = this.spOtherInfo.getString("Customizeds", "0");
		// Removal works on the serialized text: the slot is set to null and the text ",null" (or a
		// leading "null,") is cut out before the array is wrapped back into the stored object.
		JSONArray jay = new JSONObject(Customizedsstr).getJSONArray("Customizeds");
		// Example: deleting index 1 from [A,B,C] gives the text [A,null,C]; splitting on ",null"
		// yields "[A" and ",C]", which join into [A,C].
		jay.put(index, null);
		// For index 0 the regex turns [null,B,C] into [B,C], and for a single entry it turns
		// [null] into []; a negative index makes put throw JSONException.
		String[] ss1 = jay.toString().replaceFirst("^\\[null,?", "[").split(",null");
		String newjaystr = "";
		for (int i = 0; i < ss1.length; i++) {
			newjaystr+=ss1[i];
		}
		newjaystr = "{\"Customizeds\":"+newjaystr+"}";
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("Customizeds", newjaystr);
		editor.commit();
	}
	
	/*
	 * 按id和type删除"自定义控件"
	 */
	public void DelCustomizedElement(String id,String type) throws JSONException {
		String Customizedsstr = this.spOtherInfo.getString("Customizeds", "0");
		JSONArray jay = new JSONObject(Customizedsstr).getJSONArray("Customizeds");
		int index = -1;
		for (int i = 0; i < jay.length(); i++) {
			JSONObject jsonElement = jay.getJSONObject(i);
			// getString returns the decimal text of an int value, so the seeded entry with id -1
			// and type 4 matches the arguments "-1" and "4".
			String cid = jsonElement.getString("id");
			String ctype = jsonElement.getString("type");
			if(cid.equals(id)&&ctype.equals(type)){
				index = i;
				break;
			}
		}
		if (index >= 0) {
			DelCustomizedElement(index);
		}
	}
	/*
	 * 交换"自定义控件"
	 */
	public void ExchangeCustomizedElement(int index1, int index2) throws JSONException {
		String Customizedsstr = this.spOtherInfo.getString("Customizeds", "0");
		JSONObject json = new JSONObject(Customizedsstr);
		JSONArray jay = json.getJSONArray("Customizeds");
		JSONObject json1 = jay.getJSONObject(index1);
		JSONObject json2 = jay.getJSONObject(index2);
		jay.put(index1, json2);
		jay.put(index2, json1);
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("Customizeds", json.toString());
		editor.commit();
	}

	/*
	 * 清空"自定义控件"
	 */
	public void clearCustomizeds() {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("Customizeds", "");
		editor.commit();
	}

	// Sets each group's collection state to "1" when its id equals the text of any stored entry's
	// id, and to "0" otherwise. The groups are changed in place and the same list is returned.
	public ArrayList<AttentionGroup> ResetGroupCollectionState(ArrayList<AttentionGroup> GroupList) {
		try {
			// If the stored list cannot be read, the exception is caught before the loop, so the
			// groups keep whatever state they had.
			ArrayList<Customized> customizedList = this.getCustomizeds("");
			for (int i = 0; i < GroupList.size(); i++) {
				AttentionGroup g = GroupList.get(i);
				g.setIsCollection("0");
				String fid = g.getGroupId();
				for (int j = 0; j < customizedList.size(); j++) {
					Customized c = customizedList.get(j);
					String cid = c.getId()+"";
					if(fid.equals(cid))
						g.setIsCollection("1");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return GroupList;
	}
	
	/*
	 * 重置"自定义控件"
	 */
	public void ResetCustomizedElement(Customized c) throws JSONException {
		String Customizedsstr = this.spOtherInfo.getString("Customizeds", "0");
		JSONObject json = new JSONObject(Customizedsstr);
		JSONArray jay = json.getJSONArray("Customizeds");
		int index = c.getIndex();
		// Index 0 is forced to id -1, the id InitCustomizeds gives the first fixed entry; this
		// also changes the caller's object.
		if(index==0)
			c.setId(-1);
		JSONObject jsonElement = jay.getJSONObject(index);
		int isbeDel = jsonElement.getInt("isbeDel");
		int isNetWork = jsonElement.getInt("isNetWork");
		int type = jsonElement.getInt("type");
		JSONObject js = new JSONObject();
		js.put("id", c.getId());
		js.put("type", type);
		js.put("title", c.getTitle());
		js.put("msg", c.getMsg());
		js.put("pic", c.getPic());
		js.put("picMd5", c.getPicMd5());
		js.put("isbeDel", isbeDel);
		js.put("isNetWork", isNetWork);
		jay.put(index, js);
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("Customizeds", json.toString());
		editor.commit();
	}
	
	// Each element is read, changed and committed on its own, so an exception partway through
	// leaves the earlier elements saved.
	public void ResetCustomizeds(ArrayList<Customized> customizeds) throws JSONException  {
		for (int i = 0; i < customizeds.size(); i++) {
			Customized c = customizeds.get(i);
			ResetCustomizedElement(c);
		}
	}
	
	/*
	 * 获得Kml转化的String
	 */
	public String getKmlStr(ArrayList<Kml> arrKml) throws JSONException{
		// Produces {"kml":[...]} with index set to each item's position in the list rather than
		// any index the Kml already had.
		JSONObject json = new JSONObject();
		JSONArray jay = new JSONArray();
		for (int i = 0; i < arrKml.size(); i++) {
			JSONObject j = new JSONObject();
			Kml k = arrKml.get(i);
			j.put("index", i);
			j.put("latitude", k.getLatitude());
			j.put("longitude", k.getLongitude());
			j.put("msg", k.getMsg());
			jay.put(j);
		}
		json.put("kml", jay);
		return json.toString();
	}
	
	/*
	 * 获取字符串kml生成Kml类型list
	 */
	public ArrayList<Kml> getKmlArr(String KmlStr) throws JSONException{
		// Reverses getKmlStr. Each Kml gets the stored index, so after a round trip every index
		// equals its list position; a missing key throws JSONException.
		JSONArray jay = new JSONObject(KmlStr).getJSONArray("kml");
		ArrayList<Kml> arrKml = new ArrayList<Kml>();
		for(int i = 0;i<jay.length();i++){
			Kml k = new Kml();
			JSONObject j = jay.getJSONObject(i);
			k.setIndex(j.getInt("index"));
			k.setLatitude(j.getString("latitude"));
			k.setLongitude(j.getString("longitude"));
			k.setMsg(j.getString("msg"));
			arrKml.add(k);
		}
		return arrKml;
	}
	/*
	 * 获取新浪token
	 */
	public String getSinaAccessToken() {
		// Returns "" when no token has been saved; ExpiresIn and TokenTime are kept next to it in
		// the same file.
		return this.spOtherInfo.getString("AccessToken", "");
	}

	/*
	 * 保存token
	 */
	public void saveSinaAccessToken(String token) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("AccessToken", token);
		editor.commit();
	}

	public String getExpiresIn() {
		return this.spOtherInfo.getString("ExpiresIn", "");
	}

	public void saveExpiresIn(String expiresIn) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("ExpiresIn", expiresIn);
		editor.commit();
	}

	public long getTokenTime() {
		return this.spOtherInfo.getLong("TokenTime", 0);
	}

	public void saveTokenTime(long tokenTime) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putLong("TokenTime", tokenTime);
		editor.commit();
	}
	
	public boolean isAddExitCircleList = false;
	public boolean isAddExitCircleHomePage = false;
	

	public boolean isAddExitCircleList() {
		return isAddExitCircleList;
	}

	public void setAddExitCircleList(boolean isAddExitCircleList) {
		this.isAddExitCircleList = isAddExitCircleList;
	}

	
	public boolean isAddExitCircleHomePage() {
		return isAddExitCircleHomePage;
	}

	public void setAddExitCircleHomePage(boolean isAddExitCircleHomePage) {
		this.isAddExitCircleHomePage = isAddExitCircleHomePage;
	}
	
	public int registerState = 0;

	public int getRegisterState() {
		return registerState;
	}

	public void setRegisterState(int registerState) {
		this.registerState = registerState;
	}
	
	public boolean isBackHomePage = false;

	public boolean isBackHomePage() {
		return isBackHomePage;
	}

	public void setBackHomePage(boolean isBackHomePage) {
		this.isBackHomePage = isBackHomePage;
	}
	
	public boolean isRefreshCommentCount = false;

	public boolean isRefreshCommentCount() {
		return isRefreshCommentCount;
	}

	public void setRefreshCommentCount(boolean isRefreshCommentCount) {
		this.isRefreshCommentCount = isRefreshCommentCount;
	}
	
	// Writes the same avatar and md5 keys as saveUserInfo, so getUserInfo returns the new picture
	// without a full profile save.
	public void UploadUserAvatar(String pic, String picMd5) {
		SharedPreferences.Editor editor = spUserInfo.edit();
		editor.putString("avatar", pic);
		editor.putString("md5", picMd5);
		editor.commit();
	}
	
	public boolean isBackHome = true;

	public boolean isBackHome() {
		return isBackHome;
	}

	public void setBackHome(boolean isBackHome) {
		this.isBackHome = isBackHome;
	}
	
	// The lead-image values are plain ints in OtherInfo, each defaulting to 0 except ShortCut,
	// which defaults to -1.
	public int getEventDetailLeadImage(){
		return this.spOtherInfo.getInt("EventDetail",0);
	}
	public void saveEventDetailLeadImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("EventDetail",isLead);
		editor.commit();
	}
	
	public int getHomePageImage(){
		return this.spOtherInfo.getInt("HomePage",0);
	}
	
	
	
	public void saveHomePageImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("HomePage",isLead);
		editor.commit();
	}
	
	public int getShortCutLeadImage(){
		// Defaults to -1 rather than 0, unlike the other lead-image values.
		return this.spOtherInfo.getInt("ShortCut",-1);
	}
	
	
	
	public void saveShortCutLeadImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("ShortCut",isLead);
		editor.commit();
	}


	public int getHomePageMapLeadImage(){
		return this.spOtherInfo.getInt("HomePageMap",0);
	}
	public void saveHomePageMapLeadImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("HomePageMap",isLead);
		editor.commit();
	}

	public int getEventCommentImage(){
		return this.spOtherInfo.getInt("EventComment",0);
	}
	
	public void saveEventCommentImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("EventComment",isLead);
		editor.commit();
	}
	
	public int getExitEventCommentImage(){
		return this.spOtherInfo.getInt("ExitEventComment",0);
	}
	
	public void saveExitEventCommentImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("ExitEventComment",isLead);
		editor.commit();
	}
	

	public int getAddCircleIntroduceLeadImage(){
		return this.spOtherInfo.getInt("CircleIntroduce",0);
	}
	public void saveAddCircleIntroduceLeadImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("CircleIntroduce",isLead);
		editor.commit();
	}
	
	public int getExitCircleIntroduceLeadImage(){
		return this.spOtherInfo.getInt("ExitCircleIntroduce",0);
	}
	public void saveExitCircleIntroduceLeadImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("ExitCircleIntroduce",isLead);
		editor.commit();
	}
	
	
	public int getMineEventLeadImage(){
		return this.spOtherInfo.getInt("MineEvent",0);
	}
	public void saveMineEventLeadImage(int isLead){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("MineEvent",isLead);
		editor.commit();
	}
	public int mCircleIndex = 0;

	public int getmCircleIndex() {
		return mCircleIndex;
	}

	public void setmCircleIndex(int mCircleIndex) {
		this.mCircleIndex = mCircleIndex;
	}
	
	public int getGpsInterval(){
		// Stored as an int under GpsInterval and defaults to 0; this class does not pass it to
		// RegisterGspAlarm itself.
		return this.spOtherInfo.getInt("GpsInterval",0);
	}
	public void saveGpsInterval(int minute){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("GpsInterval",minute);
		editor.commit();
	}
	
	public int getFanYue(){
		// A plain int under the key FanYue, defaulting to 0; the parameter is named minute but is
		// stored unchanged.
		return this.spOtherInfo.getInt("FanYue",0);
	}
	public void saveFanYue(int minute){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("FanYue",minute);
		editor.commit();
	}
	
	// A second alarm pair, separate from am and pi. Both use request code 0, but their intent
	// actions differ, so the two PendingIntents are distinct and cancelling one leaves the other.
	private AlarmManager gspAm = null;
	private PendingIntent gspPi = null;
	// Same scheme as RegisterAlarm: cancel the previous alarm, then fire the AlarmGPSReceiver
	// action now and every minute*60*1000 ms, with minute at or below 35791 to avoid int overflow.
	public void RegisterGspAlarm(int minute){
		CancelGspAlarm();
		gspAm=(AlarmManager)getSystemService(android.content.Context.ALARM_SERVICE);
		Intent intentam=new Intent("com.renvaria.service.ui.AlarmGPSReceiver");
		gspPi=PendingIntent.getBroadcast(this, 0, intentam, 0);
		long time=System.currentTimeMillis();
		gspAm.setRepeating(AlarmManager.RTC_WAKEUP, time,minute*60*1000,gspPi); 
	}
	
	public void CancelGspAlarm()
	{
		if(gspPi!=null)
			gspAm.cancel(gspPi);
	}

	// Only stored and returned here; it stays null until setContext is called.
	private Context context = null;
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public String getSearchCircleTypeValue(){
		return this.spOtherInfo.getString("TypeValue","");
	}
	public void saveSearchCircleTypeValue(String value){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("TypeValue",value);
		editor.commit();
		}
	public String getSearchCircleTypeName(){
		return this.spOtherInfo.getString("TypeName","");
	}
		public void saveSearchCircleTypeName(String value){
			SharedPreferences.Editor editor = spOtherInfo.edit();
			editor.putString("TypeName",value);
			editor.commit();
			}
	public String getSearchCityId(){
		// The key is CityId, which is distinct from the lowercase cityid used by the circle draft,
		// because SharedPreferences keys are case-sensitive.
		return this.spOtherInfo.getString("CityId","");
	}
	public void saveSearchCityId(String value){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("CityId",value);
		editor.commit();
		}
	
	public String getSearchFup(){
		return this.spOtherInfo.getString("SearchFup","");
	}
	public void saveSearchFup(String value){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("SearchFup",value);
		editor.commit();
		}
	
	public String getSearchUserId(){
		return this.spOtherInfo.getString("SearchUserId","");
	}
	public void saveSearchUserId(String value){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("SearchUserId",value);
		editor.commit();
		}
	
	public int getSearchWay(){
		// Defaults to -1 when no search way has been saved, and SearchShow below defaults to
		// false.
		return this.spOtherInfo.getInt("SearchWay",-1);
	}
	public void saveSearchWay(int value){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putInt("SearchWay",value);
		editor.commit();
		}
	
	public boolean getSearchShow(){
		return this.spOtherInfo.getBoolean("SearchShow",false);
	}
	public void saveSearchShow(boolean value){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putBoolean("SearchShow",value);
		editor.commit();
		}
	
	// Returns the public field declared further down; it is null until setmGroupTypeList assigns a
	// list.
	public ArrayList<GroupType> getmGroupTypeList() {
		return mGroupTypeList;
	}

	public void setmGroupTypeList(ArrayList<GroupType> mGroupTypeList) {
		this.mGroupTypeList = mGroupTypeList;
	}
	
	public boolean getMineMessageSign(){
		return this.spOtherInfo.getBoolean("MineMessageSign",false);
	}
	public void setMineMessageSign(boolean value){
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putBoolean("MineMessageSign",value);
		editor.commit();
	}
	public ArrayList<GroupType> mGroupTypeList = null;
	public boolean isRefreshLetter = false;

	public boolean isRefreshLetter() {
		return isRefreshLetter;
	}

	public void setRefreshLetter(boolean isRefreshLetter) {
		this.isRefreshLetter = isRefreshLetter;
	}
	
	public int tabMineCircle = 1;
	public int tabMineEvent = 1;
	// The default tab here is 2, while the other two tab indexes start at 1.
	public int tabSearchEventCircle = 2;
	
	public int getTabMineCircle() {
		return tabMineCircle;
	}

	public void setTabMineCircle(int tabMineCircle) {
		this.tabMineCircle = tabMineCircle;
	}

	public int getTabMineEvent() {
		return tabMineEvent;
	}

	public void setTabMineEvent(int tabMineEvent) {
		this.tabMineEvent = tabMineEvent;
	}
	
	public int getTabSearchEventCircle() {
		return tabSearchEventCircle;
	}

	public void setTabSearchEventCircle(int tabSearchEventCircle) {
		this.tabSearchEventCircle = tabSearchEventCircle;
	}

	public String chatTag = "";

	public String getChatTag() {
		return chatTag;
	}

	public void setChatTag(String chatTag) {
		this.chatTag = chatTag;
	}
	
	// Per-key boolean marks held only in memory; getMark reads any key that was never set as
	// false.
	public HashMap<String, Boolean> hmMark = new HashMap<String, Boolean>();
	
	public void setMark(String key,boolean value){
		hmMark.put(key, value);
	}
	public boolean getMark(String key){
		boolean isMark = false;
		try{
			// For a missing key get returns null, and unboxing it throws NullPointerException; the
			// catch turns that into false.
			isMark = hmMark.get(key).booleanValue();
		}
		catch (Exception e) {
		}
		return isMark;
	}

	private HashMap<Integer, String> editor = null;
	private final int taskVer = 2;
	
	// Writes every entry and the new version in a single commit. Existing keys are overwritten and
	// none are removed, so a mapping dropped from this list stays in the file.
	public void initTaskMap() {
		int oldtaskVer = this.spOtherInfo.getInt("taskVer", 0);
		// The task table is written only when the stored taskVer is below taskVer, so raise
		// taskVer to rewrite it. Keys run from "1LBK" to "34LBK".
		if(oldtaskVer < taskVer){
			SharedPreferences.Editor editor = spOtherInfo.edit();
			editor.putString("1LBK", "com.renvaria.task.TaskCreateCircle");
			editor.putString("2LBK", "com.renvaria.task.TaskCommendCircle");
			editor.putString("3LBK", "com.renvaria.task.TaskCircleDetails");
			editor.putString("4LBK", "com.renvaria.task.TaskCircleMember");
			editor.putString("5LBK", "com.renvaria.task.TaskCircleEvent");
			editor.putString("6LBK", "com.renvaria.task.TaskAddExitCircle");
			editor.putString("7LBK", "com.renvaria.task.TaskCircleList");
			editor.putString("8LBK", "com.renvaria.task.TaskCreateEvent");
			editor.putString("9LBK", "com.renvaria.task.TaskEventList");
			editor.putString("10LBK", "com.renvaria.task.TaskEventDetails");
			editor.putString("11LBK", "com.renvaria.task.TaskAttendMember");
			editor.putString("12LBK", "com.renvaria.task.TaskNoEventMember");
			editor.putString("13LBK", "com.renvaria.task.TaskCommentList");
			editor.putString("14LBK", "com.renvaria.task.TaskPublishComment");
			editor.putString("15LBK", "com.renvaria.task.TaskGetEventPhoto");
			editor.putString("16LBK", "com.renvaria.task.TaskUploadImage");
			editor.putString("17LBK", "com.renvaria.task.TaskAttendEvent");
			editor.putString("18LBK", "com.renvaria.task.TaskGetUserInfo");
			editor.putString("19LBK", "com.renvaria.task.TaskGetNoticeCount");
			editor.putString("20LBK", "com.renvaria.task.TaskGetMyEvent");
			editor.putString("21LBK", "com.renvaria.task.TaskGetMyCircle");
			editor.putString("22LBK", "com.renvaria.task.TaskGetNoticeList");
			editor.putString("23LBK", "com.renvaria.task.TaskUpdateUserInfo");
			editor.putString("24LBK", "com.renvaria.task.TaskGetValidateCode");
			editor.putString("25LBK", "com.renvaria.task.TaskBandPhoneNumber");
			editor.putString("26LBK", "com.renvaria.task.TaskLogin");
			editor.putString("27LBK", "com.renvaria.task.TaskRegister");
			editor.putString("28LBK", "com.renvaria.task.TaskRecoveryPassword");
			editor.putString("29LBK", "com.renvaria.task.TaskGetVersion");
			editor.putString("30LBK", "com.renvaria.task.TaskFeedback");
			editor.putString("31LBK", "com.renvaria.task.TaskBindingSina");
			editor.putString("32LBK", "com.renvaria.task.TaskUpdateEditEvent");
			editor.putString("33LBK", "com.renvaria.task.TaskUpdateEditCircle");
			editor.putString("34LBK", "com.renvaria.task.TaskSendMessage");
			editor.putInt("taskVer", taskVer);
			editor.commit();
		}
	}
	
	public UserLocationModel getUserLocation() {
		// Builds a model from the Location keys. When nothing has been saved it returns a fixed
		// default city and coordinates and a timestamp of 0, which gpsAddressLocation falls back
		// on.
		UserLocationModel model = new UserLocationModel();
		model.setCity(this.spOtherInfo.getString("LocationCity", "北京"));
		model.setUserId(this.spOtherInfo.getString("LocationUserId", ""));
		model.setLat(this.spOtherInfo.getString("LocationLat", "39.914714"));
		model.setLon(this.spOtherInfo.getString("LocationLon", "116.403694"));
		model.setTimeStamp(this.spOtherInfo.getLong("LocationTimeStamp", 0));
		return model;
	}
	
	// Writes all five location fields in one commit; callers that only change the city can use
	// setUserLocationCity instead.
	public void setUserLocation(UserLocationModel model) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("LocationCity",model.getCity());
		editor.putString("LocationUserId",model.getUserId());
		editor.putString("LocationLat",model.getLat());
		editor.putString("LocationLon",model.getLon());
		editor.putLong("LocationTimeStamp",model.getTimeStamp());
		editor.commit();
	}
	
	// Changes only LocationCity; the stored coordinates and timestamp stay as they were, so they
	// may no longer match the city.
	public void setUserLocationCity(String city) {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("LocationCity",city);
		editor.commit();
	}
	
	/*
	 * 保存活动
	 */
	public void savePublishEvent(EventModel event, String circleId) {
		// Keys are prefixed with the circle id and an underscore, for example circleId "7" gives
		// "7_subject", so each circle keeps its own event draft. A null event writes nothing.
		SharedPreferences.Editor editor = spOtherInfo.edit();
		if (event!=null) {
			editor.putString(circleId +"_subject",event.getSubject());
			editor.putString(circleId +"_circleid",event.getCircleId());
			editor.putString(circleId +"_longitude",event.getLongitude());
			editor.putString(circleId +"_latitude",event.getLatitude());
			editor.putString(circleId +"_cityid",event.getCityId());
			editor.putLong(circleId +"_starttime",event.getStartTime());
			editor.putLong(circleId +"_endtime",event.getEndTime());
			editor.putString(circleId +"_description",event.getDescription());
			editor.putString(circleId +"_address",event.getAddress());
			editor.putString(circleId +"_file",event.getPicPath());
			editor.commit();
		}
	}

	/*
	 * 获取活动
	 */
	public EventModel getPublishEvent(String circleId){
		EventModel event = new EventModel();
		String subject = this.spOtherInfo.getString(circleId+"_subject", "");
		String circleid = this.spOtherInfo.getString(circleId+"_circleid", "");
		String lon = this.spOtherInfo.getString(circleId+"_longitude", "");
		String lat = this.spOtherInfo.getString(circleId+"_latitude", "");
		String cityid = this.spOtherInfo.getString(circleId+"_cityid", "");
		long starttime = this.spOtherInfo.getLong(circleId+"_starttime", 0);
		long endtime = this.spOtherInfo.getLong(circleId+"_endtime", 0);
		String description = this.spOtherInfo.getString(circleId+"_description", "");
		String address = this.spOtherInfo.getString(circleId+"_address", "");
		String filepath = this.spOtherInfo.getString(circleId+"_file", "");
		
		// A draft with both subject and description empty counts as absent and null is returned,
		// even if other fields such as address hold values.
		if (TextUtils.isEmpty(subject) && TextUtils.isEmpty(description)) {
			event = null;
		}else{
			event .setSubject(subject);
			event .setCircleId(circleid);
			event .setLongitude(lon);
			event .setLatitude(lat);
			event .setCityId(cityid);
			event .setStartTime(starttime);
			event .setEndTime(endtime);
			event .setDescription(description);
			event .setAddress(address);
			event .setPicPath(filepath);
		}
		
		return event;
	}
	
	/*
	 * 清空存草稿箱
	 */
	public void clearPublishEvent(String circleId) {
		// Blanks the draft rather than removing its keys; getPublishEvent then returns null
		// because subject and description are both empty.
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString(circleId +"_subject","");
		editor.putString(circleId +"_circleid","");
		editor.putString(circleId +"_longitude","");
		editor.putString(circleId +"_latitude","");
		editor.putString(circleId +"_cityid","");
		editor.putLong(circleId +"_starttime",0);
		editor.putLong(circleId +"_endtime",0);
		editor.putString(circleId +"_description","");
		editor.putString(circleId +"_address","");
		editor.putString(circleId +"_file","");
		editor.commit();
	}
	
	/*
	 * 保存创建圈
	 */
	public void saveCreateCircle(CircleModel circle){
		// Only one circle draft exists, under unprefixed keys. Its cityid and file keys are
		// separate from the per-circle event keys and from the CityId search key; a null circle
		// writes nothing.
		SharedPreferences.Editor editor = spOtherInfo.edit();
		if (circle!=null) {
			editor.putString("circlename",circle.getCircleName());
			editor.putString("circledescription",circle.getCircleDescription());
			editor.putString("circletype",circle.getCircleTypeId());
			editor.putString("cityid",circle.getCityId());
			editor.putString("file",circle.getCircleUrl());
			editor.commit();
		}
	}
	/*
	 * 获取创建圈
	 */
	public CircleModel getCreateCircle(){
		CircleModel circle = new CircleModel();
		String circlename = this.spOtherInfo.getString("circlename", "");
		String circledescription = this.spOtherInfo.getString("circledescription", "");
		String circletype = this.spOtherInfo.getString("circletype", "");
		String cityid = this.spOtherInfo.getString("cityid", "");
		String file = this.spOtherInfo.getString("file", "");
		
		// Returns null only when name, description and type are all empty; a draft holding just a
		// city id or picture path counts as absent.
		if (TextUtils.isEmpty(circlename) && TextUtils.isEmpty(circledescription) && TextUtils.isEmpty(circletype)) {
			circle = null;
		} else {
			circle.setCircleName(circlename);
			circle.setCircleDescription(circledescription);
			circle.setCircleTypeId(circletype);
			circle.setCityId(cityid);
			circle.setCircleUrl(file);
		}
		
		return circle;
	}
	
	// Blanks all five draft keys, after which getCreateCircle returns null.
	public void clearCreateCircle() {
		SharedPreferences.Editor editor = spOtherInfo.edit();
		editor.putString("circlename","");
		editor.putString("circledescription","");
		editor.putString("circletype","");
		editor.putString("cityid","");
		editor.putString("file","");
		editor.commit();
	}
}
