/*
 * A footer view for a list: it inflates list_foot_item_view into itself, sets the default "more"
 * text, and lets callers change the label text and show or hide the progress bar.
 */
package com.renvaria.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvaria.ui.R;

public class EventListLoadingFooterView extends LinearLayout implements View.OnClickListener {
	private ProgressBar pbLoading;
	private TextView tvLoading;
	private Context context = null;
	public View view = null;

	@Override
	public void onClick(View v) {
	}

	public EventListLoadingFooterView(Context context) {
		super(context);
		initialize(context);
	}

	public void initialize(Context mContext) {
		context = mContext;
		// The row is inflated with no parent and then added as this layout's only child, which is
		// why addView follows.
		view = LayoutInflater.from(context).inflate(R.layout.list_foot_item_view, null);
		tvLoading = (TextView) view.findViewById(R.id.tvLoading);
		tvLoading.setText(mContext.getString(R.string.list_foot_many_more));
		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		this.addView(view);
	}

	public void setLoadingContent(String text) {
		tvLoading.setText(text);
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the spinner's space, so the label does not shift when the
	 * spinner is hidden.
	 */
	public void setProgressBar(boolean flag){
		if(flag){
			pbLoading.setVisibility(View.VISIBLE);
		} else {
			pbLoading.setVisibility(View.INVISIBLE);
		}
	}

}
