/*
 * Full-screen splash screen that prepares the app and then decides where to go. onCreate syncs
 * district data from a raw resource, starts JPush, creates the storage folders and builds the task
 * map, then a one-second AsyncTask calls taskLogin. taskLogin sends one batched request: a type 26
 * login when a saved user with a stored password exists, and a type 29 version check in every
 * case. onFinish_LBK_Task stores the login result and push tags on 26. On 29 it either shows the
 * update dialog or opens the home page and finishes; task -1 also falls through to the home page.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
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
import com.renvaria.model.VersionModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.IConfig;
import com.renvaria.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity
{
    private UserInfoModel mUserInfo = null;
    private VersionModel mVersion = null;
    private ViewHandler mHandler = new ViewHandler();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome_view);
        mUserInfo = Util.getUserInfo(this);
        SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
        //同步区域数据
        ((LBKApplication) getApplication()).getIMCore().taskSyncDistrict(this, this, R.raw.renvaria, spOtherInfo);
        //初始化JPush
        JPushInterface.init(getApplicationContext());
        // Folders are created before the delayed request, so they exist before the next screens
        // need them.
        createFolder();
        ((LBKApplication) getApplication()).initTaskMap();
        // The sleep only holds the splash for about a second; doInBackground returns null, and
        // onPostExecute calls taskLogin back on the UI thread.
        TrickLoadingTask tal = new TrickLoadingTask();
        tal.execute("t");
    }

    /**
     * Does nothing unless external storage is mounted. mkdir creates only the last level of
     * RENVARIA_APK_PATH and returns false when its parent is missing.
     */
    private void createFolder()
    {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            File file = new File(IConfig.RENVARIA_APK_PATH);
            if (!file.exists())
            {
                file.mkdir();
            }
            boolean isExist = Util.isExistSDCard();
            if (isExist)
            {
                Util.createFolder("Audio");
                Util.createFolder("Image");
                Util.createFolder("Image/Thumbnail");
                Util.createFolder("Image/Avatar");
                Util.createFolder("Image/SaveImage");
                Util.createFolder("Save");
            }
        }
    }

    /**
     * A saved user with both a name and a stored password adds a type 26 login element. With no
     * saved user, the push tags are set to the current city's district id with no alias. A saved
     * user missing either value adds neither.
     */
    private void taskLogin()
    {
        try
        {
            JSONObject jsonmember = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsondetails = new JSONObject();
            if (mUserInfo != null)
            {
                String userName = mUserInfo.getUserName();
                SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
                String password = IMCore.getInstance(this).getUserPwd(spOtherInfo);

                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password))
                {
                    jsonmember.put("type", "26");
                    jsonmember.put("username", "" + userName);
                    jsonmember.put("password", "" + password);
                    jsonArray.put(jsonmember);
                    String uploadCity = ((LBKApplication) getApplication()).getCity();
                    String uploadStr = "TAG:" + uploadCity;
                    // Records a "welcome" statistics event labelled with "TAG:" plus the current
                    // city, count 1.
                    StatService.onEvent(this, "welcome", uploadStr, 1);
                }
            }
            else
            {
                //非登陆状态设置推送区域
                String city = ((LBKApplication) getApplication()).getCity();
                if (!TextUtils.isEmpty(city))
                {
                    Set<String> tagSet = new HashSet<String>();
                    District district = DistrictManager.getInstance(this).GetDistrictWhereName(city);
                    //根据城市获取区域信息操作类
                    if (district != null)
                    {
                        tagSet.add(district.getDid() + "");
                        JPushInterface.setAliasAndTags(getApplicationContext(), null, tagSet);
                    }
                }
            }

            // The type 29 element is appended whatever the branch above did, so the version check
            // goes out even when no login is sent.
            jsondetails.put("userid", "" + Util.getUserId(this));
            jsondetails.put("type", "29");
            jsondetails.put("channelid", Util.Channelid);
            jsonArray.put(jsondetails);
            String jsonStr = jsonArray.toString();
            SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
            IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, "", true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish_LBK_Task(BasicAnalytic ba)
    {
        super.onFinish_LBK_Task(ba);
        Analytic_Query aq = (Analytic_Query) ba;
        int type = aq.getTaskNO();
        int returnCode = aq.getC();
        aq.getMsg();
        switch (type)
        {
            case 26:
                // On success the user is saved, and each group is written to both group tables and
                // becomes tag "lbk_chat_<groupId>". The city's district id joins the tags when it
                // resolves. For example, groups 7 and 12 in district 310 give {lbk_chat_7,
                // lbk_chat_12, 310} under alias "lbk_<userid>".
                if (returnCode == 200)
                {
                    UserInfoModel userInfo = (UserInfoModel) aq.getObj();
                    SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
                    IMCore.getInstance(this).saveUserInfo(userInfo, spOtherInfo);
                    String city = ((LBKApplication) getApplication()).getCity();
                    District district = DistrictManager.getInstance(this).GetDistrictWhereName(city);
                    //根据城市获取区域信息操作类

                    Set<String> tagSet = new HashSet<String>();
                    ArrayList<UserGroupModel> groupList = userInfo.getGroupCircleList();
                    // Push alias and tags are set only when the group list is present. A failed
                    // login changes nothing, and navigation is left to the type 29 reply.
                    if (groupList != null)
                    {
                        for (int i = 0; i < groupList.size(); i++)
                        {
                            UserGroupModel group = groupList.get(i);
                            UserGroupManager.getInstance(this).updateUserInfo(group);
                            GroupInfoManager.getInstance(this).updateGroupInfo(group);
                            tagSet.add("lbk_chat_" + group.getGroupId());
                        }

                        if (district != null)
                        {
                            tagSet.add(district.getDid() + "");
                            JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_" + userInfo.getUserid(), tagSet);
                        }
                        else
                            JPushInterface.setAliasAndTags(getApplicationContext(), "lbk_" + userInfo.getUserid(), tagSet);
                    }
                }
                break;
            case 29:
                // Versions are compared as doubles: a server version of 12 against a local "11"
                // shows the update dialog, while an equal or lower one goes straight to the home
                // page. Any non-200 reply also goes to the home page.
                if (returnCode == 200)
                {
                    mVersion = (VersionModel) aq.getObj();
                    double versionCode = mVersion.getVersionId();
                    double currentCode = Double.parseDouble(Util.getVersionCode(this));
                    if (versionCode > currentCode)
                    {
                        mHandler.updateVersionDialog(mVersion.getVersionInfo(), mVersion.getUrl());
                    }
                    else
                    {
                        HomePageBaseActivity.actionLaunch(this, 1);
                        finish();
                    }

                }
                else
                {
                    HomePageBaseActivity.actionLaunch(this, 1);
                    finish();
                }
                break;
            // Task -1 closes any progress dialog and still moves on to the home page.
            case -1:
                Util.dismissProgressDialog(this);
                HomePageBaseActivity.actionLaunch(this, 1);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the update address with ACTION_VIEW, leaving the download to whichever app handles
     * that address.
     */
    public void downloadUpdateVersion(String url)
    {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    class TrickLoadingTask extends AsyncTask<String, Integer, Long>
    {

        @Override
        protected Long doInBackground(String... params)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Long result)
        {
            super.onPostExecute(result);
            taskLogin();
        }

    }

    class ViewHandler
    {
        public void showToast(final String msg)
        {
            WelcomeActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(WelcomeActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * The message comes from the server. Upgrading opens the address and closes the splash
         * without opening the home page, while postponing opens the home page and closes the
         * splash.
         */
        public void updateVersionDialog(final String msg, final String url)
        {
            WelcomeActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Dialog dialog = new AlertDialog.Builder(WelcomeActivity.this).setIcon(R.drawable.icon).setMessage(msg).setTitle("有新版本咯")
                            .setPositiveButton("现在升级", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    downloadUpdateVersion(url);
                                    finish();
                                }
                            }).setNegativeButton("下次再说", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    HomePageBaseActivity.actionLaunch(WelcomeActivity.this, 1);
                                    finish();
                                }
                            }).create();// 创建
                    dialog.show();
                }
            });
        }
    }
}
