/*
 * Shows a list of districts from DistrictManager and lets the user pick one, returning the choice
 * to the caller as an activity result. onCreate runs initlayout, which reads the launch intent
 * first so that an optional "全国" entry exists before addDataToUI loads the list and prepends that
 * entry. Tapping a level-2 entry returns it at once with RESULT_OK. Tapping any other level opens
 * CityActivity, and its RESULT_OK result is passed back before this screen finishes. Backing out
 * with no saved city saves "北京", looks it up and returns it as the result.
 */
package com.renvaria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.core.BaseLaoBingListener;
import com.renvaria.db.DistrictManager;
import com.renvaria.model.District;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;

/**
 * 城市列表
 */
public class ProvincesActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout rlTitle; // 本页面的标题
    private TextView flowTitle; // 标题文字内容
    private RelativeLayout rlBig;
    private TextView tvBack;
    private ListView lvProvinces; // 城市列表所呈现的控件
    private Bundle bundle;
    private String file1 = "province.xml";

    // 设置常量
    public static final String ACTION_CHOOSE_CITY = "com.renvaria.ui.activity.CityActivity.city";
    /**
     * Request code that both for-result launchers pass to startActivityForResult.
     */
    public static final int REQUEST_EVENT_AREA = 3;

    // 设置适配器
    private LayoutInflater mInflater = null;
    // 存储省和县级市的对象
    private ArrayList<District> mProvincesData = null;
    private District district = null;
    private ProvincesAdapter adapter = null;
    private LocationHeader header = null;
    /**
     * Set only when the activity is launched with action "CHINA"; while it stays null, no extra
     * entry is added to the list.
     */
    private District mChina = null;

    // 生命周期函数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provinces_view);
        initlayout();
    }

    /**
     * 根据上下文跳转页面
     * 
     * @param context
     */
    public static void actionLaunch(Context context) {
        Intent i = new Intent(context, ProvincesActivity.class);
        context.startActivity(i);
    }

    /**
     * The context must be an Activity, because the cast throws otherwise; the chosen district
     * comes back in the caller's onActivityResult.
     */
    public static void actionFilterDataLaunch(Context context) {
        Intent i = new Intent(context, ProvincesActivity.class);
        ((Activity) context).startActivityForResult(i, REQUEST_EVENT_AREA);
    }

    /**
     * onNewIntent checks the "CHINA" action to add the "全国" entry; the "china" extra is not read
     * in this class.
     */
    public static void actionSearchFilterDataLaunch(Context context) {
        Intent i = new Intent(context, ProvincesActivity.class);
        i.setAction("CHINA");
        i.putExtra("china", "china");
        ((Activity) context).startActivityForResult(i, REQUEST_EVENT_AREA);
    }

    // 初始化界面
    public void initlayout() {

        // Called directly so that mChina is built from the launch intent before addDataToUI reads
        // it; if addDataToUI ran first, the 全国 entry would be missing.
        onNewIntent(getIntent());

        bundle = new Bundle();
        district = new District();
        // 加载 LayoutInflater 对象
        mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        
        rlTitle = (RelativeLayout) findViewById(R.id.relativeLayout23);
        flowTitle = (TextView) findViewById(R.id.tvFlowTitle);
        flowTitle.setText("请选择城市");

        rlBig = (RelativeLayout) findViewById(R.id.relativeLayout_privinces);
        Util.setTileBackGround(this, rlBig);
        
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);

        // 获取数据，并显示数据方法
        addDataToUI();

        lvProvinces = (ListView) findViewById(R.id.lv_provinces);
        // 设置头部的分类栏
        header = new LocationHeader(this);
        // 设置适配器
        adapter = new ProvincesAdapter();
        // The adapter reads mProvincesData live, so the list must already be loaded by addDataToUI
        // at this point.
        lvProvinces.setAdapter(adapter);

        // 设置点击事件
        lvProvinces.setOnItemClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        Bundle mExtra = intent.getExtras();
        // 从搜索筛选进入时，在列表最前面加入“全国”选项
        if (action != null && action.equals("CHINA")) {
            // Level 2 makes a tap on this entry return it directly instead of opening
            // CityActivity; did and id are both set to -1.
            mChina = new District();
            mChina.setName("全国");
            mChina.setLevel(2);
            mChina.setDid(-1);
            mChina.setId(-1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 获取城市名字
        String uploadCity = ((LBKApplication) getApplication()).getCity();
        // 获取已登录帐号的信息
        String uploadUid = Util.getUserId(this);
        String s = "u:" + uploadUid + ",c:" + uploadCity;
    }

  
    // 头部分类栏对象
    class LocationHeader extends LinearLayout {
        private Context mContext = null;
        private TextView tvName;
        private ImageView ivArrow;

        public LocationHeader(Context context) {
            super(context);
            this.mContext = context;
            initHeaderLayout();
        }

        public void initHeaderLayout() {
            View headerView = LayoutInflater.from(mContext).inflate(
                    R.layout.province_item_view, null);
            tvName = (TextView) headerView.findViewById(R.id.tv_name);
            ivArrow = (ImageView) headerView.findViewById(R.id.tvArrow);
            tvName.setText("请选择当前的城市");
            ivArrow.setVisibility(View.GONE);
            addView(headerView);
        }
    }

    // 服务监听器
    class ServiceListener extends BaseLaoBingListener {
	}

    // 设置城市适配器，显示省及县级市选项
    class ProvincesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Yields 0 for both a null list and an empty list.
            return (mProvincesData == null || mProvincesData.size() == 0) ? 0
                    : mProvincesData.size();
        }

        @Override
        public Object getItem(int position) {
            return mProvincesData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (mProvincesData == null || mProvincesData.size() == 0) {

            } else {
                district = new District();
                // Writes the activity-wide district field, which onItemClick and onBackPressed
                // also overwrite, so it holds whichever value was set last.
                district = mProvincesData.get(position);
                // A new row is inflated for every position and convertView is ignored, so the
                // holder only gathers views for this one row.
                view = mInflater.inflate(R.layout.province_item_view, parent,
                        false);
                ViewHolder holder = new ViewHolder();
                holder.provinceName = (TextView) view
                        .findViewById(R.id.tv_name);
                holder.ivArrow = (ImageView) view.findViewById(R.id.tvArrow);
                holder.provinceName.setText(district.getName());
                // Level-2 rows, including 全国, hide the arrow because a tap ends the selection;
                // other levels show it because a tap opens a further list.
                if (district.getLevel() == 2) {
                    holder.ivArrow.setVisibility(View.GONE);
                } else {
                    holder.ivArrow.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    // 显示省及县级市名称
    class ViewHolder {
        private TextView provinceName;
        private ImageView ivArrow;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvBack:
            finish();
            break;

        default:
            break;
        }
    }

    // 页面跳转
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position indexes mProvincesData directly, since no header view is added to lvProvinces.
        district = mProvincesData.get(position);
        String province = district.getName();
        if ((mProvincesData != null) && (mProvincesData.size() > 0)) {
            // Example: tapping 全国 (level 2) returns it with jibie 1 and an empty "provinces"
            // extra; tapping an entry of any other level opens CityActivity with its name.
            if (district.getLevel() == 2) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                data.putExtra("CHOOSE_CITY", district);
                data.putExtra("CHOOSE_District", district.getName());
                data.putExtra("jibie", 1);

                data.putExtra("provinces", "");
                data.putExtras(bundle);
                // 获取城市名字
                String city = ((LBKApplication) getApplication()).getCity();
                // 获取已登录帐号的信息
                String uploadUid = Util.getUserId(this);

                String message = "u:" + uploadUid + "," + "c:" + city;

                setResult(RESULT_OK, data);
                finish();

            } else {
                // CityActivity's outcome arrives in onActivityResult below.
                CityActivity.actionLaunch(this, province, district);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replaces this screen's result with CityActivity's data. The screen
        // finishes in every case, so leaving CityActivity also closes this list.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * 覆写返回前事件
     */
    @Override
    public void onBackPressed() {
        String city = ((LBKApplication) getApplication()).getCity();
        // A null or empty saved city means none has been chosen yet, so 北京 is saved and returned
        // with the same extras that a level-2 tap sends.
        if (TextUtils.isEmpty(city)) {
            city = "北京";
            ((LBKApplication) getApplication()).saveCity(city);
            // The District is looked up by name, and the returned object supplies the
            // CHOOSE_District name.
            district = DistrictManager.getInstance(this)
                    .GetDistrictWhereName(city);
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            data.putExtra("CHOOSE_CITY", district);
            data.putExtra("CHOOSE_District", district.getName());
            data.putExtra("jibie", 1);

            data.putExtra("provinces", "");
            data.putExtras(bundle);
            setResult(RESULT_OK, data);
            super.onBackPressed();
        } else {
            // When a city is already saved, the screen closes without setting a result.
            finish();
        }
    }

    // 获取省及县级市数据，并显示到页面中
    public void addDataToUI() {

        // The list returned by getDistrict(0) is changed in place, so when mChina exists, 全国 sits
        // at position 0 and every other entry moves down one.
        mProvincesData = DistrictManager.getInstance(this).getDistrict(0);
        if (mChina != null) {
            mProvincesData.add(0, mChina);
        }
    }
}
