/*
 * MainMenuAdapter keeps a list of menu records and renders them as rows directly inside a given
 * LinearLayout, not through an Android adapter view. setList, addAll and removeAll all change the
 * list and then call rebuildView. rebuildView removes every row and inflates a new one per record
 * through getView. A row shows the record's MNU_NM, an optional "badge" value, and an icon for one
 * specific MNU_CLS.
 */
package com.sky.and.petshop.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.util.Util;

public class MainMenuAdapter{

	public	String tag =getClass().getName();
	private SkyDataList source=new SkyDataList();

	private LinearLayout parent=null;
	private CommonActivity base;

	public MainMenuAdapter(CommonActivity b, LinearLayout p) {
		base=b;
		parent=p;
	}
	
	/**
	 * Linear search that returns the first record whose MNU_CLS equals clsnm, or null when none
	 * matches.
	 */
	public SkyDataMap getClassMenu(String clsnm) {
		for(int i=0;i<source.size();i++) {
			if(source.get(i).isEqual("MNU_CLS", clsnm)) {
				return source.get(i);
			}
		}
		return null;
	}

	public int getCount() {
		return source.size();
	}

	public void setList(SkyDataList list)
	{
		// addAll performs the rebuild, so setList redraws once.
		source.clear();
		addAll(list);
	}
	
	public void removeAll()
	{
		source.clear();
		rebuildView();
	}
	
	public void addAll(SkyDataList list)
	{
		source.addAll(list);
		rebuildView();
	}
	
	public void rebuildView()
	{
		// Without a parent the records are still kept, and only the drawing is skipped.
		if(parent==null) {return;}		
		parent.removeAllViews();
		
		if(getCount()==0){return;}
		
		for(int i=0;i<getCount();i++) {			
			View v=getView(i);
			parent.addView(v);
		}
	}

	public Object getItem(int position) {
		// An empty list yields an empty map. Otherwise the position must lie within the list.
		if(source==null||source.size()==0) {return new SkyDataMap();}
		return source.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position) {
		LayoutInflater mInflater=(LayoutInflater)base.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		View convertView=mInflater.inflate(R.layout.row_main_menu, null);
		final SkyDataMap item = (SkyDataMap)getItem(position);
		View laybase=convertView.findViewById(R.id.layButton);
		TextView tvItem=(TextView)convertView.findViewById(R.id.tvMenu);
		ImageView ivNew=(ImageView)convertView.findViewById(R.id.ivMenu);
		TextView tvBadge=(TextView)convertView.findViewById(R.id.tvBadge);

		tvItem.setText(Util.getString(item.getAsString("MNU_NM")));
		// When a badge is present, it is shown and the name switches to the slide_main_menu_b
		// colour. Otherwise the badge is hidden and the name uses slide_main_menu_n.
		if(item.checkSt("badge"))
		{
			tvBadge.setVisibility(View.VISIBLE);
			tvBadge.setText(item.getAsString("badge"));
			tvItem.setTextColor(base.getResources().getColor(R.color.slide_main_menu_b));
		}else{
			tvBadge.setVisibility(View.GONE);
			tvItem.setTextColor(base.getResources().getColor(R.color.slide_main_menu_n));
		}

		// Only records with this exact MNU_CLS show the point icon. Every other row hides the
		// image.
		if(item.isEqual("MNU_CLS","com.sky.and.mania.acts.cas.Point")) {
			ivNew.setVisibility(View.VISIBLE);
			ivNew.setImageResource(R.drawable.ico_memu_point);
		}else{
			ivNew.setVisibility(View.GONE);
		}

		laybase.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

			}
		});		
		return convertView;
	}

}
