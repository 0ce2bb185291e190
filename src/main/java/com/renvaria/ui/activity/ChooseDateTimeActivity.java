/*
 * A date and time picker that returns its result to the activity that started it. Callers launch
 * it with startActivityForResult, using request code 3 for an event's start or 44 for its end. The
 * launch values seed a DatePicker and a 24-hour TimePicker. OK or back returns the current picker
 * values as RESULT_OK under the same extra keys, while cancel returns RESULT_CANCELED with no
 * data.
 */
package com.renvaria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renvaria.ui.BaseActivity;
import com.renvaria.ui.R;
import com.renvaria.util.Util;

/**
 * @类描述  选取时间
 */
public class ChooseDateTimeActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String EXTRA_YEAR = "Year";
	private static final String EXTRA_MONTH = "Month";
	private static final String EXTRA_DAY = "Day";
	private static final String EXTRA_HOUR = "Hour";
	private static final String EXTRA_MINUTE = "Minute";

	/**
	 * onNewIntent loads the extras only for intents carrying this action, which both launch
	 * methods set.
	 */
	private static final String ACTION = ChooseDateTimeActivity.class
			.getName() + ".Date";

	/** 活动开始时戳 */
	public static final int REQUEST_EVENT_START_DATE = 3;

	/** 活动结束时戳 */
	public static final int REQUEST_EVENT_END_DATE = 44;

	private LinearLayout llDate;
	private DatePicker dpDate;
	private TimePicker tpTime;
	private LinearLayout llDatePicker;
	private LinearLayout llTimePicker;

	private TextView tvCancel;
	private TextView tvOK;

	private int mYear;
	/**
	 * Follows DatePicker's zero-based months, so 0 means January both in the launch extra and in
	 * the result.
	 */
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private boolean isAllDay = false;

	/**
	 * Replaced in initLayout by the real screen width before it is used.
	 */
	private int screenWidth = 480;

	/** 静态启动:开始活动时间 */
	public static void actionStartLaunch(Context context, int year, int month,
			int day, int hour, int minute) {
		// context must be an Activity, since the cast below throws ClassCastException otherwise.
		Intent i = new Intent(context, ChooseDateTimeActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_YEAR, year);
		i.putExtra(EXTRA_MONTH, month);
		i.putExtra(EXTRA_DAY, day);
		i.putExtra(EXTRA_HOUR, hour);
		i.putExtra(EXTRA_MINUTE, minute);
		((Activity) context).startActivityForResult(i,
				REQUEST_EVENT_START_DATE);
	}

	/** 静态启动:结束活动时间 */
	public static void actionEndLaunch(Context context, int year, int month,
			int day, int hour, int minute) {
		Intent i = new Intent(context, ChooseDateTimeActivity.class);
		i.setAction(ACTION);
		i.putExtra(EXTRA_YEAR, year);
		i.putExtra(EXTRA_MONTH, month);
		i.putExtra(EXTRA_DAY, day);
		i.putExtra(EXTRA_HOUR, hour);
		i.putExtra(EXTRA_MINUTE, minute);
		((Activity) context)
				.startActivityForResult(i, REQUEST_EVENT_END_DATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_date_time_activity_view);
		initLayout();
	}

	/**
	 * @函数功能:初始化界面数据
	 */
	public void initLayout() {
		// Loads the extras first so the pickers are seeded with the launch values below.
		onNewIntent(getIntent());
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvOK = (TextView) findViewById(R.id.tv_ok);

		tvCancel.setOnClickListener(this);
		tvOK.setOnClickListener(this);

		llDate = (LinearLayout) findViewById(R.id.linearLayout4);
		dpDate = (DatePicker) findViewById(R.id.dp_date);
		tpTime = (TimePicker) findViewById(R.id.tp_time);
		tpTime.setIs24HourView(true);  
		llDatePicker = (LinearLayout) findViewById(R.id.ll_date);
		llTimePicker = (LinearLayout) findViewById(R.id.ll_time);

		screenWidth = Util.getScreenWidth(this);
		LinearLayout.LayoutParams lpDate = (LinearLayout.LayoutParams) llDatePicker
				.getLayoutParams();
		// Both picker wrappers get the same width; for example, a 720-pixel screen gives (720 -
		// 80) / 3.0 = 213.33, cast to 213.
		double width = (screenWidth - 80) / 3.0;
		lpDate.width = (int) width;
		lpDate.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		LinearLayout.LayoutParams lpTime = (LinearLayout.LayoutParams) llTimePicker
				.getLayoutParams();
		lpTime.width = (int) width;
		lpTime.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		// There is no change listener, so picker values are read only when getTime runs.
		dpDate.init(mYear, mMonth, mDay, null);
		tpTime.setCurrentHour(mHour);
		tpTime.setCurrentMinute(mMinute);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		if (action != null && action.equals(ACTION)) {
			mYear = extras.getInt(EXTRA_YEAR);
			mMonth = extras.getInt(EXTRA_MONTH);
			mDay = extras.getInt(EXTRA_DAY);
			mHour = extras.getInt(EXTRA_HOUR);
			mMinute = extras.getInt(EXTRA_MINUTE);
		}
	}

	@Override
	public void onBackPressed() {
		// the result must be set before finishing, or it is not delivered
		getTime();
		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// OK hands back the current picker values as RESULT_OK; cancel hands back nothing.
		case R.id.tv_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tv_ok:
			getTime();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取时间
	 */
	private void getTime() {
		// Picking 14:05 on 3 March returns Hour 14, Minute 5, Month 2 and Day 3 under the launch
		// keys.
		mYear = dpDate.getYear();
		mMonth = dpDate.getMonth();
		mDay = dpDate.getDayOfMonth();
		mHour = tpTime.getCurrentHour();
		mMinute = tpTime.getCurrentMinute();

		Intent data = new Intent();

		Bundle bundle = new Bundle();
		// The result uses the same keys as the launch intent.
		data.putExtra(EXTRA_YEAR, mYear);
		data.putExtra(EXTRA_MONTH, mMonth);
		data.putExtra(EXTRA_DAY, mDay);
		data.putExtra(EXTRA_HOUR, mHour);
		data.putExtra(EXTRA_MINUTE, mMinute);
		data.putExtras(bundle);
		// setResult only records the result; it reaches the caller when the activity finishes.
		setResult(RESULT_OK, data);
	} 

}
