/*
 * Runs the sign-in screen, which offers a username/password login, a Weibo single sign-on that
 * registers or logs in with the Weibo uid and token, and a password-reset request typed into a
 * dialog. Each path builds a one-element JSON array tagged with a type code (26 login, 27 Weibo
 * registration, 28 reset), wraps it as json={"data":[...]} and passes it to IMCore.LBK_Task with
 * this activity as the listener. Results come back through onFinish_LBK_Task, which branches on
 * the task number. On success it saves the user and password to the application's preferences,
 * writes each group to the local database, registers a push alias and tags, then closes. The
 * password field links request and response: taskLogin or the Weibo callback sets it, and the
 * type-27 branch saves it.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.renvaria.core.IMCore;
import com.renvaria.db.DistrictManager;
import com.renvaria.db.GroupInfoManager;
import com.renvaria.db.UserGroupManager;
import com.renvaria.model.District;
import com.renvaria.model.UserGroupModel;
import com.renvaria.model.UserInfoModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描 述：（登录）
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Marks intents built by the two-argument actionLaunch; onNewIntent reads EXTRA_INDEX only
     * when the intent carries this action.
     */
    private static final String ACTION = "com.renvaria.ui.activity.Login";

    private static final String EXTRA_INDEX = "Index";

    /////////////////////////////////////////////////////////微博接入信息
    private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://mobile.example/";
    /**
     * Replaced with a new instance on every weiboSSOAuth call.
     */
    private Weibo mWeibo;
    /**
     * Static, so the token set by the last successful SSO is shared by every instance of this
     * activity.
     */
    public static Oauth2AccessToken accessToken;
    /////////////////////////////////////////////////////////

    private TextView tvTitle, tvBack, tvOption;

    private EditText etName, etPassword;

    private TextView tvLogin, tvForgetPwd, tvSinaLogin;

    /**
     * Created by ViewHandler.showProgressDialog; it stays null until the first password login,
     * which is why dismissProgressDialog checks for null.
     */
    private ProgressDialog mProgressDialog = null;

    private ViewHandler mHandler = new ViewHandler();

    /**
     * Holds the typed password once a login is sent, or the Weibo token after SSO; the type-27
     * branch saves whatever value is here.
     */
    private String password = "";
    /**
     * Filled from the reset dialog just before taskFindPassword reads it.
     */
    private String mEmailPhone = "";

    /**
     * Stays 0 unless the activity was launched through actionLaunch(context, index); a value of 1
     * makes a successful password login set the "register" mark.
     */
    private int mIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_view);

        initLayout();
    }

    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);
    }

    public static void actionLaunch(Context context, int index) {
        Intent i = new Intent(context, LoginActivity.class);
        i.setAction(ACTION);
        i.putExtra(EXTRA_INDEX, index);
        context.startActivity(i);
    }

    public void initLayout() {
        // Sends the launching intent through onNewIntent so that mIndex is read the same way
        // whether the activity is newly created or brought back.
        onNewIntent(getIntent());

        tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
        tvTitle.setText(getString(R.string.login_title));
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        tvOption = (TextView) findViewById(R.id.tvButton);
        tvOption.setText(getString(R.string.register_account));
        tvOption.setOnClickListener(this);
        tvOption.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_send_selector));

        etName = (EditText) findViewById(R.id.et_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        tvForgetPwd = (TextView) findViewById(R.id.tv_find_pwd);
        tvForgetPwd.setOnClickListener(this);
        tvSinaLogin = (TextView) findViewById(R.id.tv_sina_login);
        tvSinaLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click by view id; all five clickable views registered in initLayout
        // share this listener.
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvButton:
                // Finishing after launching registration keeps this screen off the back stack.
                RegisterActivity.actionLaunch(LoginActivity.this);
                finish();
                break;
            case R.id.tv_login:
                taskLogin();
                break;
            case R.id.tv_find_pwd:
                // The reset dialog has an empty title; the entered text goes to taskFindPassword.
                InputDialog("", tvForgetPwd);
                break;
            case R.id.tv_sina_login:
                weiboSSOAuth();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (action != null) {
            if (action.equals(ACTION)) {
                // Intents from the one-argument actionLaunch have no action, so mIndex keeps its
                // default of 0.
                mIndex = extras.getInt(EXTRA_INDEX);
            }
        }

    }

    @Override
    public void onFinish_LBK_Task(BasicAnalytic ba) {
        super.onFinish_LBK_Task(ba);
        Analytic_Query aq = (Analytic_Query) ba;
        int type = aq.getTaskNO();
        int returnCode = aq.getC();
        String msg = aq.getMsg();
        switch (type) {
            // Dismisses both the Util dialog and the screen's own dialog, because either one may
            // be showing.
            case -1:
                Util.dismissProgressDialog(this);
                mHandler.dismissProgressDialog();
                break;
            // Password login result: code 200 is success, and any other code only shows the server
            // message.
            case 26:
                mHandler.dismissProgressDialog();
                if (returnCode == 200) {
                    mHandler.showToast("登录成功");
                    UserInfoModel userInfo = (UserInfoModel) aq.getObj();
                    SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
                    // Reads the password field again instead of using the copy stored by
                    // taskLogin, so it matches the field at response time.
                    password = etPassword.getText().toString().trim();
                    IMCore.getInstance(LoginActivity.this).saveUserInfo(userInfo, spOtherInfo);
                    IMCore.getInstance(LoginActivity.this).saveUserPwd(password, spOtherInfo);
                    //添加群列表到本地数据库
                    ArrayList<UserGroupModel> groupList = userInfo.getGroupCircleList();
                    // Tags are "lbk_chat_" plus each group id, plus the district id when the city
                    // resolves; for groups 12 and 30 and district 5 the set is {"lbk_chat_12",
                    // "lbk_chat_30", "5"} with alias "lbk_" plus the user id.
                    Set<String> tagSet = new HashSet<String>();
                    String city = ((LBKApplication) getApplication()).getCity();
                    District district = DistrictManager.getInstance(LoginActivity.this).GetDistrictWhereName(city);
                    // When the group list is null, no alias or tags are sent to JPush, although
                    // user info is still saved.
                    if (groupList != null) {
                        for (int i = 0; i < groupList.size(); i++) {
                            UserGroupModel group = groupList.get(i);
                            UserGroupManager.getInstance(LoginActivity.this).updateUserInfo(group);
                            GroupInfoManager.getInstance(LoginActivity.this).updateGroupInfo(group);
                            tagSet.add("lbk_chat_" + group.getGroupId());
                        }
                        // Both branches make the same JPush call; the only difference is whether
                        // the district tag was added to the set.
                        if (district != null) {
                            tagSet.add(district.getDid() + "");
                            JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_" + userInfo.getUserid(), tagSet);
                        } else {
                            JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_" + userInfo.getUserid(), tagSet);
                        }
                    }

                    // Only a login started with index 1 sets the "register" mark.
                    if (mIndex == 1) {
                        ((LBKApplication) getApplication()).setMark("register", true);
                    }
                    finish();
                } else {
                    mHandler.showToast(msg);
                }
                break;
            // Weibo registration result; no own progress dialog is dismissed because taskRegister
            // never shows one.
            case 27:
                if (returnCode == 200) {
                    mHandler.showToast("登录成功");
                    UserInfoModel userInfo = (UserInfoModel) aq.getObj();
                    SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
                    // The password field here holds the Weibo token set in onComplete.
                    IMCore.getInstance(LoginActivity.this).saveUserPwd(password, spOtherInfo);
                    IMCore.getInstance(LoginActivity.this).saveUserInfo(userInfo, spOtherInfo);

                    //添加群列表到本地数据库
                    ArrayList<UserGroupModel> groupList = userInfo.getGroupCircleList();
                    Set<String> tagSet = new HashSet<String>();
                    String city = ((LBKApplication) getApplication()).getCity();
                    District district = DistrictManager.getInstance(LoginActivity.this).GetDistrictWhereName(city);
                    if (groupList != null) {
                        for (int i = 0; i < groupList.size(); i++) {
                            UserGroupModel group = groupList.get(i);
                            UserGroupManager.getInstance(LoginActivity.this).updateUserInfo(group);
                            GroupInfoManager.getInstance(LoginActivity.this).updateGroupInfo(group);
                            tagSet.add("lbk_chat_" + group.getGroupId());
                        }
                        if (district != null) {
                            tagSet.add(district.getDid() + "");
                            JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_" + userInfo.getUserid(), tagSet);
                        } else {
                            JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_" + userInfo.getUserid(), tagSet);
                        }
                    }

                    // A regstatus of "0" sends the user to CompleteRegisterActivity; any other
                    // status sets the "register" mark. Both paths close this screen.
                    if (userInfo.getRegstatus().equals("0")) {
                        CompleteRegisterActivity.actionLaunch(LoginActivity.this);
                        finish();
                    } else {
                        ((LBKApplication) getApplication()).setMark("register", true);
                        finish();
                    }

                } else {
                    mHandler.showToast(msg);
                }
                break;
            // Password-reset result; it closes the Util dialog opened by taskFindPassword and
            // shows the server message whether or not the code is 200.
            case 28:
                Util.dismissProgressDialog(this);
                if (returnCode == 200) {
                    mHandler.showToast(msg);
                } else {
                    mHandler.showToast(msg);
                }
                break;
        }

    }

    /**
     * Validates both fields, then sends a type-26 request and shows the "登录中..." dialog until
     * onFinish_LBK_Task handles the reply.
     */
    private void taskLogin() {
        try {
            String userName = etName.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            // The checks run on trimmed text, so a field of only spaces counts as empty and gets
            // an inline error instead of a request.
            if (TextUtils.isEmpty(userName)) {
                etName.setError("用户名不能为空");
                etName.requestFocus();
            } else if (TextUtils.isEmpty(password)) {
                etPassword.setError("密码不能为空");
                etPassword.requestFocus();
            } else {
                // Copies the local password to the field so the response handler and SSO share one
                // value.
                this.password = password;
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonmember = new JSONObject();
                jsonmember.put("type", "26");
                jsonmember.put("username", "" + userName);
                jsonmember.put("password", "" + password);
                jsonArray.put(jsonmember);
                String jsonStr = jsonArray.toString();
                String uploadCity = ((LBKApplication) getApplication()).getCity();
                String uploadStr = "TAG:" + uploadCity;
                StatService.onEvent(this, "login", uploadStr, 1);
                SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
                // The password is saved before the request goes out and saved again in the success
                // branch.
                IMCore.getInstance(LoginActivity.this).saveUserPwd(password, spOtherInfo);
                mHandler.showProgressDialog("登录中...");
                // For username u1 and password pw the body is
                // json={"data":[{"type":"26","username":"u1","password":"pw"}]}.
                IMCore.getInstance(LoginActivity.this).LBK_Task(this, "json=" + "{\"data\":" + jsonStr + "}", spOtherInfo, "", true);

            }
        } catch (Exception e) {
            // Failures only print a stack trace; the user gets no message.
            e.printStackTrace();
        }
    }

    /**
     * SSO授权，通过微博客户端授权
     */
    public void weiboSSOAuth() {
        mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
        // Kept in a field so onActivityResult can forward the result of the Weibo client to it.
        mSsoHandler = new SsoHandler(LoginActivity.this, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener());
    }

    /**
     * Null until the first Weibo tap, so onActivityResult forwards nothing before then.
     */
    SsoHandler mSsoHandler;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        /**使用SSO登陆授权*/
        if (mSsoHandler != null) {
            // Forwarding lets the SSO handler finish authorization and call AuthDialogListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Receives the SSO outcome; only onComplete continues the flow, and the other callbacks only
     * show a toast.
     */
    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Reads the token, its lifetime and the Weibo uid from the bundle returned by
            // authorization.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uid = values.getString("uid");
            accessToken = new Oauth2AccessToken(token, expires_in);
            // If the session is not valid, the method ends without any message or request.
            if (accessToken.isSessionValid()) {
                password = token;
                // The expiry time is formatted only for the log line below.
                String date = new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(accessToken.getExpiresTime()));
                Util.showLog("AuthDialogListener", "认证成功: \r\n" + "expires_in: " + expires_in + "\r\n" + "uid: " + uid + "\r\n有效期：" + date);
                String uploadCity = ((LBKApplication) getApplication()).getCity();
                // An empty city is replaced with "北京" so the stat label is never just "TAG:".
                if (TextUtils.isEmpty(uploadCity)) {
                    uploadCity = "北京";
                }
                String uploadStr = "TAG:" + uploadCity;
                StatService.onEvent(LoginActivity.this, "xweibo_registe", uploadStr, 1);
                SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
                IMCore.getInstance(LoginActivity.this).saveUserPwd(token, spOtherInfo);
                // Sends the uid and token as a type-27 registration; its reply arrives in the case
                // 27 branch.
                taskRegister(uid, token);
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Builds a type-28 request from mEmailPhone and shows a Util progress dialog that only the
     * case 28 or -1 branch closes.
     */
    private void taskFindPassword() {
        try {
            if (TextUtils.isEmpty(mEmailPhone)) {
                mHandler.showToast("请输入邮箱/手机号");
            } else {
                int nameType;
                if (mEmailPhone.contains("@")) {
                    nameType = 1;
                } else {
                    nameType = 2;
                }
                JSONArray jsonArray = new JSONArray();
                JSONObject jsondetails = new JSONObject();
                jsondetails.put("type", "28");
                jsondetails.put("username", "" + mEmailPhone);
                jsondetails.put("nametype", "" + nameType);
                jsonArray.put(jsondetails);
                String jsonStr = jsonArray.toString();
                SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
                // Uses Util's dialog, not mProgressDialog, so ViewHandler.dismissProgressDialog
                // does not close it.
                Util.showProgressDialog(this, "找回密码中...");
                IMCore.getInstance(LoginActivity.this).LBK_Task(this, "json=" + "{\"data\":" + jsonStr + "}", spOtherInfo, "", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers with a fixed address and the Weibo token as password, so repeating SSO sends the
     * same address each time.
     */
    private void taskRegister(String name, String password) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsondetails = new JSONObject();
            jsondetails.put("type", "27");
            jsondetails.put("email", name + "@xweibo.com");
            jsondetails.put("password", password);
            jsonArray.put(jsondetails);
            String jsonStr = jsonArray.toString();
            SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();

            IMCore.getInstance(LoginActivity.this).LBK_Task(this, "json=" + "{\"data\":" + jsonStr + "}", spOtherInfo, "", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts an exit confirmation to the UI thread; "确定" finishes the activity and "取消" only closes
     * the dialog.
     */
    public void showExit() {
        runOnUiThread(new Runnable() {
            public void run() {

                Dialog dialog = new AlertDialog.Builder(LoginActivity.this).setIcon(
                        R.drawable.icon).setMessage("是否退出程序").setTitle("退出提示").setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).create();
                dialog.show();
            }
        });
    }

    /**
     * Shows an input dialog whose confirm button stores the trimmed text and starts the reset
     * request; cancel does nothing.
     */
    public void InputDialog(String title, TextView button) {
        final EditText etText = new EditText(LoginActivity.this);
        etText.setHint(getString(R.string.find_password_hint));
        new AlertDialog.Builder(LoginActivity.this).setTitle(title).setIcon(
                android.R.drawable.ic_dialog_info).setView(etText).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String content = etText.getText().toString().trim();
                        // taskFindPassword reads the field rather than a parameter, so the field
                        // has to be set first.
                        mEmailPhone = content;
                        taskFindPassword();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Posts toasts and the login progress dialog to the UI thread so that any thread can call it.
     */
    class ViewHandler {

        public void showToast(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        public void showProgressDialog(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each call creates a new dialog and overwrites the reference, so only the
                    // latest dialog can be dismissed later.
                    mProgressDialog = new ProgressDialog(LoginActivity.this);
                    mProgressDialog.setMessage(message);
                    mProgressDialog.show();
                }
            });
        }

        /**
         * Closes only the most recent dialog created by showProgressDialog.
         */
        public void dismissProgressDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // "登录中..." is the screen's own; a failed password reset showed only Util's
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                }
            });
        }
    }
}
