/*
 * Shows a dialog listing menu entries and reports the chosen entry to a callback. Each entry is a
 * map holding a display string and an integer key, which makeMenuItem builds. The constructor
 * inflates the layout, adds one MenuItem row per entry and shows itself at once. A tapped row
 * sends a SkyEvent to this dialog. OnSkyEvent passes forwhat, the event's intValue and the stored
 * parameter to the callback, then dismisses. Tapping the base layout dismisses without any
 * callback.
 */
package com.sky.and.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;

public class MenuDialog extends Dialog implements OnSkyListener, View.OnClickListener {
	public MenuDialogCallback callback   = null;
	private SkyDataList menulist = null;
	private Object      parameter= null;
	private int         forwhat  = 0;

	public final static String MENU_ITEM_STR = "MENU_ITEM_STR";
	public final static String MENU_ITEM_KEY = "MENU_ITEM_KEY";

	public MenuDialog(MenuDialogCallback			callback
					, final int						forwhat
					, final SkyDataList				menulist
					, final Object 					thisobj) {
        // The dialog's Context comes from callback.getContext(), so the callback must supply one
        // before construction.
        super(callback.getContext(), R.style.MenuDialogStyle);
        this.callback  = callback;
        this.parameter = thisobj;
        this.forwhat   = forwhat;
        this.menulist  = menulist;
    	setContentView(R.layout.dialog_menu);
    	setMenus();
    	findViewById(R.id.layBase).setOnClickListener(this);
		show();
    }
    
    @Override
    public void onClick(View v) {
    	if(v.getId() == R.id.layBase) {
    		dismiss();
    	}
    }
    /**
     * The string resource ID serves as both the key and the source of the label text.
     */
    public static SkyDataMap makeMenuItem(Context context, int iString) {
    	return makeMenuItem(context, iString, context.getResources().getString(iString));
    }
    public static SkyDataMap makeMenuItem(Context context, int key, String menuString) {
    	SkyDataMap menuitem = new SkyDataMap();
        menuitem.put(MenuDialog.MENU_ITEM_STR, menuString);
    	menuitem.put(MenuDialog.MENU_ITEM_KEY, key);
    	return menuitem;
    }

	@Override
	public void OnSkyEvent(SkyEvent e) {
		// forwhat and parameter are returned exactly as given to the constructor.
		callback.menuDialogCallback(forwhat, e.intValue, parameter);
		dismiss();
	}

	private void setMenus() {
		for(int i=0; i<menulist.size(); i++) {
    		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
    				(
    					ViewGroup.LayoutParams.MATCH_PARENT
    					, ViewGroup.LayoutParams.WRAP_CONTENT
    				);
    		SkyDataMap menuMap = menulist.getAsMap(i);
    		MenuItem m = new MenuItem
    				(
    					getContext()
    					, Util.getString(menuMap.getAsString(MenuDialog.MENU_ITEM_STR))
    					, menuMap.getAsInt(MenuDialog.MENU_ITEM_KEY)
    				);
    		// Only the last row hides its divider, so no line appears below the final entry.
    		if(i==menulist.size()-1) {
    			m.setDivider(false);
    		} else {
    			m.setDivider(true);
    		}
    		m.setOnSkyListener(this);
    		((LinearLayout)findViewById(R.id.layLst)).addView(m, params);
    	}
	}
}
