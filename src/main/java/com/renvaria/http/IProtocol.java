/*
 * Declares the client side of an HTTP protocol. Each request method takes a URL and a post body as
 * strings and returns the response as a string, leaving JSON, HTTP-client and I/O errors to the
 * caller. The integer constants are status codes that callers compare results against: those below
 * 600 reuse HTTP status numbers, while 600 to 603 are codes of this protocol. filepost sends text
 * fields and files together, and getContext exposes an Android Context to callers.
 */
package com.renvaria.http;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public interface IProtocol {
	public static final int STATUS_CODE_OK = 200;
	public static final int STATUS_CODE_AUTHENTICATION_FAIL = 403;
	/**
	 * 408 is the HTTP Request Timeout number, here used for an expired session.
	 */
	public static final int STATUS_CODE_SESSIOON_TIMEOUT = 408;
	public static final int STATUS_CODE_SESSION_DUPLICATE = 409;
	public static final int STATUS_CODE_GENERICFAIL = 500;
	public static final int STATUS_CODE_NETWORKFAIL = 501;
	public static final int STATUS_CODE_CONNECTION_TIMEOUT = 502;
	//注册时候用户已经存在
	public static final int REGISTER_USER_EXSIT = 600;
	
	public static final int STATUS_USER_NOT_FOUND=601;
	public static final int STATUS_OBJECT_NOT_FOUND=602;
	
	public static final int STATUS_LIKE_EXIST=603;
	
	/**
	 * 404, 420 and 424 carry roster outcomes, so a caller must read them for a roster request and
	 * not as generic HTTP errors.
	 */
	public static final int ROSTER_NOT_AUTHORIZED_TO_CHECK_STATUS = 404;
	
	public static final int RETURN_ROSTER_NOT_EXIST = 424;
	public static final int RETURN_ROSTER_ALREADY_EXIST = 420;
	
	/**
	 * is_gzip is passed to the implementation, which decides how the exchange applies gzip.
	 */
	public String getData(String url, String postData,boolean is_gzip)
			throws JSONException, ClientProtocolException, IOException;
	
	public String getVersion(String url, String postData)
			throws JSONException, ClientProtocolException, IOException;
	
	public String logon(String url, String postData)
			throws JSONException, ClientProtocolException, IOException;
	
	public String getSendMsg(String url, String postData)
			throws JSONException, ClientProtocolException, IOException;
	
	public String getCategoriesList(String url, String postData)
			throws JSONException, ClientProtocolException, IOException;
	
	public String getEventList(String url, String postData)
			throws JSONException, ClientProtocolException, IOException;
	
	public String getEvenetOperation(String url, String postData) 
			throws JSONException, ClientProtocolException, IOException;
	
	public String getEventDetails(String url, String postData) 
			throws JSONException, ClientProtocolException, IOException;
	
	public String getEventCalendarList(String url, String postData) 
			throws JSONException, ClientProtocolException, IOException;
	
	public String getOperationResult(String url, String postData) 
			throws JSONException, ClientProtocolException, IOException;
	
	public String getEventParticipater(String url, String postData) 
			throws JSONException, ClientProtocolException, IOException;
	
	public String getEventPublish(String url, String postData) 
			throws JSONException, ClientProtocolException, IOException;
	
	public String getEventWriteAssignments(String url, String postData) 
			throws JSONException, ClientProtocolException, IOException;
	
	public String getFriends(String url, String postData) 
			throws JSONException, ClientProtocolException, IOException;
	
	/**
	 * Unlike the other calls, it takes form fields and files as name-keyed maps and declares only
	 * IOException.
	 */
	public String filepost(String postUrl, Map<String, String> params,
			Map<String, File> files) throws IOException;
	
	public Context getContext();
	
	/**
	 * This overload gets no URL or body, so the implementation must supply both itself.
	 */
	public String getAttentionGroup() 
			throws JSONException, ClientProtocolException, IOException;
	
	/**
	 * 获取用户所关注的圈子
	 * @param url
	 * @param postData
	 * @return
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String getAttentionGroup(String url, String postData)
			throws JSONException, ClientProtocolException, IOException;
}
