/*
 * ActionToggle builds and restyles the view for a single tab of JcyActionBar. The constructor
 * inflates one of two layouts: the "TOP" layout has an underline, and any other type gets the
 * bottom layout with an icon. Then setUpLayout looks up the child views, and setupUi paints them.
 * Each public setter stores a field and calls setupUi, which redraws text, typeface, colour and
 * the underline or icon from the stored state. The view lookups in setUpLayout must come before
 * the first setupUi, because setupUi uses vLine or ivImg depending on Type.
 */
package com.sky.and.petshop.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.petshop.Base.R;
import com.sky.and.util.Util;

public class ActionToggle {
	private String tag =getClass().getName();
	private String text;
	private boolean onoff=false;
	private String badgest=null;
	/**
	 * "TOP" picks the top layout and underline styling. Any other value picks the bottom layout,
	 * its colours and its on/off icons.
	 */
	private String Type="TOP";
	
    private View myView=null;
	private TextView tvText=null;
	private TextView tvBadge=null;
    private View vLine=null;
    private ImageView ivImg=null; 
    private String mode=null;
    private JcyActionBar bar=null;
    
	public ActionToggle(JcyActionBar parent, String txt, int textsize, String md, String type, boolean isonoff)
	{
		bar=parent;
		mode=md;
		// The md argument is replaced by "NOR", so init always takes its non-"scroll" branch.
		mode="NOR";
		Type=type;
		init(txt,textsize,isonoff);
	}
	
	/**
	 * Base name of a drawable resource. setupUi appends "_on" or "_off", so "home" looks up
	 * "home_on" when selected and "home_off" otherwise.
	 */
	private String icoresstr=null;
	public void setIcoStr(String st)
	{
		icoresstr=st;
		setupUi();
	}
	
	/**
	 * The layout is inflated with no parent. JcyActionBar sets the layout params when it adds
	 * getView() to its tab list.
	 */
	private void init(String txt, int textsize, boolean isonoff) {
		LayoutInflater mInflater = (LayoutInflater) bar.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 if("TOP".equals(Type)){
			 myView=mInflater.inflate(R.layout.w_action_toggle, null);
		 }else{
			 myView=mInflater.inflate(R.layout.w_action_toggle_bottom, null);
		 }


		tvText=(TextView)myView.findViewById(R.id.tvText);
		// A size of zero or less keeps the layout's own text size, and bottom tabs ignore the size
		// entirely.
		if(textsize>0)
		{
			if("TOP".equals(Type)) {
				tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
			}
		}
		
		if("scroll".equals(mode))
		{
			 // Zero height with weight 1 makes layRelay fill the vertical space of its
			 // LinearLayout parent. Only the width depends on mode: wrap here, match parent below.
			 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
					 (LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			 params.weight=1;
			 myView.findViewById(R.id.layRelay).setLayoutParams(params);
		}else
		{
			 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
					 (LinearLayout.LayoutParams.MATCH_PARENT, 0);
			 params.weight=1;
			 myView.findViewById(R.id.layRelay).setLayoutParams(params);
		}
		
		
		text=txt;
		onoff=isonoff;
		
		// setUpLayout must run after text and onoff are set, because it ends with setupUi, which
		// reads both.
		setUpLayout();
	}
	
	public void setBadgeNumber(int n)
	{
		// Zero or a negative number clears the badge. For example, 3 is stored as "3" and 0
		// becomes null.
		if(n>0) {
			this.badgest=String.valueOf(n);
		} else
		{
			this.badgest=null;
		}
		setupUi();
	}
	
	public void setBadge(String st)
	{
		if(Util.checkSt(st)) {
			this.badgest=st;
		} else
		{
			this.badgest=null;
		}
		setupUi();
	}
	
	public void setText(String st)
	{
		text=st;
		setupUi();
	}
	
	public String getText()
	{
		return text;
	}
	
	private void setupUi()
	{
		// A null text is shown as an empty string rather than left as the previous value.
		if(text!=null) {
			tvText.setText(text);
		} else{
			tvText.setText("");
		}
		
		
		
		
		if(this.onoff) {
			tvText.setTypeface(Typeface.DEFAULT_BOLD);
			if ("TOP".equals(Type)) {
				tvText.setTextColor(bar.getContext().getResources().getColor(R.color.TabSelectTextColor));
				// vLine is only looked up for "TOP", so this branch and its INVISIBLE twin below
				// are the only places it is touched.
				vLine.setVisibility(View.VISIBLE);
			} else
			{
				tvText.setTextColor(bar.getContext().getResources().getColor(R.color.TabSelectTextColorBottom));
				if(icoresstr!=null)
				{
					int resId=bar.getContext().getResources().getIdentifier(
							icoresstr+"_on", "drawable", bar.getContext().getPackageName());
					// getIdentifier returns 0 when no drawable has that name, so a missing
					// "_on"/"_off" resource leaves the current image in place.
					if(resId>0)
					{
						ivImg.setImageResource(resId);
					}
				}
			}

		}else{
			tvText.setTypeface(Typeface.DEFAULT);
			if ("TOP".equals(Type)) {
				tvText.setTextColor(bar.getContext().getResources().getColor(R.color.TabTextColor));
				vLine.setVisibility(View.INVISIBLE);
			} else{
				tvText.setTextColor(bar.getContext().getResources().getColor(R.color.TabTextColorBottom));
				if(icoresstr!=null)
				{
					int resId=bar.getContext().getResources().getIdentifier(
							icoresstr+"_off", "drawable", bar.getContext().getPackageName());
					if(resId>0)
					{
						ivImg.setImageResource(resId);
					}
				}
			}
		}

	
	}
	
	
	public void setOnOff(boolean onoff_) {
		// Skips the redraw when the state is unchanged. JcyActionBar.moveTabTo relies on this when
		// it walks every tab.
		if(onoff==onoff_) {
			return;
		}
		onoff=onoff_;
		setupUi();
	}
	
	public boolean getOnOff() {
		return onoff;
	}
	
	
	public View getView()
	{
		return myView;
	}
	
  private void setUpLayout(){

    tvText=(TextView)myView.findViewById(R.id.tvText);		  
    if("scroll".equals(mode)) {
    }else {
    }
    // Which view is looked up depends on Type. setupUi touches only the one that matches.
    if ("TOP".equals(Type)) {
		vLine=myView.findViewById(R.id.vLine);
	}else {
		ivImg=(ImageView)myView.findViewById(R.id.ivImg);
	}
    setupUi();
  }
}
