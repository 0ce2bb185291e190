/*
 * Contract for a run-style task that may throw HTTP, JSON or I/O errors, with a timeout hook.
 */
package com.renvaria.task;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 模拟线程的运行方式
 */
public interface MockRunnable {
	
	public void run() throws ClientProtocolException, JSONException, IOException;
	
	public void timeoutCallback();
	
}
