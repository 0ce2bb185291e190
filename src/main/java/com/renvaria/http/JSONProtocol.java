/*
 * HTTP transport for the core. It builds Apache HttpClient POST requests, runs them on the client
 * that the application object holds and reads each whole reply as text. post and
 * getOperationResult send a url-encoded form body, while filepost sends a multipart body of text
 * fields and files. Every request goes through execute, which locks on that client, so only one
 * request runs at a time across all JSONProtocol instances.
 */
package com.renvaria.http;

import android.content.Context;

import com.renvaria.core.IMCore;
import com.renvaria.service.LBKApplication;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * Sends requests through the application's shared HttpClient and returns each reply body as a
 * UTF-8 string. Only getOperationResult and filepost are used; the other requests return null.
 */
public class JSONProtocol implements IProtocol {

	/**
	 * execute casts the application context of this to LBKApplication, so it must come from that
	 * application.
	 */
	private Context mContext;
	private IMCore core;

	public JSONProtocol(Context ctx, IMCore core) {
		this.mContext = ctx;
		this.core = core;
	}

	/**
	 * isMultithread is not used: every request goes through the one shared client.
	 */
	public JSONProtocol(Context ctx, IMCore core, boolean isMultithread) {
		this(ctx, core);
	}

	/**
	 * The shared client holds one connection, so requests from different threads take turns.
	 */
	private String execute(HttpPost request) throws IOException {
		HttpClient client = ((LBKApplication) mContext.getApplicationContext()).getHttpClient();
		// Locking on the client object makes requests from every thread and every JSONProtocol
		// instance run one at a time.
		synchronized (client) {
			// The body is read inside the lock so the next request cannot start before this one is
			// consumed. A reply with no body gives an empty string, not null.
			HttpEntity entity = client.execute(request).getEntity();
			return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		}
	}

	/**
	 * A form POST: postData is already form-encoded (name=value&...).
	 */
	public String post(String url, String postData) throws IOException {
		HttpPost request = new HttpPost(url);
		// postData is sent byte for byte as UTF-8, so callers must already have URL-encoded the
		// values.
		request.setEntity(new StringEntity(postData, ContentType.create("application/x-www-form-urlencoded", "UTF-8")));
		return execute(request);
	}

	@Override
	public String getOperationResult(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		// Returns the reply unparsed, so the JSONException in the signature is never thrown here.
		return post(url, postData);
	}

	/**
	 * multipart/form-data: each param as a UTF-8 text part, each file as a binary part named by
	 * its key, with the file's name.
	 */
	@Override
	public String filepost(String postUrl, Map<String, String> params, Map<String, File> files) throws IOException {
		// Text parts are added before file parts, each group in its map's iteration order. Neither
		// map may be null, while an empty map simply adds no parts.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		ContentType text = ContentType.create("text/plain", "UTF-8");
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.addTextBody(param.getKey(), param.getValue(), text);
		}
		for (Map.Entry<String, File> file : files.entrySet()) {
			// No content type is given, so the builder sends the part as a default binary type,
			// with the file's name as its filename.
			builder.addBinaryBody(file.getKey(), file.getValue());
		}
		HttpPost request = new HttpPost(postUrl);
		request.setEntity(builder.build());
		return execute(request);
	}

	@Override
	public Context getContext() {
		return mContext;
	}

	@Override
	public String getData(String url, String postData, boolean is_gzip) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getVersion(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String logon(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getSendMsg(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getCategoriesList(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getEventList(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getEvenetOperation(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getEventDetails(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getEventCalendarList(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getEventParticipater(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getEventPublish(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getEventWriteAssignments(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getFriends(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getAttentionGroup() throws JSONException, ClientProtocolException, IOException {
		return null;
	}

	@Override
	public String getAttentionGroup(String url, String postData) throws JSONException, ClientProtocolException, IOException {
		return null;
	}
}
