/*
 * Tracks a pull through four states. DONE hides the header with a negative top padding equal to
 * its height, PULL and RELEASE slide it in as the finger moves, and REFRESHING shows it whole
 * until onRefreshComplete. onTouchEvent moves between the states, and setState keeps the header's
 * icons, text and padding in step with the state. Every touch still goes on to ListView
 * afterwards, so normal scrolling keeps working.
 */
package com.renvaria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a refresh header as its first row (position 0, before any header the caller
 * adds). Pulling the list down at its top until the header shows whole, then releasing, shows the
 * refreshing header and calls OnRefreshListener.onRefresh() on the UI thread; onRefreshComplete()
 * hides the header again.
 */
public class PullToRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	// The header moves half as far as the finger.
	private static final int RATIO = 2;

	private View mHeader;
	private View mProgressBar;
	private View mPullDown;
	private View mReleaseUp;
	private TextView mText;
	private TextView mLastUpdate;
	private int mHeaderHeight;
	private int mState = DONE;
	// The y where the pull started, or -1 while no pull is tracked.
	private float mStartY = -1;
	private OnRefreshListener mRefreshListener;

	public static interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = LayoutInflater.from(context).inflate(R.layout.refresh_list_header, this, false);
		mProgressBar = mHeader.findViewById(R.id.refresh_list_header_progressbar);
		mPullDown = mHeader.findViewById(R.id.refresh_list_header_pull_down);
		mReleaseUp = mHeader.findViewById(R.id.refresh_list_header_release_up);
		mText = (TextView) mHeader.findViewById(R.id.refresh_list_header_text);
		mLastUpdate = (TextView) mHeader.findViewById(R.id.refresh_list_header_last_update);
		// The header is measured once up front with unspecified specs, so its full height is known
		// before layout. That height drives both the hidden padding and the release threshold.
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		// The header is not selectable, so taps on it do nothing as a list item.
		addHeaderView(mHeader, null, false);
		setState(DONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Shows the refreshing header without calling the listener; the caller starts the load.
	 */
	public void setRefreshStatus(boolean refreshing) {
		setState(refreshing ? REFRESHING : DONE);
	}

	public void onRefreshComplete() {
		setState(DONE);
		// The stamp uses the device's default time zone and locale.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		mLastUpdate.setText(getContext().getString(R.string.app_list_header_refresh_last_update, time));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only when the first row is on screen. Otherwise -1 marks that no pull
			// is tracked.
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == REFRESHING) {
				break;
			}
			// If the list reaches its top during the move, the pull starts from this point
			// instead.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			// Example: with a 60 px header and the finger 150 px below the start, pull is 75,
			// which is at least 60, so the state is RELEASE and the top padding is 15. At 80 px,
			// pull is 40, the state is PULL and the padding is -20.
			int pull = mStartY < 0 ? 0 : (int) (ev.getY() - mStartY) / RATIO;
			if (pull > 0 && getFirstVisiblePosition() == 0) {
				setState(pull >= mHeaderHeight ? RELEASE : PULL);
				mHeader.setPadding(0, pull - mHeaderHeight, 0, 0);
			} else if (mState != DONE) {
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// Releasing in RELEASE starts the refresh and releasing in PULL snaps the header back,
			// while REFRESHING is left as it is.
			if (mState == RELEASE) {
				setState(REFRESHING);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			} else if (mState == PULL) {
				setState(DONE);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		mState = state;
		mProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		// The pull-down arrow also shows in DONE, where the header is hidden, so it is already in
		// place when the next pull begins.
		mPullDown.setVisibility(state == PULL || state == DONE ? View.VISIBLE : View.GONE);
		mReleaseUp.setVisibility(state == RELEASE ? View.VISIBLE : View.GONE);
		mText.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		// PULL and RELEASE keep the padding that the move handler set.
		if (state == DONE) {
			mHeader.setPadding(0, -mHeaderHeight, 0, 0);
		} else if (state == REFRESHING) {
			mHeader.setPadding(0, 0, 0, 0);
		}
	}
}
