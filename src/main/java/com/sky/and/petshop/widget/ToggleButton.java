/*
 * ToggleButton is a LinearLayout tab-style toggle that inflates widget_toggle into itself. It
 * shows main text, optional secondary text, an underline when on, and a badge. It can be created
 * plainly, from XML (the "text" and "onoff" attributes in the res-auto namespace), or in code with
 * text, size and state. Each init path finds the child views in setUpLayout before setupUi first
 * runs. Each setter stores a field and calls setupUi, which repaints everything from the stored
 * fields.
 */
package com.sky.and.petshop.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.petshop.Base.R;
import com.sky.and.util.Util;

public class ToggleButton extends LinearLayout {	
	private static final String namespace="http://schemas.android.com/apk/res-auto";
	private	String tag =getClass().getName();
	private String text;
	private boolean onoff=false;
	private String text2=null;
	private String badgest=null;
	
	private TextView tvText=null;
	private TextView tvText2=null;
	private TextView tvBadge=null;
	private View vLine=null;

	public ToggleButton(Context context) {
		super(context);
		
		init(context);
	}
	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context,attrs);
	}
	
	public ToggleButton(Context context, String txt, int textsize, boolean isonoff) {
		super(context);

		init(context, txt, textsize, isonoff);
	}
	
	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 mInflater.inflate(R.layout.widget_toggle, this);
		 setUpLayout();
	}
	
	
	
	private void init(Context context, String txt, int textsize, boolean isonoff) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		 mInflater.inflate(R.layout.widget_toggle, this);
		 
		 // The size applies to both texts, and only when it is positive. setUpLayout looks these
		 // views up again afterwards.
		 if(textsize>0)
		 {
			 tvText=(TextView)findViewById(R.id.tvText);
			 tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
			 
			 tvText2=(TextView)findViewById(R.id.tvText2);
			 tvText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		 }		 
		 
		text=txt;
		onoff=isonoff;
		setUpLayout();
	}
	
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		mInflater.inflate(R.layout.widget_toggle, this);

		String txt = attrs.getAttributeValue(namespace, "text");	
		// A value of "@" followed by digits is treated as a string resource id. If the digits do
		// not parse or the resource is missing, the text becomes "". A lone "@" is kept as literal
		// text.
		if (txt!=null && txt.length() > 1 && txt.charAt(0) == '@') {
			try{
				int resid_t = Integer.parseInt(txt.substring(1));
				txt = getContext().getResources().getString(resid_t);
			} catch(Exception e){
				txt = "";
			}
		}
		text=txt;
		// Defaults to off when the attribute is absent.
		onoff=attrs.getAttributeBooleanValue(namespace, "onoff",false);
		Log.d(tag, "text:"+onoff);

		setUpLayout();
	}
	
	public void setBadgeNumber(int n)
	{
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
	public void setText2(String st)
	{
		text2=st;		
		setupUi();
	}
	private void setupUi()
	{
		tvText.setText(text);
		
		// Secondary text is shown only when Util.checkSt accepts it. Otherwise it is set to GONE,
		// which takes no space.
		if(Util.checkSt(text2))
		{
			tvText2.setText(text2);
			tvText2.setVisibility(View.VISIBLE);
		} else
		{
			tvText2.setText("");
			tvText2.setVisibility(View.GONE);
		}
		
		if(onoff) {
			tvText.setTypeface(Typeface.DEFAULT_BOLD);
			tvText.setTextColor(getResources().getColor(R.color.TabSelectTextColor));
			tvText2.setTextColor(getResources().getColor(R.color.TabSelectTextColor));
			vLine.setVisibility(View.VISIBLE);
		}else
		{
			tvText.setTypeface(Typeface.DEFAULT);
			tvText.setTextColor(getResources().getColor(R.color.TabTextColor));
			tvText2.setTextColor(getResources().getColor(R.color.TabTextColor));
			// GONE instead of INVISIBLE, so the underline frees its space when the toggle is off.
			vLine.setVisibility(View.GONE);
		}
		
		// The badge is hidden first and shown again only for an accepted string. setBadgeNumber(0)
		// sets it to null, which leaves it hidden.
		tvBadge.setVisibility(View.GONE);
		if(Util.checkSt(badgest)) {
			Log.d(tag, "BADGE ST : "+badgest);
			tvBadge.setText(badgest);
			tvBadge.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void setOnOff(boolean onoff_) {
		// Skips the repaint when the state is unchanged.
		if(onoff==onoff_) {
			return;
		}
		onoff=onoff_;
		setupUi();
	}
	
	public boolean getOnOff() {
		return onoff;
	}

	
	
  private void setUpLayout(){
    tvText=(TextView)findViewById(R.id.tvText);
    tvText2=(TextView)findViewById(R.id.tvText2);
    vLine=findViewById(R.id.vLine);
    tvBadge=(TextView)findViewById(R.id.tvBadgeNum);
    setupUi();
  }
}
