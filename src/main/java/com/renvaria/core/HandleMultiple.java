/*
 * Holds a context, a JSONProtocol, a list for ack ids, and either one response string or an array
 * of them; each constructor fills only one response field and leaves the other null.
 */
package com.renvaria.core;

import android.content.Context;

import com.renvaria.http.JSONProtocol;

import java.util.ArrayList;

public class HandleMultiple implements Runnable, CoreIConfig {
	Context c;
	JSONProtocol json;
	String responseStr;
	ArrayList<String> ackIds = new ArrayList<String>();
	
	String[] responseStrs;

	public HandleMultiple(Context c, String responseStr, JSONProtocol json) {
		this.c = c;
		this.responseStr = responseStr;
		this.json = json;
	}
	
	public HandleMultiple(Context c, String[] responseStrs, JSONProtocol json) {
		this.c = c;
		this.responseStrs = responseStrs;
		this.json = json;
	}

	@Override
	public void run() {
	}

}
