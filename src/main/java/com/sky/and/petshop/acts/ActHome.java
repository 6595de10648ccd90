/*
 * Home screen with a slide-out drawer menu and bottom tabs whose count, titles and icons come from
 * the server. On the first doResume after onCreate or onNewIntent it requests getHomeData.
 * doWebResultCallback then stores the returned tablist, builds one pageHome per row together with
 * the pager and its icons, and selects the initial tab. Later resumes only refresh the current
 * tab, and each resume updates the unread badges from the local database. Most page-related
 * overrides forward to the pageHome in the pager's current position, so they need tabs and mPager
 * to have been built. Drawer buttons open web screens described by a SkyDataMap passed as
 * ACTPARAM.
 */
package com.sky.and.petshop.acts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.petshop.PageFragmentInterface;
import com.sky.and.petshop.doc;
import com.sky.and.petshop.widget.CustomViewPager;
import com.sky.and.petshop.widget.JcyActionBar;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.Util;

public class ActHome extends CommonActivity implements ViewPager.OnPageChangeListener {
	private DrawerLayout drawerLayout = null;

	private ImageView hdrLeft = null;
	private TextView hdrTitle = null;
	private ImageView hdrRight = null;
	private TextView tvHdrAlmNew = null; //헤더쪽
	
	private JcyActionBar jcyAction = null;
	private CustomViewPager mPager = null;
	
	private View slidemenu = null;
	
	private ImageView ivUsrPrf = null;
	private TextView tvNick = null;
	private TextView tvUsrsts = null;
	
	private View butAgree = null;
	private View butPrivate = null;
	
	private View butMyinfo = null;
	private View butAddPet = null;
	private View butPetLog = null;
	
	private View butSetting = null;
	private View butAddShop = null;

	private View butFavShopList = null;
	private View butBlkList = null;
	private View butAlmList = null;
	
	/**
	 * Drawer-side badge; genBadge shows or hides it together with tvHdrAlmNew.
	 */
	private View tvAlmNew = null;

	/**
	 * One pageHome per tablist row, rebuilt in setUpTabLayout; null until a successful getHomeData
	 * response, so getPageCount gives 0 and isThisPage gives false before then.
	 */
	private PageFragmentInterface[] tabs = null;
	private int tabtxtsize = 14;
	/**
	 * False means the next doResume fetches home data from the server; onCreate and onNewIntent
	 * both reset it.
	 */
	private boolean isLoaded = false;
	
	/**
	 * Rows from the server's tablist; the source of tab count, titles (TITLE) and icons (ICO).
	 */
	private SkyDataList tablist = new SkyDataList();
	/**
	 * Set to -1 when no initial selection is pending; doWebResultCallback overwrites it from
	 * inittabidx, uses it once and resets it to -1.
	 */
	private int initTabIdx = -1; // 최초 접근탭..

