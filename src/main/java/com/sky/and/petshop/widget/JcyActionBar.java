/*
 * JcyActionBar is a LinearLayout tab bar tied to a ViewPager, with one ActionToggle per page.
 * setViewPager makes this bar the pager's page-change listener and calls setUpTabButtons. That
 * method rebuilds every tab, and it hides the bar when there is no pager, no adapter, or fewer
 * than two pages. Tab clicks move the pager, and onPageSelected switches the toggles' on/off
 * state. Every pager callback is also forwarded to the listener set through
 * setOnPageChangeListener. isViewing stays false until a rebuild succeeds, and while it is false
 * the setters and most callbacks do nothing.
 */
package com.sky.and.petshop.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sky.and.petshop.Base.R;
import com.sky.and.util.Util;
import com.sky.and.widgets.JcyHorizontalScrollView;

import java.util.ArrayList;
import java.util.Objects;

public class JcyActionBar  extends LinearLayout  
	implements ViewPager.OnPageChangeListener, View.OnClickListener,
	JcyHorizontalScrollView.OnEndScrollListener{	
	
	private static final String namespace="http://schemas.android.com/apk/res-auto";
	private	String tag =getClass().getName();
	/**
	 * Each tab view gets the id baseId plus its index, so onClick recovers the index by
	 * subtraction. The third tab gets 24325, which maps back to index 2.
	 */
	private final int baseId=24323;
	/**
	 * Read only when setUpTabButtons creates tabs, so a change shows up after the next rebuild.
	 */
	private int textsizesp=16;

	private JcyHorizontalScrollView scrollTabs=null;
	private LinearLayout lstTabsInScr=null;
	private LinearLayout lstTabsOutScr=null;	
	private ViewPager vpager=null;
	private ViewPager.OnPageChangeListener ocl=null;
	
	/**
	 * Orientation at the last rebuild. onConfigurationChanged rebuilds only when the new
	 * orientation differs from it.
	 */
	private int currentOrientation=0;
	private String Type="TOP";
	private String mode;
	
	
    private ArrayList<ActionToggle> atl = new ArrayList<>();
    private boolean isViewing=false;
    
	/**
	 * This constructor inflates the layout but builds no tabs. Tabs appear once setViewPager is
	 * called.
	 */
	public JcyActionBar(Context context) {
		super(context);
		
		init(context);
	}
	
	public JcyActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context,attrs);
		setUpTabButtons();
	}
	
	public void setType(String st)
	{
		Type=st;
		// Reinflates the layout for the new Type, which leaves fresh, empty tab lists.
		// setViewPager or notifyData must follow so that tabs are built into them.
		init(super.getContext());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if(newConfig.orientation==currentOrientation)
		{
			return;
		}
		setUpTabButtons();
	}
	
	public void setTextSize(int sizeSp)
	{
		textsizesp=sizeSp;
	}
	
	public void setBadge(int n, String st)
	{
		
		if(isViewing==false)
        {
            return;
        }
		
		// A string that fails Util.checkSt is ignored, and the tab keeps its previous badge.
		if(Util.checkSt(st)==false) {return;}
		if((atl.size())<=n){return;}
		
		atl.get(n).setBadge(st);
	}
	
	public void setText(int n, String st)
	{
		if(isViewing==false)
        {
            return;
        }
		if((atl.size())<=n){return;}
		// An invalid string is treated as "". Setting the same text again is skipped, so there is
		// no redraw.
		if(Util.checkSt(st)==false) {st="";}
		
		if(st.equals(atl.get(n).getText())) {return;}
		
		atl.get(n).setText(st);
	}
	
	
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Forwarding happens before the isViewing check, so the external listener gets every event
		// even while the bar is hidden.
		if(ocl!=null)
		{
			ocl.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
		
		if(isViewing==false)
        {
            return;
        }	
		else if(vpager.getAdapter().getCount()<2)
		{
			return;
		}else if("scroll".equals(mode))
		{
			// keep the current tab inside the visible part of the scroll strip
			int x=scrollTabs.getScrollX();
			int stx=scrollTabs.getScrollX()+scrollTabs.getWidth();
			View v=atl.get(position).getView();
			int w=v.getWidth();
			int l=v.getLeft();
			// The tab is partly outside the window from scrollX to scrollX plus width, so the
			// strip scrolls to the tab's left edge plus the swipe fraction of its width. For
			// example, left 300, width 100 and offset 0.5 give scrollTo(350).
			if(x>l||stx<(l+w))
			{
				int xx=(int)(l+w*positionOffset);
				scrollTabs.scrollTo(xx, 0);
			}
		}
	}
	
	@Override
	public void onPageSelected(int position) {	
		if(ocl!=null)
		{
			ocl.onPageSelected(position);
		}
		
		if(isViewing==false)
        {
            return;
        }	
		
		moveTabTo(position);

	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if(ocl!=null)
		{
			ocl.onPageScrollStateChanged(state);
		}
	}	
	
	public void notifyData(){
		setUpTabButtons();	
	}
	
	public void setViewPager(ViewPager p) {
		// Old tabs are cleared before the pager is swapped, so they are gone even when p is null.
		lstTabsInScr.removeAllViews();
		lstTabsOutScr.removeAllViews();
		atl.clear();
		vpager = p;
		if(vpager==null) {return;}
		// This bar takes the pager's listener slot. Other code receives page events through this
		// class's setOnPageChangeListener, which forwards them.
		vpager.setOnPageChangeListener(this);		
		setUpTabButtons();
	}
	
	public int getCurrentIdx() {
		return vpager.getCurrentItem();
	}

	private void setUpTabButtons(){	
        // Cleared first so that callbacks arriving during the rebuild are ignored. It becomes true
        // again only when at least two pages exist.
        isViewing=false;
		
        lstTabsInScr.removeAllViews();
        lstTabsOutScr.removeAllViews();
        atl.clear();

		currentOrientation=getResources().getConfiguration().orientation;
		if (vpager == null) {
			this.setVisibility(View.GONE);
			return;
		}
		
		PagerAdapter adapter = vpager.getAdapter();
		if (adapter == null) {
			this.setVisibility(View.GONE);
			return;
		}

		int count = adapter.getCount();
		if (count < 2) {
			this.setVisibility(View.GONE);
			return;
		}
		
		this.setVisibility(View.VISIBLE);
        isViewing=true;
		
		// The pager's current item starts selected, and index 0 is used otherwise.
		int chk=0;
		if(vpager!=null 
				&& vpager.getCurrentItem()>=0) {
			chk = vpager.getCurrentItem();
		}
		
		// decideMode always sets "fixed", so the tabs go into lstTabsOutScr and the scroll strip
		// is hidden.
		decideMode(adapter);

        LinearLayout lstTabParent;
        if("scroll".equals(mode)){
            lstTabsOutScr.setVisibility(View.GONE);
            scrollTabs.setVisibility(View.VISIBLE);
            lstTabParent=lstTabsInScr;
        }else{
            lstTabsOutScr.setVisibility(View.VISIBLE);
            scrollTabs.setVisibility(View.GONE);
            lstTabParent=lstTabsOutScr;
        }
		Log.d(tag,"private void setUpTabButtons()");
		// A page without a title gets an empty tab title.
		for(int i=0; i<count; i++){	
			String tabTitle = Util.getString(Objects.toString(adapter.getPageTitle(i), ""));
			ActionToggle tab=new ActionToggle(this,tabTitle,textsizesp,mode,Type,(i==chk));
            atl.add(tab);
            // The id encodes the index for onClick.
            tab.getView().setId(i + baseId);

            // Tabs in the scroll list wrap their width. In the fixed list, width 0 with weight 1
            // splits the space evenly, so 4 tabs get a quarter each.
            if(lstTabParent.getId()==R.id.lstTabsInScr){
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
                        (LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                tab.getView().setLayoutParams(params);
                lstTabParent.addView(tab.getView());
                tab.getView().setOnClickListener(this);
            } else{
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
                        (0,LayoutParams.MATCH_PARENT);
                params.weight=1;
                tab.getView().setLayoutParams(params);
                lstTabParent.addView(tab.getView());
                tab.getView().setOnClickListener(this);
            }
		}
	}
	
	public void setBottomIcos(String[] icos)
	{
		if(icos==null) {return;}
		// Icons are applied only when there is exactly one per existing tab, so this has to be
		// called after the tabs are built.
		if(atl.size()!=icos.length) {return;}
		// Only bottom bars show icons. For any other type the call is ignored.
		if("BOTTOM".equals(Type)==false){return;}
		
		for(int i=0;i<icos.length;i++)
		{
			atl.get(i).setIcoStr(icos[i]);
		}
	}
	
	private void decideMode(PagerAdapter adapter) {
		mode="fixed";
	}	

	@Override
	public void onClick(View v) {
		int index = v.getId() - baseId;
		Log.d(tag,"tab clicked : "+(index+1));

		// Tab views are the only views with this listener, so only an index past the end has to be
		// rejected.
		if (index >= atl.size()) { return; }

		if (vpager.getCurrentItem() == index) { return; }
		
		// No animation. The pager then calls onPageSelected, which updates the toggles through
		// moveTabTo.
		vpager.setCurrentItem(index, false);
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener p) {
		ocl = p;
	}
	
	/**
	 * Turns on the tab at index and turns off every other tab. Only tabs whose state actually
	 * changes are touched. flag only drives the log line.
	 */
	private void moveTabTo(int index){

		boolean flag=false;			
	       for(int i=0; i<atl.size();i++){
	            if (index == i && atl.get(i).getOnOff() == false) {
	            	atl.get(i).setOnOff(true);
	    			flag=true;
	            }
	            if (index != i && atl.get(i).getOnOff() == true) {
	            	atl.get(i).setOnOff(false);
	            }
	        }		 

		       if(flag) {
		    	   Log.d(tag, "tab need change");
		       }		    		   
	}
	
	private void checkSelectedTabView(int index)
	{
		View selview = atl.get(index).getView();
		Log.d(tag, "scrollTabs.getScrollX():"+scrollTabs.getScrollX()+",view.getLeft() : "+selview.getLeft());
		if(scrollTabs.getScrollX()>selview.getLeft())
		{
		}		
	}
	
	private void init(Context context){
        // Clears the children first so that a reinflation from setType does not stack a second
        // layout inside the bar.
        this.removeAllViews();
		LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 if("TOP".equals(Type)){
			 mInflater.inflate(R.layout.w_jcy_actionbar, this);
		 }else{
			 mInflater.inflate(R.layout.w_jcy_actionbar_bottom, this);
		 }

        setUpLayout();
	}
	
	private void init(Context context, AttributeSet attrs){
        this.removeAllViews();
		LayoutInflater mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if("TOP".equals(Type)){
			mInflater.inflate(R.layout.w_jcy_actionbar, this);
		}else{
			mInflater.inflate(R.layout.w_jcy_actionbar_bottom, this);
		}
        setUpLayout();	
	}
	
	
	@Override
	public void onEndScroll() {
		Log.d(tag,"public void onEndScroll()");
	}
	
	private void setUpLayout() {
		scrollTabs=(JcyHorizontalScrollView)findViewById(R.id.scrollTabs);
		lstTabsInScr=(LinearLayout)findViewById(R.id.lstTabsInScr);
		lstTabsOutScr=(LinearLayout)findViewById(R.id.lstTabsOutScr);
		
		// The end-of-scroll callback only logs.
		scrollTabs.setOnEndScrollListener(this);
	}
}
