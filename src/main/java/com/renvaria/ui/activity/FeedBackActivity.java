/*
 * Collects a feedback message and an optional contact from a logged-in user and sends them as task
 * 30 through IMCore.LBK_Task. Submitting with no user id opens the login screen instead. The user
 * id is re-read in onResume, so a login made from this screen takes effect on return. The reply
 * arrives in onFinish_LBK_Task, which closes the progress dialog and, on code 200, shows a
 * thank-you toast and closes the screen.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.core.IMCore;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *反馈意见
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	
	private ViewHandler mHandler = new ViewHandler();
	
	private RelativeLayout rlTitle;
	private TextView flowTitle;
	private TextView tvBack;
	private TextView tvcomplement;
	private EditText edit;
	private EditText etContact;// 联系方式
	private LinearLayout rlBig;
	private String mUserId = "";
	private String content;// 意见
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_view);

		mUserId = Util.getUserId(this);
		
		rlTitle = (RelativeLayout) findViewById(R.id.relativeLayout23);
		flowTitle = (TextView) findViewById(R.id.tvFlowTitle);
		flowTitle.setText(" 意见反馈    ");
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvcomplement = (TextView) findViewById(R.id.tvButton);
		tvcomplement.setBackgroundResource(R.drawable.button_send_selector);
		tvcomplement.setVisibility(View.VISIBLE);
		tvcomplement.setText("  "+getString(R.string.submit)+"  "); 
		edit = (EditText) findViewById(R.id.etAdvice);
		etContact = (EditText) findViewById(R.id.etContactWay);
		tvcomplement.setOnClickListener(this);

	}
	
	/**
	 * Starts this screen from any Context with no extras.
	 */
	public static void actionLaunch(Context c) {
		Intent i = new Intent(c, FeedBackActivity.class);
		c.startActivity(i);
	}

    @Override
    protected void onResume() {
        super.onResume();
       // Refreshes the id after LoginActivity returns, so the next submit no longer asks for
       // login.
       mUserId = Util.getUserId(this);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvButton:
			// 提交意见
			if (TextUtils.isEmpty(mUserId)) {
				LoginActivity.actionLaunch(this);
			} else {
				// The trimmed text is checked here so that an empty message only shows a toast,
				// with no request sent.
				content = edit.getText().toString().trim();// 意见内容
				if(!TextUtils.isEmpty(content)){
					taskFeedBack();
				} else {
					mHandler.showToastMessage(getString(R.string.feed_back_input_msg));
				}
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// 提交意见任务
	private void taskFeedBack() {
		try {
			// The message is read again, and an empty one gets an inline error with focus; the
			// contact field may stay empty.
			String message = edit.getText().toString().trim();
			String email = etContact.getText().toString().trim();
			if (TextUtils.isEmpty(message)) {
				edit.setError("写下您对烙饼客软件的建议");
				edit.requestFocus();	
			}		
			else {
				JSONArray jsonArray = new JSONArray();
				JSONObject jsondetails = new JSONObject();
				jsondetails.put("userid", "" + mUserId);
				jsondetails.put("type", "30");
				jsondetails.put("message", "" + message);
				jsondetails.put("email", "" + email);
				jsonArray.put(jsondetails);
				String jsonString = jsonArray.toString();
				
				SharedPreferences sp = ((LBKApplication) this.getApplication())
						.getspOtherInfo();
	
				// The dialog stays up until onFinish_LBK_Task dismisses it.
				String dialogMessage = "感谢您的建议,正在提交中...";
				Util.showProgressDialog(this, dialogMessage);
	
				// The request body has the form json={"data":[{...}]} and is sent with the network
				// flag set.
				IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonString + "}",
						sp, mUserId, true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onFinish_LBK_Task(BasicAnalytic analytic) {
		super.onFinish_LBK_Task(analytic);
		Analytic_Query q = (Analytic_Query) analytic;
		int type = q.getTaskNO();
		int returnCode = q.getC();
		String msg = q.getMsg();
		// 对数据进行处理
		Util.dismissProgressDialog(this);
		switch (type) {
		case -1:
			Util.dismissProgressDialog(this);
			break;
		case 30:
			// On success the screen closes after the toast; on failure the server message is shown
			// and the input is kept.
			if (returnCode == 200) {
				mHandler.showToastMessage(getString(R.string.feed_back_success));

				finish();
			} else {
				mHandler.showToastMessage(msg);
			}
			break;
			
		}
	}
	

	class ViewHandler {
		/**
		 * Posts the toast with runOnUiThread, so it may be called from a thread other than the UI
		 * thread.
		 */
		public void showToastMessage(final String msg) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(FeedBackActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	
}
