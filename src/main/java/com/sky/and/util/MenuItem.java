/*
 * One menu row that inflates dialog_menu_item into itself and shows its label. When the text view
 * is tapped, it sends a SkyEvent carrying its index to the listener given by setOnSkyListener.
 */
package com.sky.and.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;

public class MenuItem extends LinearLayout implements View.OnClickListener {
	
	private OnSkyListener osl = null;
	private String menustring = "";
	private int    menuidx    = 0;
	
	public MenuItem(Context context, String menustring, int idx) {
		super(context);
		this.menustring = menustring;
		this.menuidx    = idx;
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dialog_menu_item, this);
		((TextView)findViewById(R.id.tvMenuText)).setText(menustring);
		setupEventHandler();
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the divider's space, so every row keeps the same height.
	 */
	public void setDivider(boolean visible) {
		if(visible) {
    		findViewById(R.id.vDivider).setVisibility(View.VISIBLE);
    	} else {
    		findViewById(R.id.vDivider).setVisibility(View.INVISIBLE);
    	}
	}
	
	@Override
	public void onClick(View v) {
		dispatchOnSkyListener();
	}
	public void setOnSkyListener(final OnSkyListener osl) {
		this.osl = osl;
	}
	/**
	 * With no listener set, the event is built but the tap is ignored.
	 */
	public void dispatchOnSkyListener() {
		SkyEvent se = new SkyEvent(this, menuidx);
		if(osl==null) return;
		osl.OnSkyEvent(se);
	}

    private void setupEventHandler() {
    	// Only the text view takes clicks, not the whole row.
    	findViewById(R.id.tvMenuText).setOnClickListener(this);
    }
}
