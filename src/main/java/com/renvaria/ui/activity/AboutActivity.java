/*
 * Shows a fixed about screen. On creation it loads its layout, fills in the title, the version
 * line and the introduction text, and connects two clickable views to one click handler. Tapping
 * the underlined handle opens a fixed web page through a view intent, and tapping the back label
 * closes the screen. Other code starts it with actionLaunch, or gets an unstarted intent from
 * actionLaunchIntent.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvVersion;
	private TextView tvAbout;
	private RelativeLayout rlTitle;
	private TextView tvPhoneTitle;
	private TextView tvGroupTitle;
	private TextView tvweiboTitle;
	private TextView flowTitle;
	private TextView tvBack;
	SpannableString msp = null;
	private LinearLayout llBig;
	private TextView tvVersionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity_view);
		initLayout();
	}

	private void initLayout() {
		tvPhoneTitle = (TextView) findViewById(R.id.tv_phone_title);
		tvGroupTitle = (TextView) findViewById(R.id.tv_group_title);
		tvweiboTitle = (TextView) findViewById(R.id.tv_version_title);
		rlTitle = (RelativeLayout) findViewById(R.id.relativeLayout23);
		flowTitle = (TextView) findViewById(R.id.tvFlowTitle);
		flowTitle.setText(" 关于我们    ");
		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(this);
		tvVersionCode = (TextView) findViewById(R.id.tv_version_code);
		// The string from Util is shown as a version name, placed between the app name resource
		// and a fixed suffix.
		String versionName = Util.getVersionCode(this);
		tvVersionCode.setText(getString(R.string.zippo_diy_name) + versionName + "版");
		tvAbout = (TextView) findViewById(R.id.tvIntroduction);
		// Extra spacing of 20 pixels is added to a multiplier of 0.5, so each line takes half its
		// normal height plus 20 pixels.
		tvAbout.setLineSpacing(20, 0.5f);
		tvAbout.setText("烙饼客致力于为中国手机用户提供一个基于同类兴趣活动的开放、平等、互助的聚合网络，烙饼客让用户通过手机与同城兴趣圈子、活动保持更加紧密的联系，及时了解好友的活动动态，在线分享活动、照片、通过烙饼客发现兴趣同类，分享社交快乐。");
		msp = new SpannableString("@烙饼客");
		// The underline covers the whole string, from index 0 to its length, so the handle looks
		// like a link. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
		msp.setSpan(new UnderlineSpan(), 0, msp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvVersion.setOnClickListener(this);
		tvVersion.setText(msp);
	}

	public static void actionLaunch(Context context) {
		Intent i = new Intent(context, AboutActivity.class);
		context.startActivity(i);
	}

	/**
	 * Builds the same explicit intent as actionLaunch but does not start it, so the caller can add
	 * extras or flags first.
	 */
	public static Intent actionLaunchIntent(Context context) {
		return new Intent(context, AboutActivity.class);
	}

	@Override
	public void onClick(View v) {
		// Only the two views registered in initLayout reach this switch, and any other id does
		// nothing.
		switch (v.getId()) {
			case R.id.tv_version :
				Uri uri = Uri.parse("http://weibo.com/exampleapp");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;
			case R.id.tvBack :
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
