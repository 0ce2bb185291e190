/*
 * Registers an account by email and password. The title-bar button checks the two fields, keeps
 * the password in a field, sends an analytics event and passes a type 27 JSON request to IMCore's
 * task runner while a progress dialog is shown. The reply comes back through onFinish_LBK_Task. On
 * code 200 it saves the returned user info and the kept password, sets the application's
 * "register" mark and opens CompleteRegisterActivity; any other code shows the server's message.
 * The back key leads to LoginActivity, while tvBack only closes the screen.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.renvaria.core.IMCore;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle;
	private TextView tvBack;
	private TextView tvOption;
	private EditText etEmail;
	private EditText etPassword;
	private CheckBox cbAgree;
	private TextView tvAgreeTitle;
	private LinearLayout llAgree;
	private TextView tvAgree;
	private ViewHandler mHandler = new ViewHandler() ;
	/**
	 * Set by userRegister just before the request goes out and read by onFinish_LBK_Task on
	 * success, so the saved password is the one submitted even if the field changes while the
	 * request runs.
	 */
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity_view);
		initLayout();
	}

	public static void actionLaunch(Context ctx) {
		Intent i = new Intent(ctx, RegisterActivity.class);
		ctx.startActivity(i);
	}

	public void initLayout() {
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText("注册");
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvOption = (TextView) findViewById(R.id.tvButton);
		tvOption.setOnClickListener(this);
		tvOption.setText("  下一步  ");
		tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));
		etEmail = (EditText) findViewById(R.id.et_name);
		etPassword = (EditText) findViewById(R.id.et_password);
		
		cbAgree = (CheckBox) findViewById(R.id.cb_agree);
		cbAgree.setOnClickListener(this);
		
		tvAgreeTitle = (TextView) findViewById(R.id.tv_agree_title);
		tvAgree = (TextView) findViewById(R.id.tv_agree);
		tvAgree.setOnClickListener(this);
		
		llAgree = (LinearLayout) findViewById(R.id.ll_agree);
		llAgree.setOnClickListener(this);
		
		tvAgreeTitle.setText("已同意遵守");
		tvAgree.setText(Html.fromHtml("<u>服务条款</u>"));
		
		// Hidden, but clicks on ll_agree still flip its checked state in onClick.
		cbAgree.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvButton:
			userRegister();
			break;
		case R.id.ll_agree:
			boolean isCheck = cbAgree.isChecked();
			if (isCheck) {
				cbAgree.setChecked(false);
			}else{
				cbAgree.setChecked(true);
			}
			break;
		case R.id.tv_agree:
			String path = "http://m.sample-service.example/service.html";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path)) ;
			startActivity(intent);
			break;
		}

	}

	/**
	 * super finishes this screen, then LoginActivity is opened, so the back key leads to login,
	 * unlike tvBack, which only finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		LoginActivity.actionLaunch(this);
	}
	
	/**
	 * Task number -1 only closes the progress dialog, 27 is the reply to the request built in
	 * taskRegister, and any other number is ignored here. The dialog is closed on every handled
	 * path.
	 */
	@Override
	public void onFinish_LBK_Task(BasicAnalytic ba) {
		super.onFinish_LBK_Task(ba);
		Analytic_Query aq = (Analytic_Query) ba;
		int type = aq.getTaskNO();
		int returnCode = aq.getC();
		String msg = aq.getMsg();
		switch (type) {
		case -1:
			Util.dismissProgressDialog(this);
			break;
		case 27:
			// 200 is the only code treated as success; for anything else the server's msg is shown
			// as a toast.
			if (returnCode == 200) {
				Util.dismissProgressDialog(this);
				UserInfoModel userInfo = (UserInfoModel) aq.getObj();
				SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
				IMCore.getInstance(this).saveUserInfo(userInfo, spOtherInfo);
				// Saves the password captured in userRegister, not the current field text.
				IMCore.getInstance(this).saveUserPwd(password, spOtherInfo);
				mHandler.showToast("注册成功,你可以完善一下个人信息");
				((LBKApplication) getApplication()).setMark("register", true);
				CompleteRegisterActivity.actionLaunch(this);
				finish();
			} else {
				Util.dismissProgressDialog(this);
				mHandler.showToast(msg);
			}
			break;
		}
	}

	/**
	 * The checks run in order and only the first failure is reported: empty email sets a field
	 * error, a bad format shows a toast, an empty password sets a field error. Both values are
	 * trimmed, so input of only spaces counts as empty.
	 */
	private void userRegister() {
		String email = etEmail.getText().toString().trim();
		// This local shadows the field, which is assigned only once both checks pass.
		String password = etPassword.getText().toString().trim();
		
		if (TextUtils.isEmpty(email)) {
			etEmail.setError("邮箱不能为空");
			etEmail.requestFocus();
		}else{
			boolean isEmail = Util.isEmail(email);
			if (!isEmail) {
				mHandler.showToast("邮箱格式不正确");
				etEmail.requestFocus();
			}
			else if (TextUtils.isEmpty(password)) {
				etPassword.setError("密码不能为空");
				etPassword.requestFocus();
			}else {
				this.password = password ;
				taskRegister(email, password);
			} 
		}
	}

	
	private void taskRegister(String name, String password) {
		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject jsondetails = new JSONObject();
			jsondetails.put("type", "27");
			jsondetails.put("email", name);
			jsondetails.put("password", password);
			jsonArray.put(jsondetails);
			String jsonStr = jsonArray.toString();
			String uploadCity = ((LBKApplication) getApplication()).getCity();
			// A missing city falls back to a fixed default, so the analytics label always reads
			// "TAG:" followed by a city.
			if (TextUtils.isEmpty(uploadCity))
				uploadCity = "北京";
			String uploadStr = "TAG:" + uploadCity;
			StatService.onEvent(this, "lbk_registe", uploadStr, 1);//上传数据到百度mobStat
			SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
			// Shown before the task starts; onFinish_LBK_Task closes it on every handled outcome.
			Util.showProgressDialog(this, "注册中...");
			IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, "",true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Toasts are posted with runOnUiThread, so task callbacks can call showToast from any thread.
	 */
	class ViewHandler {
		public void showToast(final String msg) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
