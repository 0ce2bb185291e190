/*
 * Drives the first page of a two-page circle-type picker in CreateCircleActivity, mapping its four
 * radio buttons to selectId 1 through 4. It wraps an already-inflated page view and looks up four
 * buttons and four labels inside it. A click on a checked button sets that label to the accent
 * colour and clears and greys the other three. It then writes selectId on the host and asks the
 * second page to clear itself. refreshCancelCheck is the return path: the second page calls it
 * with ids 5 to 8, and this page then clears all of its buttons. Together the pages act as one
 * eight-choice group, so the context must be a CreateCircleActivity.
 */
package com.renvaria.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvaria.ui.R;

public class CircleTypeOnePageView extends View implements View.OnClickListener{
	
	//圈子类型
	private RadioButton rbOne ;
	private RadioButton rbTwo ;
	private RadioButton rbThree ;
	private RadioButton rbFour ;
	
	private TextView tvFontOne;
	private TextView tvFontTwo;
	private TextView tvFontThree;
	private TextView tvFontFour;
	
	private View mView = null;
	private Context mContext = null;
	
	public int circleId = -1;
	
	/**
	 * This constructor leaves mView and every widget field null. Only the two-argument constructor
	 * wires up the buttons.
	 */
	public CircleTypeOnePageView(Context context) {
		super(context);
	}
	
	public CircleTypeOnePageView(Context context,View view){
		super(context);
		mContext = context;
		mView = view;
		
		initLayout();
	}
	
	public void initLayout(){
		// The IDs are resolved inside the passed page view, not inside this View, which holds no
		// children.
		rbOne = (RadioButton) mView.findViewById(R.id.cb_one);
		rbTwo = (RadioButton) mView.findViewById(R.id.cb_two);
		rbThree = (RadioButton) mView.findViewById(R.id.cb_three);
		rbFour = (RadioButton) mView.findViewById(R.id.cb_four);
		
		// Each button reports to this object's onClick, which tells them apart by view id.
		rbOne.setOnClickListener(this);
		rbTwo.setOnClickListener(this);
		rbThree.setOnClickListener(this);
		rbFour.setOnClickListener(this);
		
		tvFontOne = (TextView)mView.findViewById(R.id.tv_type_name_one);
		tvFontTwo = (TextView) mView.findViewById(R.id.tv_type_name_two);
		tvFontThree = (TextView) mView.findViewById(R.id.tv_type_name_three);
		tvFontFour = (TextView) mView.findViewById(R.id.tv_type_name_four);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checking the first button stores selectId 1 on the host and tells twoPageView to clear
		// itself. The other three cases do the same with 2, 3 and 4.
		case R.id.cb_one:
			// The work runs only when the button is checked after the click.
			if(rbOne.isChecked()){
				tvFontOne.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
				tvFontTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				
				// Exclusivity on this page comes from these explicit setChecked(false) calls.
				rbTwo.setChecked(false);
				rbThree.setChecked(false);
				rbFour.setChecked(false);
				
				((CreateCircleActivity)mContext).selectId = 1;
				((CreateCircleActivity)mContext).twoPageView.refreshCancelCheck(((CreateCircleActivity)mContext).selectId);
				
			}
			break;
		case R.id.cb_two:
			if(rbTwo.isChecked()){
				tvFontOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontTwo.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
				tvFontThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				
				rbOne.setChecked(false);
				rbThree.setChecked(false);
				rbFour.setChecked(false);
				((CreateCircleActivity)mContext).selectId = 2;
				((CreateCircleActivity)mContext).twoPageView.refreshCancelCheck(((CreateCircleActivity)mContext).selectId);
			}
			break;
		case R.id.cb_three:
			if(rbThree.isChecked()){
				tvFontOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontThree.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
				tvFontFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				
				rbOne.setChecked(false);
				rbTwo.setChecked(false);
				rbFour.setChecked(false);
				((CreateCircleActivity)mContext).selectId = 3;
				((CreateCircleActivity)mContext).twoPageView.refreshCancelCheck(((CreateCircleActivity)mContext).selectId);
			}
			break;
		case R.id.cb_four:
			if(rbFour.isChecked()){
				tvFontOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				tvFontFour.setTextColor(mContext.getResources().getColor(R.color.font_ff6600_color));
				
				rbOne.setChecked(false);
				rbTwo.setChecked(false);
				rbThree.setChecked(false);
				((CreateCircleActivity)mContext).selectId = 4;
				((CreateCircleActivity)mContext).twoPageView.refreshCancelCheck(((CreateCircleActivity)mContext).selectId);
			}
			break;
		}
	}
	/**
	 * Runs on the UI thread through runOnUiThread because it changes widgets. Example: the second
	 * page picks its third button, so index is 7, and 7 > 4 clears and greys all four here. Ids 1
	 * to 4, which are this page's own, leave it untouched.
	 */
	public void refreshCancelCheck(final int index){
		((Activity)mContext).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				//CircleTypeTwoPageView
				if(index > 4){
					rbOne.setChecked(false);
					rbTwo.setChecked(false);
					rbThree.setChecked(false);
					rbFour.setChecked(false);
					tvFontOne.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					tvFontTwo.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					tvFontThree.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
					tvFontFour.setTextColor(mContext.getResources().getColor(R.color.font_circle_type_font_color));
				}
			}
			
		});
	}
}
