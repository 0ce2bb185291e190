/*
 * run parses the entries once. For each entry it loads the parser class by name, posts the entry,
 * and reports the result before moving to the next, so listeners see results in entry order. A
 * body that cannot be parsed gives a single failure. An entry that fails gives its own failure
 * without stopping the rest. timeoutCallback reports one failure per entry instead.
 */
package com.renvaria.task.operation;

import android.content.SharedPreferences;

import com.renvaria.core.CoreIAnalytic;
import com.renvaria.core.ISystem;
import com.renvaria.core.LaoBingListener;
import com.renvaria.task.AbstractTask;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request dispatcher. requestBody is json={"data":[E1,E2,...]}; each entry is posted alone, in
 * order, and its reply is parsed by the task that spOtherInfo names under "<type>LBK". Every entry
 * gives one onFinish_LBK_Task: the task's result with taskNO = type, or taskNO -1 on failure.
 */
public class LBK_Task extends AbstractTask {

	private String requestBody;
	private SharedPreferences sp;
	private String uid;

	/**
	 * hasNetwork is not used: every entry is sent to the server.
	 */
	public LBK_Task(LaoBingListener listeners, ISystem core, String requestBody, SharedPreferences sp, String uid, boolean hasNetwork) {
		super(listeners, core);
		this.requestBody = requestBody;
		this.sp = sp;
		this.uid = uid;
	}

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {
		JSONArray data;
		try {
			// If the body is not JSON or has no "data" array, one failure is reported and nothing
			// is posted.
			data = getEntries();
		} catch (JSONException e) {
			onFinish(failed());
			return;
		}
		for (int i = 0; i < data.length(); i++) {
			BasicAnalytic result;
			// Any exception for this entry becomes a failure for that entry alone, and the loop
			// goes on. This covers a missing type, an unknown class name, a network or parse
			// error, and a parser returning null or a type other than Analytic_Query.
			try {
				result = request(data.getJSONObject(i));
			} catch (Exception e) {
				result = failed();
			}
			onFinish(result);
		}
	}

	/**
	 * The entries of the body, after "json=".
	 */
	private JSONArray getEntries() throws JSONException {
		// Everything after the first '=' is parsed as JSON. With no '=' indexOf gives -1, so the
		// whole string is parsed. For example, json={"data":[]} gives an empty array and no
		// callbacks at all.
		return new JSONObject(requestBody.substring(requestBody.indexOf('=') + 1)).getJSONArray("data");
	}

	/**
	 * Posts one entry (as multipart when it names a local "file") and parses the reply.
	 */
	private BasicAnalytic request(JSONObject entry) throws Exception {
		int type = entry.getInt("type");
		// For type 3 the class name is read under "3LBK". An empty or unknown name makes
		// Class.forName throw, and the class needs a public no-argument constructor.
		CoreIAnalytic task = (CoreIAnalytic) Class.forName(sp.getString(type + "LBK", "")).newInstance();
		// Each entry is wrapped back into its own one-element data array, so every post carries
		// the same envelope as a batch of one.
		String body = "{\"data\":[" + entry.toString() + "]}";
		String reply;
		// With a file, the JSON goes as the json form field next to the file part. Otherwise it is
		// URL-encoded into a json= body.
		if (entry.has("file")) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("json", body);
			Map<String, File> files = new HashMap<String, File>();
			files.put("file", new File(entry.getString("file")));
			reply = protocol.filepost(API_URL, params, files);
		} else {
			reply = protocol.getOperationResult(API_URL, "json=" + URLEncoder.encode(body, "UTF-8"));
		}
		Analytic_Query result = (Analytic_Query) task.analytic(reply, uid, type, core);
		// taskNO is overwritten with the entry's type whatever the parser set, so listeners can
		// tell the replies apart.
		result.setTaskNO(type);
		return result;
	}

	// 断网或数据异常
	private Analytic_Query failed() {
		Analytic_Query aq = new Analytic_Query();
		aq.setTaskNO(-1);
		return aq;
	}

	private void onFinish(BasicAnalytic result) {
		for (LaoBingListener listener : listeners) {
			listener.onFinish_LBK_Task(result);
		}
	}

	/**
	 * Not connected: every entry fails.
	 */
	@Override
	public void timeoutCallback() {
		// One failure per entry gives listeners the same count as a normal run would, and an
		// unreadable body still yields one failure.
		try {
			for (int i = getEntries().length(); i > 0; i--) {
				onFinish(failed());
			}
		} catch (JSONException e) {
			onFinish(failed());
		}
	}

	@Override
	public BasicAnalytic analytic(String result, String uid, int type, ISystem core) {
		return null;
	}

	@Override
	public BasicAnalytic analytic(String result, String uid, SharedPreferences sharedPrefs, int type, ISystem core) {
		return null;
	}
}
