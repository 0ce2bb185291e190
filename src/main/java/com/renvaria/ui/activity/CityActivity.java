/*
 * Shows the cities under one province and hands the tapped city back to the screen that launched
 * it. actionLaunch starts it for a result, passing a province name and a District under the
 * "index" extra. initlayout reads those extras and loads that district's child rows from
 * DistrictManager into mCitiesData, which CitiesAdapter draws. onItemClick puts the chosen
 * District and its parent name into the result intent and finishes. The back key instead calls
 * ProvincesActivity.actionLaunch.
 */
package com.renvaria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.db.DistrictManager;
import com.renvaria.model.District;
import com.renvaria.service.LBKApplication;
import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;

public class CityActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{

	private RelativeLayout rlBig,rlTitle;
	private TextView tvBack,flowTitle;
	private LayoutInflater mInflater = null;
	private ListView lvProvinces;
	private ArrayList<District> mCitiesData = null;
	private CitiesAdapter adapter = null;
	String file2 = "province_city.xml";
	private DistrictManager manager;
	private String parentArea = null;
	private District district;
	private int mIndex = 0;
	private District mDistrict = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.provinces_view);
		initlayout();
	}
	
	public static final int REQUEST_EVENT_CITY = 4;
	public static final String EXTRA_PROVINCE="Province";
	public static final String EXTRA_CITY="city";
	public static final String ACTION_CHOOSE_CITY="com.renvaria.ui.activity.CityActivity.city";
	/**
	 * The context is cast to Activity so the result can come back to onActivityResult under
	 * REQUEST_EVENT_CITY. A non-Activity context fails the cast. The District goes under the
	 * literal key "index", which initlayout reads back.
	 */
	public static void actionLaunch(Context context,String Province,District index)
	{
		Intent i = new Intent(context,CityActivity.class);
		i.setAction(ACTION_CHOOSE_CITY);
		i.putExtra(EXTRA_PROVINCE, Province);
		i.putExtra("index", index);
		((Activity)context).startActivityForResult(i, REQUEST_EVENT_CITY);
	}
	
	public void initlayout()
	{
		manager= DistrictManager.getInstance(this);
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rlBig=(RelativeLayout) findViewById(R.id.relativeLayout_privinces);
		Util.setTileBackGround(this, rlBig);
		rlTitle=(RelativeLayout) findViewById(R.id.relativeLayout23);
		flowTitle=(TextView) findViewById(R.id.tvFlowTitle);
		flowTitle.setText("请选择城市");
		tvBack=(TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		Intent intent = getIntent();
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		// The extras are read only when the intent carries ACTION_CHOOSE_CITY. Otherwise
		// parentArea and mDistrict stay null.
		if (action != null && action.equals(ACTION_CHOOSE_CITY))
		{
			parentArea = extras.getString(EXTRA_PROVINCE);
			mDistrict = (District) extras.get("index");
		}
		// This must follow the extras read above, because addDataToUI uses mDistrict's id to query
		// the child districts.
		addDataToUI();
		lvProvinces = (ListView) findViewById(R.id.lv_provinces);
		adapter = new CitiesAdapter();
		lvProvinces.setAdapter(adapter);
		lvProvinces.setOnItemClickListener(this);
	}


	private void addDataToUI()
	{
		mCitiesData =manager.getDistrict(mDistrict.getDid());
	}
	/**************************************** 生命周期管理 ************************************/
	@Override
	protected void onResume()
	{
		super.onResume();
		String uploadCity = ((LBKApplication) CityActivity.this.getApplication()).getCity();
		String uploadUid = Util.getUserId(this);
		String s = "u:" + uploadUid + ",c:" + uploadCity;
	}
	


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tvBack:
				finish();
				break;
		}
	}
	
	/**
	 * The result carries the tapped District under "CHOOSE_CITY", an empty "CHOOSE_District",
	 * level 2 under "jibie", and the parent district's name under "provinces". The empty Bundle
	 * adds no extras. RESULT_OK is set before finish so the caller receives it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent data = new Intent();
		district=new District();
		district=mCitiesData.get(position);
		Bundle bundle = new Bundle();
		data.putExtra("CHOOSE_CITY", mCitiesData.get(position));
		data.putExtra("CHOOSE_District", "");
		data.putExtra("jibie", 2);
		data.putExtra("provinces", mDistrict.getName());
		data.putExtras(bundle);
		String uploadCity = ((LBKApplication) CityActivity.this.getApplication()).getCity();
		String uploadUid = Util.getUserId(this);
		String s = "u:" + uploadUid + ",c:" + uploadCity;
		setResult(Activity.RESULT_OK,data);
		finish();
	}
	
	/**
	 * super finishes this screen first, then ProvincesActivity.actionLaunch is called.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		ProvincesActivity.actionLaunch(this);
	}
	
	class CitiesAdapter extends BaseAdapter
	{
		
		/**
		 * A null or empty list reports zero rows, so the ListView never asks getView for a
		 * position in that case.
		 */
		@Override
		public int getCount()
		{
			int nCount = 0;
			if (mCitiesData == null || mCitiesData.size() == 0)
			{
				return 0;
			} else
			{
				nCount = mCitiesData.size();
			}
			return nCount;
		}
		
		@Override
		public Object getItem(int position)
		{
			return mCitiesData.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * A new row is inflated on every call and convertView is not reused. The row's District is
		 * written to the shared district field before its name is shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			View cView = null;
			if (mCitiesData == null || mCitiesData.size() == 0)
			{
				return null;
			} else
			{
				district = mCitiesData.get(position);
			}
			String cityName = district.getName();
			cView = mInflater.inflate(R.layout.province_item_view, parent, false);
			holder = new ViewHolder();
			holder.tvCityName = (TextView) cView.findViewById(R.id.tv_name);
			holder.tvCityName.setText(cityName);
			holder.tvArrow = (ImageView) cView.findViewById(R.id.tvArrow);
			// City rows show no drill-down arrow.
			holder.tvArrow.setVisibility(View.GONE);
			return cView;
		}
	}
	
	class ViewHolder
	{
		private TextView tvCityName;
		private ImageView tvArrow;
	}
}
