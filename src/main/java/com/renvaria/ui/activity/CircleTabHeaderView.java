/*
 * Builds a header strip of tappable circle tiles for the circle tab, sized from the host
 * Activity's screen. initialize measures the display, inflates the header layout and keeps its
 * inner container llContent. Callers fill the public circleData list and then call addCircleView,
 * which rebuilds llContent with one tile per entry. Tapping a tile collapses the city panel on the
 * host CircleTabActivity if it is showing, then opens the detail screen for that entry.
 * ImageAdapter builds similar tiles through the BaseAdapter interface. The context must be an
 * Activity, and a CircleTabActivity once a tile is tapped.
 */
package com.renvaria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.control.AsyncImageView;
import com.renvaria.model.CircleModel;
import com.renvaria.ui.DetailGallery;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

import java.util.ArrayList;

public class CircleTabHeaderView extends LinearLayout implements View.OnClickListener {
	
	private Context mContext = null;
	//屏幕宽度
	private int screenWidth = 0;
	//屏幕高度
	private int screenHeight = 0;
	public DetailGallery galleryImage;
	
	//圈子数据
	public ArrayList<CircleModel> circleData = null;
	
	private LayoutInflater mInflater = null;
	private int mWidth=0;
	private int mHeight=0;
	
	public ImageAdapter imageAdapter = null;
	
	public LinearLayout llContent = null;
	
	public CircleTabHeaderView(Context context) {
		super(context);
		initialize(context);
	}
	
	public void initialize(Context context) {
		mContext = context;
		//获取屏幕的宽度
		WindowManager mWindowManager = ((Activity) mContext).getWindowManager();
		Display mDisplay = mWindowManager.getDefaultDisplay();
		
		mInflater = ((Activity) mContext).getLayoutInflater();
		
		screenWidth = mDisplay.getWidth();
		screenHeight = mDisplay.getHeight();
		
		// Two tiles fit per screen width with 12 px taken from each, e.g. 480 / 2 - 12 = 228 px on
		// a 480 px wide screen.
		mWidth = screenWidth / 2 - 12;
		
		// Tile height scales against an 854 px reference height. On an 854 px screen scale is 1.0
		// and tiles are 170 px tall. On a 1280 px screen scale is about 1.499 and tiles are 254 px,
		// since the int cast truncates.
		float scale = screenHeight/854f;
		
		//图片的高度
		mHeight = (int) (170 * scale);
		Util.showLog("circleHeader", "scale:" + scale + ",mHeight:" + mHeight);
		
		View headerView = LayoutInflater.from(mContext).inflate(R.layout.circle_tab_header_view, null);
		
		// Resets circleData to an empty list, so addCircleView adds nothing until a caller puts
		// entries in it.
		addDataToUi();
		llContent = (LinearLayout) headerView.findViewById(R.id.ll_content);
		// The inflated header becomes this layout's child; llContent is looked up first so
		// addCircleView can reach it.
		this.addView(headerView);
	}
	
	/**
	 * 添加圈子
	 */
	public void addCircleView(){
		// A null or empty list returns before removeAllViews, so tiles from an earlier call stay
		// on screen.
		if(circleData != null && circleData.size() > 0){
			// Clearing first keeps repeated calls from appending a second set of tiles.
			llContent.removeAllViews();
			for (int i = 0; i < circleData.size(); i++) {
				// Declared final so each tile's click listener captures its own entry, not the
				// loop's last one.
				final CircleModel cm = circleData.get(i);
				ViewHolder viewHolder = new ViewHolder();
				View tile = mInflater.inflate(R.layout.circle_commend_item_view, null);
				viewHolder.rlCircleBg = (RelativeLayout)tile.findViewById(R.id.rl_commend_circle_bg);
				viewHolder.ivImage = (AsyncImageView)tile.findViewById(R.id.iv_circle_image);
				viewHolder.ivImage.setClientPath(Util.getImageSavePath());
				viewHolder.ivImage.setPixels(30);
				viewHolder.tvCircleName = (TextView)tile.findViewById(R.id.tv_circle_name);
				// Reuses the params from the item layout, which assumes rlCircleBg sits inside a
				// RelativeLayout, and overrides only the size.
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)viewHolder.rlCircleBg.getLayoutParams();
				rlp.width = mWidth;
				rlp.height = mHeight;
				viewHolder.rlCircleBg.setLayoutParams(rlp);
				//如果有图片地址
				if (!TextUtils.isEmpty(cm.getCirclePicPath())) {
					viewHolder.ivImage.setPixels(30);
					viewHolder.ivImage.SetImgPath("http://images.example:18889/data/attachment/" + cm.getCirclePicPath(), cm.getCirclePicMd5());
				} else {
					viewHolder.ivImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.image_circle_tab_default_icon));
				}
				viewHolder.tvCircleName.setText(cm.getCircleName());
				viewHolder.rlCircleBg.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Casts the host to CircleTabActivity, so tapping fails if the view lives
						// in another Activity.
						if(((CircleTabActivity)mContext).isShowCity){
							((CircleTabActivity)mContext).isShowCity = false;
							((CircleTabActivity)mContext).mHandler.refreshShowCity(false);
						}
						BaseCircleDetailsActivity.actionLaunch(mContext, cm, 2);
					}
				});
				llContent.addView(tile);
			}
		}
	}
	
	public void addDataToUi(){
		circleData = new ArrayList<CircleModel>();
	}

	/**
	 * Builds a fresh tile on every getView call and never reuses convertView. getCount returns 0
	 * while circleData is null.
	 */
	class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return circleData == null ? 0 : circleData.size();
		}

		public Object getItem(int position) {
			return circleData == null ? null : circleData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Unlike addCircleView, this passes the raw picture path as both arguments, with no base
		 * prefix and no empty-path fallback.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final CircleModel cm = circleData.get(position);
			ViewHolder viewHolder = new ViewHolder();
			View tile = mInflater.inflate(R.layout.circle_commend_item_view, null);
			viewHolder.rlCircleBg = (RelativeLayout)tile.findViewById(R.id.rl_commend_circle_bg);
			viewHolder.ivImage = (AsyncImageView)tile.findViewById(R.id.iv_circle_image);
			viewHolder.ivImage.setClientPath(Util.getImageSavePath());
			viewHolder.ivImage.setPixels(30);
			viewHolder.tvCircleName = (TextView)tile.findViewById(R.id.tv_circle_name);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)viewHolder.rlCircleBg.getLayoutParams();
			rlp.width = mWidth;
			rlp.height = mHeight;
			viewHolder.rlCircleBg.setLayoutParams(rlp);
			viewHolder.ivImage.SetImgPath(cm.getCirclePicPath(), cm.getCirclePicPath());
			viewHolder.tvCircleName.setText(cm.getCircleName());
			return tile;
		}
	}
	class ViewHolder{
		//圆形背景图片
		RelativeLayout rlCircleBg;
		//圆形内容图片
		AsyncImageView ivImage;
		//圆形描述
		TextView tvCircleName;
	}

	/**
	 * Tile taps go through the per-tile listeners set in addCircleView, not through this method.
	 */
	@Override
	public void onClick(View v) {
	}
}
