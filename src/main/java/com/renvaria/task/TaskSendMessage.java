/*
 * Reads a send-message reply into a query result carrying the code, the message, a more flag fixed
 * at 0 and the new message id.
 */
package com.renvaria.task;

import android.content.SharedPreferences;

import com.renvaria.core.ISystem;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSendMessage extends AbstractTask{

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {
	}

	@Override
	public void timeoutCallback() {
		
	}

	@Override
	public BasicAnalytic analytic(String Result,String uid,int type,ISystem core)throws Exception {
		Analytic_Query aq = new Analytic_Query();
		// Defaults to an empty string so a non-200 reply still yields a non-null object; only code
		// 200 reads "messageid", and if that key is missing, getString throws JSONException.
		String messageid ="";
		int isMore = 0;

		JSONObject responseObject = new JSONObject(Result);
		int code = responseObject.getInt("c");
		String msg = responseObject.getString("msg");
		if(code==200){
			messageid = responseObject.getString("messageid");
		}
		aq.setC(code);
		aq.setMsg(msg);
		aq.setIsmore(isMore);
		aq.setObj(messageid);
		return aq;
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, SharedPreferences sharedPrefs,
			int type, ISystem core) {
		return null;
	}

}
