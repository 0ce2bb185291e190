/*
 * Binds a phone number by having the device send a text to a fixed number and then polling a
 * server until it reports the binding. run builds a random six-letter code, sends it prefixed with
 * BK and tells listeners the send succeeded. It then starts a background thread that queries the
 * server every three seconds with that code and the static uid. Listeners, fetched afresh from
 * core each time, learn the outcome through onFinishsendTextMessage and
 * onFinishBindingPhoneNumber.
 */
package com.renvaria.task;

import android.content.SharedPreferences;
import android.telephony.SmsManager;

import com.renvaria.core.ISystem;
import com.renvaria.core.LaoBingListener;
import com.renvaria.task.operation.BasicAnalytic;

import java.io.IOException;
import java.security.SecureRandom;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskUpstreamMessageBinding extends AbstractTask {
	/**
	 * Static and overwritten by each constructor call, so all instances and their polling threads
	 * share one value.
	 */
	static String uid="";
	private String[] letters=null;
	private int failures=0;
	private String msgStr="";

	public TaskUpstreamMessageBinding(LaoBingListener listeners, ISystem core,String uid) {
		super(listeners, core);
		TaskUpstreamMessageBinding.uid=uid;
		letters=new String[]{"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
	}

	@Override
	public void run() throws ClientProtocolException, JSONException, IOException {
		try{
			SecureRandom random = new SecureRandom();
			// Six draws from 0 to 25 index the letters, so indices 2, 0, 19, 0, 1, 4 give
			// "catabe", which is sent as "BKcatabe".
			for(int i = 0;i<6;i++){
			    int c= random.nextInt(26);
			    msgStr+=letters[c];
			}
			SmsManager smsManager =SmsManager.getDefault();
			smsManager.sendTextMessage("10690000000", null,"BK"+msgStr, null, null);
			listeners=core.getListeners(null);
			for(LaoBingListener listener:listeners){
				listener.onFinishsendTextMessage(200);
			}
			// poll the server until it has received the upstream SMS, giving up after repeated failures
			Thread getMobileThread=new Thread(){
				boolean isRun=true;

				@Override
				public void run() {
					while(isRun){
						try{
							// failures counts both non-200/208 replies and exceptions, so polling
							// stops on the pass after the sixth failure and reports 500 with an
							// empty mobile and code.
							if(failures>5){
								listeners = core.getListeners(null);
								for(LaoBingListener listener:listeners){
									listener.onFinishBindingPhoneNumber(500,"","");
								}
								
								return;
							}else{
								Thread.sleep(3000);
								String strurl = "http://api.example:20002/service/index.php/Bindingmobile/mobile";
								String params = "validatecode="+msgStr+"&userid="+uid;
								String responseStr = protocol.getOperationResult(strurl, params);
								JSONObject ro = new JSONObject(responseStr);
								int code = ro.getInt("c");
								// A 200 reply carries the bound mobile; a 208 reply ends polling
								// with an empty mobile; both pass the code on to listeners.
								if(code==200){
									String mobile = ro.getString("mobile");
									listeners = core.getListeners(null);
									for(LaoBingListener listener:listeners){
										listener.onFinishBindingPhoneNumber(200,mobile,msgStr);
									}
									return;
								}else if(code==208){
									listeners = core.getListeners(null);
									for(LaoBingListener listener:listeners){
										listener.onFinishBindingPhoneNumber(208,"",msgStr);
									}
									
									return;
								}else{
									failures++;
								}
							}
						}catch (InterruptedException e) {
							failures++;
							e.printStackTrace();
						}catch (Exception e) {
							failures++;
							e.printStackTrace();
						}
					}
				}
			};
			getMobileThread.start();
			
		}catch (Exception e) {
			listeners=core.getListeners(null);
			for(LaoBingListener listener:listeners){
				listener.onFinishsendTextMessage(500);
			}
		}
	}

	@Override
	public void timeoutCallback() {
		
	}

	@Override
	public BasicAnalytic analytic(String Result, String uid, SharedPreferences sharedPrefs,
			int type, ISystem core) throws Exception {
		return null;
	}

	@Override
	public BasicAnalytic analytic(String result, String uid, int type,
			ISystem core) throws Exception {
		return null;
	}

}
