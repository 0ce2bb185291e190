/*
 * Shows a paged list of the circles for one user id, taken from an intent whose action is
 * "mineinfo". taskCircle builds a JSON query of type 21 for 15 rows from startId and sends it
 * through IMCore. The result comes back in onFinish_LBK_Task, which uses ViewHandler to update
 * circleData, the pull-to-refresh state and the load-more footer. startId is the shared paging
 * cursor: "0" asks for the first page and replaces the rows, and a circle id appends to them.
 * Image loading in visible rows is paused while the list flings.
 */
package com.renvaria.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvaria.control.AsyncImageView;
import com.renvaria.core.IMCore;
import com.renvaria.model.CircleModel;
import com.renvaria.service.LBKApplication;
import com.renvaria.task.operation.Analytic_Query;
import com.renvaria.task.operation.BasicAnalytic;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.PullToRefreshListView;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaCircleActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private PullToRefreshListView lvCircle;
    private ArrayList<CircleModel> circleData = null;
    private LayoutInflater mInflater = null;
    private CircleAdapter circleAdapter = null;
    /**
     * Each ViewHandler method posts its work with runOnUiThread, so callers need not be on the UI
     * thread.
     */
    private ViewHandler mHandler = new ViewHandler();
    private EventListLoadingFooterView footView = null;
    
    /**
     * Paging cursor sent as "startid". It must always hold an integer string, because refreshList
     * and onFinish_LBK_Task pass it to Integer.parseInt. "0" means a first page and any value
     * above zero means append.
     */
    protected String startId = "0";
    
    /**
     * Stays empty unless the intent action is "mineinfo".
     */
    protected String mUserId = "";
    protected String mMyId = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mine_ta_circle_activity_view);
        initLayout();
    }
    
    public void initLayout() {
        // 设置请求id
        onNewIntent(getIntent());
        mMyId = Util.getUserId(this);
        
        mInflater = getLayoutInflater();
        // circleData must exist before a footer click reads its last element.
        addDataToUi();
        
        lvCircle = (PullToRefreshListView) findViewById(R.id.lv_circle);
        lvCircle.setOnScrollListener(this);
        footView = new EventListLoadingFooterView(this);
        // The footer starts hidden and only appears once a response reports more rows, through
        // refreshListFooterView.
        footView.setProgressBar(false);
        footView.setVisibility(View.GONE);
        footView.view.setVisibility(View.GONE);
        lvCircle.addFooterView(footView);
        // Clicking the footer lands in onClick, which requests the next page.
        footView.setOnClickListener(this);
        circleAdapter = new CircleAdapter();
        lvCircle.setAdapter(circleAdapter);
        lvCircle.setRefreshStatus(true);
        lvCircle.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                // Resetting the cursor makes refreshList replace the rows instead of appending
                // them.
                startId = "0";
                taskCircle(true);
            }
        });
        // This dialog is dismissed in onFinish_LBK_Task when task number -1 or 21 finishes.
        Util.showProgressDialog(getParent(), getString(R.string.dialog_loading_data));
        // The first load passes false, while pull-to-refresh and load-more pass true.
        taskCircle(false);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // Any other action leaves mUserId as it was.
        if (action != null) {
            if (action.equals("mineinfo")) {
                mUserId = extras.getString("userid");
            }
        }
    }
    
    public void addDataToUi() {
        circleData = new ArrayList<CircleModel>();
    }
    
    @Override
    public void onFinish_LBK_Task(BasicAnalytic ba) {
        super.onFinish_LBK_Task(ba);
        // Every finished task reaching this screen is cast to Analytic_Query.
        Analytic_Query aq = (Analytic_Query) ba;
        int type = aq.getTaskNO();
        int returnCode = aq.getC();
        int isMore = aq.getIsmore();
        switch (type)
        {
            // Task number -1 only closes the progress dialog.
            case -1:
                Util.dismissProgressDialog(this);
                break;
            // 21 is the same value sent as "type" in taskCircle, so this branch handles this
            // screen's own query. Code 200 shows the returned rows, and 205 on a first page clears
            // the list to show an empty result; on a later page it keeps the rows shown.
            case 21:
                Util.dismissProgressDialog(this);
                // This resets the footer text and ends the pull-to-refresh animation, whatever the
                // return code.
                mHandler.loadingData(false);
                mHandler.refreshLoading();
                if (returnCode == 200)
                {
                    mHandler.refreshList(aq.getList());
                } else if (returnCode == 205 && Integer.parseInt(startId) == 0)
                {
                    circleData.clear();
                    mHandler.refreshList(circleData);
                }
                // The footer shows only when isMore is above zero.
                mHandler.refreshListFooterView(isMore);
                break;
        }
    }
    
    /**
     * 任务请求
     */
    public void taskCircle(boolean isNetWork) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("userid", mUserId);
            // Must match case 21 in onFinish_LBK_Task, or the reply is ignored.
            json.put("type", "21");
            json.put("startid", "" + startId);
            json.put("count", "15");
            json.put("myid", "" + mMyId);
            // A fixed pipe-separated list sent as it stands.
            json.put("typeid", "13|24|148|138|146|140|29|21");
            jsonArray.put(json);
            String jsonStr = jsonArray.toString();
            
            SharedPreferences spOtherInfo = ((LBKApplication) getApplication()).getspOtherInfo();
            IMCore.getInstance(this).LBK_Task(this, "json={\"data\":" + jsonStr + "}", spOtherInfo, mMyId, isNetWork);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void onClick(View v) {
        if (v == footView) {//点击加载更多
            mHandler.loadingData(true);
            // The next page starts at the last shown row's circle id. circleData must not be empty
            // here, because get(size() - 1) throws on an empty list.
            startId = circleData.get(circleData.size() - 1).getCircleId();
            taskCircle(true);
        }
    }
    
    /**
     * Reads the circleData field on every call, so refreshList swapping in a new list is picked up
     * by the next notifyDataSetChanged.
     */
    class CircleAdapter extends BaseAdapter {
        
        public int getCount() {
            return circleData == null ? 0 : circleData.size();
        }
        
        public Object getItem(int position) {
            return circleData == null ? null : circleData.get(position);
        }
        
        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final CircleModel cm = circleData.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.mine_ta_circle_item_view, null);
                holder.rlCircleBg = (RelativeLayout) convertView.findViewById(R.id.rl_circle_bg);
                holder.ivAvatar = (AsyncImageView) convertView.findViewById(R.id.iv_avatar);
                // The cache path and pixel size are set once for each newly inflated row.
                holder.ivAvatar.setClientPath(Util.getImageSavePath());
                holder.ivAvatar.setPixels(30);
                holder.tvCircleName = (TextView) convertView.findViewById(R.id.tv_circle_name);
                holder.tvMemberCount = (TextView) convertView.findViewById(R.id.tv_member_count);
                holder.tvEventTime = (TextView) convertView.findViewById(R.id.tv_event_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            if (!TextUtils.isEmpty(cm.getCirclePicPath())) {
                // Reapplied on every bind because rows are recycled.
                holder.ivAvatar.setPixels(30);
                // The image address is a fixed base followed by the model's relative path, and the
                // model's md5 is passed along with it.
                holder.ivAvatar.SetImgPath("http://t.attachments.example:18889/data/attachment/" + cm.getCirclePicPath(), cm.getCirclePicMd5());
            } else {
                holder.ivAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_roster_icon));
            }
            
            holder.tvCircleName.setText(cm.getCircleName());
            holder.tvMemberCount.setText(cm.getCircleMemberCount());
            // The creation time is a string of seconds, and an empty value or the text "null"
            // shows nothing. For example, "1500" becomes 1,500,000 ms before formatting. A
            // non-numeric value would throw from parseLong.
            if (!TextUtils.isEmpty(cm.getCircleCreatorTime()) && !cm.getCircleCreatorTime().equals("null")) {
                holder.tvEventTime.setText(Util.formatEventDate(Long.parseLong(cm.getCircleCreatorTime()) * 1000));
            } else {
                // Cleared explicitly, because a recycled row would otherwise keep another circle's
                // time.
                holder.tvEventTime.setText("");
            }
            
            // A new listener is set on each bind, so the click opens the circle currently bound to
            // this row, not the one the view was created for.
            holder.rlCircleBg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    BaseCircleDetailsActivity.actionLaunch(TaCircleActivity.this, cm, 2);
                }
            });
            return convertView;
        }
    }
    
    class ViewHolder {
        RelativeLayout rlCircleBg;
        AsyncImageView ivAvatar;
        TextView tvCircleTypeName;
        TextView tvCircleName;
        TextView tvMemberCount;
        TextView tvEventTime;
    }
    
    class ViewHandler {
        public void refreshLoading() {
            TaCircleActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    lvCircle.onRefreshComplete();
                }
            });
        }
        
        /**
         * true shows the spinner and loading text while a page is requested, and false restores
         * the load-more text.
         */
        public void loadingData(final boolean isVisible) {
            TaCircleActivity.this.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    footView.setProgressBar(isVisible);
                    if (isVisible)
                    {
                        footView.setLoadingContent(getString(R.string.list_foot_loading));
                    } else
                    {
                        footView.setLoadingContent(getString(R.string.list_foot_many_more));
                    }
                }
            });
        }
        
        /**
         * Receives isMore from the response. Both the footer and its inner view are toggled
         * together.
         */
        public void refreshListFooterView(final int restCount) {
            TaCircleActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    if (restCount > 0)
                    {
                        footView.setVisibility(View.VISIBLE);
                        footView.view.setVisibility(View.VISIBLE);
                    } else
                    {
                        footView.setVisibility(View.GONE);
                        footView.view.setVisibility(View.GONE);
                    }
                }
            });
        }
        
        public void showToast(final String msg) {
            TaCircleActivity.this.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    Toast.makeText(TaCircleActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        
        /**
         * startId is read when the posted Runnable runs, not when it is posted. If it is above
         * zero, the rows are appended: after a footer click sets it to a circle id, 15 new rows
         * are added after the old ones. Otherwise the field is replaced with the given list
         * itself. The 205 path therefore passes circleData back to itself after clearing it.
         */
        public void refreshList(final ArrayList<CircleModel> list) {
            TaCircleActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    int startIds = Integer.parseInt(startId);
                    if (startIds > 0)
                    {
                        for (CircleModel circle : list)
                        {
                            circleData.add(circle);
                        }
                    } else
                    {
                        circleData = list;
                    }
                    circleAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    
    /**
     * Asks for confirmation. The positive button finishes this activity, and the negative button
     * only closes the dialog.
     */
    public void showExit() {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                Dialog dialog = new AlertDialog.Builder(TaCircleActivity.this).setIcon(R.drawable.icon).setMessage("是否退出程序").setTitle("退出提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    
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
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }
    
    /**
     * A fling pauses image loading in the visible rows. Idle and touch scrolling resume it and
     * reset the default image.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                searchAsyncImageViews(view, true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                searchAsyncImageViews(view, false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                searchAsyncImageViews(view, false);
                break;
        }
    }
    
    /**
     * Only the list's current child views are visited. A child without an iv_avatar view yields
     * null and is skipped.
     */
    private void searchAsyncImageViews(ViewGroup viewGroup, boolean pause) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++)
        {
            AsyncImageView image = (AsyncImageView) viewGroup.getChildAt(i).findViewById(R.id.iv_avatar);
            if (image != null)
            {
                image.setPaused(pause);
                if (pause == false)
                {
                    image.setDefaultImageResource(R.drawable.image_circle_list_default_icon);
                }
            }
        }
    }
}
