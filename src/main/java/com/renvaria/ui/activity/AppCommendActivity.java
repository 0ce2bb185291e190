/*
 * Shows a list of recommended apps. initLayout builds a fixed in-memory list of AppModel entries
 * through addDataToUi, then attaches AppAdapter, which reads the shared appListData field on every
 * call. Each row shows an icon, a name and a description. The row's download label passes the
 * entry's address to downloadUpdateVersion, which opens it as an ACTION_VIEW intent in whichever
 * app handles the link. The back label finishes the activity.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;

import java.util.ArrayList;

public class AppCommendActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvBack;
	private TextView tvTitle;
	private ArrayList<AppModel> appListData = null;
	private ListView lvApp;
	/**
	 * Set in initLayout before the adapter is attached, because getView inflates every new row
	 * with it.
	 */
	private LayoutInflater mInflater = null;
	private AppAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_commend_activity_view);
		initLayout();
	}

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, AppCommendActivity.class);
		context.startActivity(i);
	}

	public void initLayout() {
		mInflater = getLayoutInflater();
		tvTitle = (TextView) findViewById(R.id.tvFlowTitle);
		tvTitle.setText("应用推荐");
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		// The list is filled before the adapter is set, so the first getCount already sees all
		// eight entries.
		addDataToUi();
		lvApp = (ListView) findViewById(R.id.lv_app);
		mAdapter = new AppAdapter();
		lvApp.setAdapter(mAdapter);
	}
	
	public void addDataToUi(){
		// Creates a new list on each call instead of appending to the old one, so calling it again
		// still gives the same eight entries, shown in the order they are added.
		appListData = new ArrayList<AppModel>();
		AppModel lvYou = new AppModel();
		lvYou.setAppName("驴友");
		lvYou.setAppDesc("分享驴友的精彩聚会,让我们一起驴吧。");
		lvYou.setAppIconId(R.drawable.app_lv_you);
		// The first two entries link straight to package files and the rest link to web pages.
		// Both kinds go through the same view intent.
		lvYou.setAppUrl("http://203.0.113.10:18889/lbk00002.apk");
		appListData.add(lvYou);
		
		AppModel gongYiXing = new AppModel();
		gongYiXing.setAppName("公益行");
		gongYiXing.setAppDesc("帮助您找到有爱心,热衷于公益的人。");
		gongYiXing.setAppIconId(R.drawable.app_gong_yi_xing);
		gongYiXing.setAppUrl("http://203.0.113.10:18889/lbk00003.apk");
		appListData.add(gongYiXing);
		
		AppModel cat = new AppModel();
		cat.setAppName("十字猫软件店");
		cat.setAppDesc("热门游戏,精选软件和手机达人不可少的屌丝应用。");
		cat.setAppIconId(R.drawable.app_cat);
		cat.setAppUrl("http://www.pc6.com/az/84712.html");
		appListData.add(cat);
		
		AppModel daRen = new AppModel();
		daRen.setAppName("客栈达人");
		daRen.setAppDesc("订客栈,住酒店,客栈大人为您随时随地开房。");
		daRen.setAppIconId(R.drawable.app_da_ren);
		daRen.setAppUrl("http://www.appchina.com/app/com.songguo.hotel/");
		appListData.add(daRen);
		
		AppModel uPlus = new AppModel();
		uPlus.setAppName("友加");
		uPlus.setAppDesc("年轻人最IN最Cool,人气最旺的手机交友娱乐社区。");
		uPlus.setAppIconId(R.drawable.app_u_plus);
		uPlus.setAppUrl("http://www.appchina.com/app/cn.dpocket.moplusand.uinew/");
		appListData.add(uPlus);
		
		AppModel zuChe = new AppModel();
		zuChe.setAppName("掌上租车");
		zuChe.setAppDesc("海量车型,优惠的用车价格,最放心的预定保障系统。");
		zuChe.setAppIconId(R.drawable.app_zhu_car);
		zuChe.setAppUrl("http://www.appchina.com/app/com.qumanyou.wdc/");
		appListData.add(zuChe);
		
		AppModel cinema = new AppModel();
		cinema.setAppName("火花电影");
		cinema.setAppDesc("海量收录数十家视屏网站资源,观看免费高清电影。");
		cinema.setAppIconId(R.drawable.app_cinema);
		cinema.setAppUrl("http://www.appchina.com/app/tv.huohua.android.movie/");
		appListData.add(cinema);
		
		AppModel sina = new AppModel();
		sina.setAppName("新浪微博");
		sina.setAppDesc("随时随地分享您身边的新鲜事。");
		sina.setAppIconId(R.drawable.app_wei_bo);
		sina.setAppUrl("http://www.appchina.com/app/com.sina.weibo/");
		appListData.add(sina);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvBack) {// 返回
			finish();
		}
	}

	/**
	 * If no installed app can handle the address, startActivity throws ActivityNotFoundException.
	 */
	public void downloadUpdateVersion(String url) {
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * Holds one row's data. Names, descriptions and addresses start as empty strings and the icon
	 * id starts at 0, which is not a valid resource id. Every entry therefore needs setAppIconId
	 * before getView draws it, or the drawable lookup throws.
	 */
	class AppModel {
		private String appName = "";
		private int appIconId = 0;
		private String appDesc = "";
		private String appUrl = "";
		public String getAppUrl() {
			return appUrl;
		}
		public void setAppUrl(String appUrl) {
			this.appUrl = appUrl;
		}
		public String getAppName() {
			return appName;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		public int getAppIconId() {
			return appIconId;
		}
		public void setAppIconId(int appIconId) {
			this.appIconId = appIconId;
		}
		public String getAppDesc() {
			return appDesc;
		}
		public void setAppDesc(String appDesc) {
			this.appDesc = appDesc;
		}

	}

	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The null checks cover the time before addDataToUi runs. After that the list has
			// eight entries.
			return appListData == null ? 0 : appListData.size();
		}

		@Override
		public Object getItem(int position) {
			return appListData == null ? null : appListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return appListData == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AppModel app = appListData.get(position);
			ViewHolder mHolder = null;
			// A row is inflated only when the list has no recycled view to offer. Its holder is
			// stored as the tag, so later reuses skip the findViewById lookups.
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.app_commend_item_view, null);
				mHolder = new ViewHolder();
				mHolder.ivAppImage = (ImageView) convertView.findViewById(R.id.app_image);
				mHolder.tvAppName = (TextView) convertView.findViewById(R.id.tv_app_name);
				mHolder.tvAppInfo = (TextView) convertView.findViewById(R.id.tv_app_desc);
				mHolder.tvAppDownload = (TextView) convertView.findViewById(R.id.tv_app_download);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.ivAppImage.setImageDrawable(getResources().getDrawable(app.getAppIconId()));
			mHolder.tvAppName.setText(app.getAppName());
			mHolder.tvAppInfo.setText(app.getAppDesc());
			// The listener is replaced on every bind. A recycled row's download label therefore
			// targets the entry now at this position, captured in the final app variable, and not
			// the entry it showed before.
			mHolder.tvAppDownload.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					downloadUpdateVersion(app.getAppUrl());
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the four child views of one inflated row, so rebinding only sets their content.
	 */
	class ViewHolder {
		ImageView ivAppImage;
		TextView tvAppName;
		TextView tvAppInfo;
		TextView tvAppDownload;
	}
}
