/*
 * Shows the rows returned by the local query selectBasAlmList and lets the user open or delete
 * them. The adapter reports row taps back through OnSkyEvent, and the header button toggles an
 * edit mode that decides what a tap does. Outside edit mode, a tap parses the row's DATA field and
 * starts a web activity. In edit mode, a tap flips the row's SELECT_YN flag, and the delete button
 * removes every selected row from both the adapter and the database. doResume reloads the list
 * each time it runs.
 */
package com.sky.and.petshop.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.util.Util;

public class ActAlmList extends CommonActivity implements OnSkyListener {
	private static String tag ="ActAlmList";
	private AlmListAdapter adapter;
	
	private ImageView hdrLeft = null;
	private TextView hdrTitle = null;
	
	private TextView tvHdrRR = null; //편집
	private ListView lstMain = null;

	private View layEdit = null;
	private View butSelectAll = null;
	private View butDel = null;

	/**
	 * Toggled by the header button; when true a row tap toggles SELECT_YN instead of opening a
	 * screen, and the edit panel with select-all and delete is visible.
	 */
	private boolean isEditing = false;
	private boolean isLoaded = false;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); setLayout(); setUpData();
	}

	private void setUpData(){ tvHdrRR.setText("편집"); }

	private void setLayout() {
		setContentView(R.layout.act_almlist); // BEFORE findViewById
		
		hdrLeft = (ImageView) findViewById(R.id.hdrLeft); hdrLeft.setImageResource(R.drawable.hdr_back);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		tvHdrRR = (TextView) findViewById(R.id.tvHdrRR);
		tvHdrRR.setVisibility(View.VISIBLE);

		lstMain = (ListView) findViewById(R.id.lstMain);
		adapter = new AlmListAdapter(this);
		
		lstMain.setAdapter(adapter);
		adapter.setOnSkyListener(this);
		
		layEdit = findViewById(R.id.layEdit);
		butDel = findViewById(R.id.butDel);
		butSelectAll = findViewById(R.id.butSelectAll);
		
		hdrLeft.setOnClickListener(this);
		tvHdrRR.setOnClickListener(this);
		butDel.setOnClickListener(this);
		butSelectAll.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		int nID = v.getId();
		if(nID==R.id.hdrLeft){
			finish(); return;
		}else if(nID==R.id.tvHdrRR){ isEditing =!isEditing;	
			if(isEditing){ layEdit.setVisibility(View.VISIBLE); tvHdrRR.setText("완료"); }
			else{ adapter.setSelectAll(false); layEdit.setVisibility(View.GONE); tvHdrRR.setText("편집"); }
			adapter.setEditing(isEditing);
		}else if(nID==R.id.butSelectAll){ adapter.setSelectAll(true); adapter.notifyDataSetChanged();
		}else if(nID==R.id.butDel) {
			SkyDataList list = adapter.getSelectedList();
			// An empty selection returns here, which also skips the super.onClick call at the end.
			if(list.size()==0) return;
			
			// Each row is removed from the adapter by its REL_SEQ and then passed whole as the
			// parameter map of the deleteBasAlm statement.
			for(SkyDataMap dc:list) { adapter.deleteOne(dc.getAsString("REL_SEQ"));
				DbHelper.getInstance().excuteSql("deleteBasAlm", dc);
			}
		}
		super.onClick(v);
	}

	/**
	 * Handles only events from lstMain whose clicked view is layOne; the row's map arrives in
	 * extraValue.
	 */
	@Override public void OnSkyEvent(SkyEvent event) {
		if(event.obj.getId() == R.id.lstMain){
			View v = (View) event.objValue;
			int nvid = v.getId();
			if(nvid== R.id.layOne){
				SkyDataMap dc = (SkyDataMap) event.extraValue;
				if(isEditing){
					// Any SELECT_YN value other than "Y", including a missing one, becomes "Y",
					// and "Y" becomes "N".
					if(dc.isEqual("SELECT_YN", "Y")) dc.put("SELECT_YN", "N"); else dc.put("SELECT_YN", "Y");
					adapter.notifyDataSetChanged();
				}else{ Intent intent = null; SkyDataMap param = new SkyDataMap(); String arg = dc.getAsString("DATA");
					// A row with no DATA does nothing; otherwise DATA is parsed into param, whose
					// action key picks the target screen.
					if(arg == null) return; param.parseFromTransSt(arg);
					if(param.isEqual("action", "openSubOne")) intent = new Intent(this, ActWebBase.class);
					else if(param.isEqual("action", "openActTab")) intent = new Intent(this, ActWebWithTab.class);
					
					// Any action other than openSubOne or openActTab leaves intent null, so
					// nothing starts; the parsed map is re-serialized as ACTPARAM.
					if(intent != null){ intent.putExtra("ACTPARAM", param.toTransString());
						startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_DUMMY);
					}
				}
			}
		}
	}
	
	/**
	 * Rereads the list on every resume; a null result leaves the adapter's current rows in place.
	 */
	@Override public void doResume() {
		SkyDataList list = DbHelper.getInstance().selectForList("selectBasAlmList");
		Util.log("list : " + list);
		if(list!=null) adapter.setList(list);
	}

	@SuppressWarnings("unused")
	@Override public void doWebResultCallback(String module, String method, int result, SkyDataMap resData, SkyDataMap paramMap) {
		if(method.equals("getIntrList")){
		}
	}

	@Override public void doPause() { }
}