	@Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); isLoaded = false;
		setUpLayout(); setUpData();
	}

	/**
	 * Clearing isLoaded makes the following resume reload home data and the profile image.
	 */
	@Override protected void onNewIntent(Intent intent) { isLoaded = false;
		super.onNewIntent(intent);
	}

	/**
	 * Back first closes an open drawer, then returns from any other tab to tab 0, and only on tab
	 * 0 with the drawer closed leaves the activity. Example: on tab 2, the first back goes to tab
	 * 0 and the second one exits.
	 */
	@Override public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(slidemenu)) {
			drawerLayout.closeDrawers();
		} else if (mPager != null && mPager.getCurrentItem() != 0) {
			mPager.setCurrentItem(0); return;
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * ALM_UNRED_NUM defaults to 0 when absent; any count above 0 shows both badges, and 0 or less
	 * hides both.
	 */
	@Override public void genBadge() {
		SkyDataMap map = DbHelper.getInstance().selectForMap("getBadgeInfo");
		int alramcnt = map.getAsInt("ALM_UNRED_NUM",0);
		Util.log("alramcnt : " + alramcnt);
		if(alramcnt>0) { tvAlmNew.setVisibility(View.VISIBLE); tvHdrAlmNew.setVisibility(View.VISIBLE);
		}else { tvAlmNew.setVisibility(View.GONE); tvHdrAlmNew.setVisibility(View.GONE); }
	}
	
	/**
	 * Fills nickname and status once at creation; doResume refreshes the status again whenever
	 * isNeedPrfReload is set.
	 */
	private void setUpData(){
		SkyDataMap dc = doc.git().getMyInfo();
		tvNick.setText(dc.getAsString("NICK")); tvUsrsts.setText(dc.getAsString("USR_STS_ST"));
	}
	
	private void setUpLayout() {
		setContentView(R.layout.act_home);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		hdrTitle = (TextView) findViewById(R.id.hdrTitle);
		hdrLeft = (ImageView) findViewById(R.id.hdrLeft); hdrRight = (ImageView) findViewById(R.id.hdrRight); tvHdrAlmNew = (TextView) findViewById(R.id.tvHdrAlmNew);
		
		hdrRight.setOnClickListener(this);
		
		slidemenu = findViewById(R.id.slidemenu);

		ivUsrPrf = (ImageView) findViewById(R.id.ivUsrPrf);

		tvNick = (TextView) findViewById(R.id.tvNick);
		tvUsrsts = (TextView) findViewById(R.id.tvUsrsts);
	
		butAgree = findViewById(R.id.butAgree);
		butPrivate = findViewById(R.id.butPrivate);
		
		butMyinfo = findViewById(R.id.butMyinfo);
		butAddPet = findViewById(R.id.butAddPet);
		butPetLog = findViewById(R.id.butPetLog);
		butSetting = findViewById(R.id.butSetting);
		butAddShop = findViewById(R.id.butAddShop);
		
		butBlkList = findViewById(R.id.butBlkList);
		butFavShopList = findViewById(R.id.butFavShopList);
		
		butAgree.setOnClickListener(this);
		butPrivate.setOnClickListener(this);
		
		butMyinfo.setOnClickListener(this);
		butAddPet.setOnClickListener(this);
		butSetting.setOnClickListener(this);
		butAddShop.setOnClickListener(this);
		butPetLog.setOnClickListener(this);
		butFavShopList.setOnClickListener(this);
		
		butAlmList = findViewById(R.id.butAlmList);
		tvAlmNew = findViewById(R.id.tvAlmNew);
		
		butBlkList.setOnClickListener(this);
		butAlmList.setOnClickListener(this);
	}
	
	/**
	 * Runs after each successful getHomeData with a non-null tablist; the initTabIdx of 0 set here
	 * is replaced by the caller right after.
	 */
	private void setUpTabLayout() { initTabIdx = 0; // 서버로 부터 정보받았으므로..
		jcyAction = (JcyActionBar) findViewById(R.id.jcyAction); jcyAction.setType("BOTTOM");
		jcyAction.setTextSize(tabtxtsize);jcyAction.setOnPageChangeListener(this);
		
		// On a reload the pager already exists, so it is given a NullPageAdt before the tabs array
		// is replaced.
		if (mPager != null) { mPager.setAdapter(new NullPageAdt(this)); }
		tabs = new PageFragmentInterface[tablist.size()];  for (int i = 0; i < tablist.size(); i++) {  tabs[i] = new pageHome(this, tablist.get(i));  }

		if (tablist.size()<initTabIdx) initTabIdx = -1;
		// The pager is looked up only on the first build and reused afterwards; each build gives
		// it a fresh pageAdtHome.
		if (mPager == null) {mPager = (CustomViewPager) findViewById(R.id.pager); mPager.setOffscreenPageLimit(5);}
			mPager.setAdapter(new pageAdtHome(this)); mPager.getAdapter().notifyDataSetChanged(); 
		jcyAction.setViewPager(mPager); mPager.setPagingEnabled(false);
	}

	/**
	 * Titles come from the TITLE field of the tablist row at the same index, passed through
	 * Util.getString.
	 */
	public CharSequence getPageTitle(int idx) {
		return Util.getString(tablist.get(idx).getAsString("TITLE"));
	}

	// 유틸리티..
	@Override public void reloadCurrentPage() { tabs[mPager.getCurrentItem()].invalidate(); tabs[mPager.getCurrentItem()].viewSelected(); }
	
	@Override public void onPageScrolled(int arg0, float arg1, int arg2) { }

	/**
	 * Also called directly by goTab and the server callback right after setCurrentItem, so the
	 * chosen tab's viewSelected runs there too.
	 */
	@Override public void onPageSelected(int arg0) { Log.d(tag, "public void onPageSelected(int arg0) {" + arg0); tabs[arg0].viewSelected(); }

	@Override public void onPageScrollStateChanged(int arg0) { }

	@Override public void OnSkyEvent(SkyEvent event) {}

	/**
	 * The cast holds because setUpTabLayout fills tabs only with pageHome instances.
	 */
	@Override public void doPushProcessByAct(SkyDataMap jsonObject) { ((pageHome)tabs[mPager.getCurrentItem()]).doPushProcessByAct(jsonObject); }

	@Override public void setPageKey(String key) { ((pageHome)tabs[mPager.getCurrentItem()]).setPageKey(key); }

	/**
	 * Guards the not-yet-loaded case; the other forwarding methods do not.
	 */
	@Override public boolean isThisPage(String hashKey){ if(tabs==null || tabs.length==0) return false;
		return ((pageHome)tabs[mPager.getCurrentItem()]).isThisPage(hashKey);
	}

	/**
	 * Both the tab's handler and super run only when the pager exists and its current index lies
	 * within tabs.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mPager!=null&&tabs.length>mPager.getCurrentItem()){
			tabs[mPager.getCurrentItem()].onActivityResult(requestCode,resultCode,data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Order matters: the first load sets isNeedPrfReload to true, so the profile block below also
	 * runs in this same call; later resumes re-run viewSelected on the current tab instead.
	 */
	@Override public void doResume() { genBadge();
		if (!isLoaded) { loadFromServer(); isLoaded = true; doc.git().isNeedPrfReload = true; }
		else { if(tabs!=null && tabs.length>0) tabs[mPager.getCurrentItem()].viewSelected(); }

		if(doc.git().isNeedPrfReload) {	doc.git().isNeedPrfReload = false;
			SkyDataMap dc = doc.git().getMyInfo();
			// The profile image is requested only for a positive USR_SEQ and is keyed by that
			// value with the prfUrl resource.
			if(dc.getAsInt("USR_SEQ")>0) 
				ChangImgLoader.getInstance().addToList(dc.getAsString("USR_SEQ"), ivUsrPrf, R.string.prfUrl, DefaultChangImgHandler.getInstance(), 150);
			tvUsrsts.setText(dc.getAsString("USR_STS_ST"));
		}
	}

	/**
	 * An INDEX outside 0..tabs.length-1 is ignored; with 3 tabs, INDEX 3 does nothing.
	 */
	@Override public void goTab(SkyDataMap param) { int idx = param.getAsInt("INDEX");
		if(idx>=0&&idx<tabs.length){ mPager.setCurrentItem(idx); onPageSelected(idx); }
	}

	/**
	 * Shows the wait popup and sends the mobcall/getHomeData request with the base parameters; the
	 * answer is handled in doWebResultCallback.
	 */
	private void loadFromServer() {
		Util.pushWaitPopup(this);
		SkyWebServiceCaller.webServiceAction(this, "mobcall", "getHomeData", doc.git().getBaseParam(), false);
	}

	@Override public void doPause() {}

	@Override protected void onDestroy() { super.onDestroy(); }

	@SuppressWarnings("unused")
	@Override public void doWebResultCallback(String module, String action, int result, SkyDataMap resObj, SkyDataMap paramMap) { if(action.equals("getHomeData")) {
			// result 1 means success; any other value shows the server's ErrSt, or a generic
			// network error when there is none.
			if (result == 1) { SkyDataList ttablist = resObj.getAsSkyList("tablist");	Util.log("ttablist : " + ttablist);
				// A missing tablist keeps the previous tabs; a present one replaces tablist's
				// contents before the pages are rebuilt.
				if (ttablist!=null) { tablist.clear(); tablist.addAll(ttablist); setUpTabLayout();
			    	// Tabs without an ICO value get ico_tab_home.
			    	String[] icos = new String[tablist.size()]; for (int i = 0; i < icos.length; i++) icos[i] = tablist.get(i).getAsString("ICO", "ico_tab_home");
			    	jcyAction.setBottomIcos(icos);
				}
				initTabIdx = resObj.getAsInt("inittabidx"); String title = resObj.getAsString("TITLE", null);
				// Falls back to the app name when the response carries no TITLE.
				if(title!=null) hdrTitle.setText(title); else hdrTitle.setText(this.getString(R.string.app_name));
				
				// Selection happens only when pages exist; a negative inittabidx becomes 0, so
				// with 4 tabs and inittabidx -1, tab 0 is selected.
				if (getPageCount()>0){ if(initTabIdx<0) initTabIdx=0;
					mPager.setCurrentItem(initTabIdx); onPageSelected(initTabIdx); initTabIdx = -1;
				}
			}else{
				if (resObj != null && resObj.checkSt("ErrSt")) Util.toastShort(resObj.getAsString("ErrSt")); else Util.toastShort(R.string.err_inet_com);
			}
		}
	}

	/**
	 * Every drawer entry closes the drawer before starting its screen. Unlike ActAlmList, this
	 * handler does not call super.onClick.
	 */
	@Override public void onClick(View v) {
		int nID = v.getId();
		if(nID == R.id.hdrLeft){
		}else if(nID == R.id.hdrRight){
			drawerLayout.openDrawer(slidemenu);
		}else if(nID == R.id.butMyinfo){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","내정보"); dc.put("URL", "/mobview/myinfo.sky"); 
			// These keys are stored as the strings shown and serialized with toTransString; SWIPFE
			// is "true" only for the block list.
			dc.put("PREV_ICO", "true"); dc.put("RELOAD_ICO", "false"); dc.put("SWIPFE", "false");
			
			Intent intent = new Intent(this, ActWebBase.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			// My info, add pet, pet log and add shop use REQ_ACT_INFO_ALTER, and the other entries
			// use REQ_ACT_DUMMY.
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_INFO_ALTER);
		}else if(nID == R.id.butAddPet){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","나의 반려동물 추가");
			dc.put("URL", "/mobview/petForm.sky");
			
			dc.put("PREV_ICO", "true");
			dc.put("RELOAD_ICO", "false");
			dc.put("SWIPFE", "false");
			
			Intent intent = new Intent(this, ActWebBase.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_INFO_ALTER);
		}else if(nID == R.id.butPetLog){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","관리노트 및 My앨범");
			// Unlike the URL-based entries, the pet log screen is given a module, a call ID and
			// the base parameters as PAGEPARAM, and opens in ActWebWithTab.
			dc.put("MODULE", "mobcall");
			dc.put("ID", "getPetTabInfo");
			dc.put("PREV_ICO", "true");
			dc.put("PAGEPARAM", doc.git().getBaseParam());
			
			Intent intent = new Intent(this, ActWebWithTab.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_INFO_ALTER);
		}else if(nID == R.id.butAddShop){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","나의 샵 추가");
			dc.put("URL", "/mobview/shopRegForm.sky");
			
			dc.put("PREV_ICO", "true");
			dc.put("RELOAD_ICO", "false");
			dc.put("SWIPFE", "false");
			
			Intent intent = new Intent(this, ActWebBase.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_INFO_ALTER);
		}else if(nID == R.id.butFavShopList){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","즐겨찾기 샵");
			dc.put("URL", "/mobview/favShopList.sky");
			
			dc.put("PREV_ICO", "true");
			dc.put("RELOAD_ICO", "false");
			dc.put("SWIPFE", "false");
			
			Intent intent = new Intent(this, ActWebBase.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_DUMMY);
		}else if(nID == R.id.butSetting){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","환경 설정");
			dc.put("URL", "/mobview/settings.sky");
			
			dc.put("PREV_ICO", "true");
			dc.put("RELOAD_ICO", "false");
			dc.put("SWIPFE", "false");
			
			Intent intent = new Intent(this, ActWebBase.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_DUMMY);
		}else if(nID == R.id.butBlkList){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","차단 관리");
			dc.put("URL", "/mobview/blocklist.sky");
			
			dc.put("PREV_ICO", "true");
			dc.put("RELOAD_ICO", "false");
			dc.put("SWIPFE", "true");
			
			Intent intent = new Intent(this, ActWebBase.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_DUMMY);
		}else if(nID == R.id.butAlmList){ drawerLayout.closeDrawers();
			// The list screen takes no ACTPARAM; it loads its own rows from the local database.
			Intent intent = new Intent(this, ActAlmList.class);
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_DUMMY);
		}else if(nID == R.id.butAgree){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","서비스/위치정보 이용약관");
			dc.put("URL", "/mobview/agree.sky");
			
			dc.put("PREV_ICO", "true");
			dc.put("RELOAD_ICO", "false");
			dc.put("SWIPFE", "false");
			
			Intent intent = new Intent(this, ActWebBase.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_DUMMY);
		}else if(nID == R.id.butPrivate){ drawerLayout.closeDrawers();
			SkyDataMap dc = new SkyDataMap();
			dc.put("TITLE","개인정보 취급방법");
			dc.put("URL", "/mobview/private.sky");
			
			dc.put("PREV_ICO", "true");
			dc.put("RELOAD_ICO", "false");
			dc.put("SWIPFE", "false");
			
			Intent intent = new Intent(this, ActWebBase.class);
			intent.putExtra("ACTPARAM", dc.toTransString());
			startActivityForResult(intent, ScriptBridgeRunner.REQ_ACT_DUMMY);
		}
	}

	/**
	 * Returns 0 before the first tab build.
	 */
	public int getPageCount() { return tabs==null?0:tabs.length; }

	@Override public void setSwifeEnable(boolean isCanSwife) { 
		((pageHome)tabs[mPager.getCurrentItem()]).setCanSwife(isCanSwife);
	}

	/**
	 * pagenum must be a valid index into tabs, which must already be built.
	 */
	public View getFragmentView(int pagenum) { return tabs[pagenum].getFragmentView(); }

	public void destroyFragmentView(int pagenum) { tabs[pagenum].destroyFragmentView(); }
}
