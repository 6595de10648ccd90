/*
 * Hosts a screen whose tabs come from a server call. onCreate parses the ACTPARAM extra into
 * actParam and draws the header. The first doResume then calls loadFromServer. doWebResultCallback
 * fills tablist, rebuilds the pages and pager through setUpTabLayout, and selects the starting
 * tab. actParam is shared state: MODULE and ID pick the service call, PAGEPARAM adds request
 * fields, and TITLE, PREV_ICO, RIGHT_ST and RIGHT_CALLBACK drive the header. Methods that index
 * tabs by the pager's current item assume the tab list has already loaded.
 */
package com.sky.and.petshop.acts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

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
import com.sky.and.util.Util;

public class ActWebWithTab extends CommonActivity implements ViewPager.OnPageChangeListener {

    /**
     * Launch parameters plus header settings; setHeader merges into it and resetActParam replaces
     * it entirely.
     */
    private SkyDataMap actParam = new SkyDataMap();

    private ImageView hdrLeft = null;
    private TextView hdrTitle = null;
    private TextView hdrRight = null;

    private JcyActionBar jcyAction = null;
    private CustomViewPager mPager = null;
    private PageFragmentInterface[] tabs = null;
    private int tabtxtsize = 16;

    /**
     * False until the first doResume starts the load; onNewIntent clears it so the next doResume
     * loads again.
     */
    private boolean isLoaded = false;
    private SkyDataList tablist = new SkyDataList();
    /**
     * Tab to select once the tab list arrives; -1 means nothing pending, and doWebResultCallback
     * resets it to -1 after selecting.
     */
    private int initTabIdx = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra is parsed into a temporary map and merged, so a missing extra leaves actParam
        // empty.
        String tmps = getIntent().getStringExtra("ACTPARAM");
        if(tmps != null){
            SkyDataMap dmap = new SkyDataMap();
            dmap.parseFromTransSt(tmps);
            actParam.putAll(dmap);
        }
        Util.log("onCreate : " + actParam.toString());
        setUpLayout();
        // Must follow setUpLayout, because setHeader writes to the header views found there.
        setUpData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Clearing the flag makes the next doResume reload from the server instead of only
        // refreshing the visible tab.
        isLoaded = false;
        super.onNewIntent(intent);
    }

    private void setUpData(){
        setHeader( null );
    }

    //레이아웃 초기화
    private void setUpLayout() {
        setContentView( R.layout.act_webwithtab );
        hdrTitle = (TextView)findViewById(R.id.hdrTitle);
        hdrLeft = (ImageView)findViewById(R.id.hdrLeft);
        hdrRight = (TextView)findViewById(R.id.hdrRight);
        hdrLeft.setOnClickListener( this );
        hdrRight.setOnClickListener( this );
    }
    //탭 레이아웃
    private void setUpTabLayout(){
        initTabIdx = 0;
        jcyAction = (JcyActionBar)findViewById(R.id.jcyAction);
        jcyAction.setTextSize( tabtxtsize );
        jcyAction.setOnPageChangeListener(this);
        // Only on a rebuild, when the pager was already found, is its adapter swapped out before
        // the tabs array is replaced.
        if(mPager != null) mPager.setAdapter( new NullPageAdt(this) );
        tabs = new PageFragmentInterface[tablist.size()];
        for(int i=0;i<tablist.size();i++){
            // One pageWebWithTab per tablist entry, each given that entry's map.
            tabs[i] = new pageWebWithTab(this, tablist.get(i));
        }
        if(tablist.size() < initTabIdx) initTabIdx = -1;

        // The pager is looked up once; an offscreen limit of 5 keeps up to five pages on each side
        // of the current one alive.
        if(mPager == null) {
            mPager = (CustomViewPager)findViewById(R.id.pager);
            mPager.setOffscreenPageLimit(5);
        }
        mPager.setAdapter( new pageAdtWebWithTab( this ) );
        mPager.getAdapter().notifyDataSetChanged();
        // With paging turned off, goTab and the load callback move the pager through
        // setCurrentItem.
        mPager.setPagingEnabled(false);
        jcyAction.setViewPager(mPager);
    }

    //타이틀을 정의해준다.
    public CharSequence  getPageTitle(int position) {
        // The title is the TITLE value of that position's tablist entry, so position must be
        // within tablist.
        Util.log("getPageTitle : " + tablist.get(position));
        return Util.getString(tablist.get(position).getAsString("TITLE"));
    }

    /**
     * Redraws the visible tab and then reruns its selection logic, in that order.
     */
    public void reloadCurrentPage(){
        tabs[mPager.getCurrentItem()].invalidate();
        tabs[mPager.getCurrentItem()].viewSelected();
    }

    public void doResume() {
        // First resume triggers the load; later resumes only refresh the visible tab, and only
        // when at least one tab exists (none while the tab list has not come).
        if(!isLoaded) {
            loadFromServer();
            isLoaded = true;
        }else {
            if(getPageCount() > 0) {
                tabs[mPager.getCurrentItem()].viewSelected();
            }
        }
    }

    /**
     * Forwards to the visible tab only; needs tabs and mPager to exist.
     */
    public void doPushProcessByAct(SkyDataMap pushdata){
        ((pageWebWithTab)tabs[mPager.getCurrentItem()]).doPushProcessByAct(pushdata);
    }

    public void setPageKey(String key){
        ((pageWebWithTab)tabs[mPager.getCurrentItem()]).setPageKey(key);
    }

    /**
     * Returns false until at least one tab exists; otherwise the visible tab decides.
     */
    public boolean isThisPage(String pagekey){
        if(tabs != null && tabs.length != 0) {
            return ((pageWebWithTab) tabs[mPager.getCurrentItem()]).isThisPage(pagekey);
        }  else {
            return false;
        }
    }

    /**
     * Out-of-range indexes are ignored. With three tabs, INDEX 1 selects the second tab and INDEX
     * 3 does nothing. onPageSelected is then called directly so the chosen tab's viewSelected
     * runs.
     */
    public void goTab(SkyDataMap pmap){
        int idx = pmap.getAsInt("INDEX");
        if (idx >= 0 && idx < tabs.length) {
            mPager.setCurrentItem(idx );
            onPageSelected( idx );
        }
    }

    /**
     * Replaces every parameter and reloads; isLoaded is left as it is.
     */
    public void resetActParam(SkyDataMap parmap){
        actParam.clear();
        actParam.putAll(parmap);
        loadFromServer();
    }

    /**
     * Shows a wait popup and builds the request from the base params with PAGEPARAM entries merged
     * in; the reply arrives in doWebResultCallback.
     */
    private void loadFromServer(){
        Util.pushWaitPopup(this);
        SkyDataMap pdmap = doc.git().getBaseParam();
        SkyDataMap tdmap = actParam.getAsSkyMap("PAGEPARAM");
        if(tdmap != null)   pdmap.putAll(tdmap);

        SkyWebServiceCaller.webServiceAction(this, actParam.getAsString("MODULE"), actParam.getAsString("ID"), pdmap, false);
    }

    public void onPageScrollStateChanged(int arg0) { }
    public void onPageScrolled(int arg0, float arg1, int arg2) { }
    public void setSwifeEnable(boolean swifeenable){
        ((pageWebWithTab)tabs[mPager.getCurrentItem()]).setCanSwife(swifeenable);
    }

    public void doPause() { }

    /**
     * Each tab is terminated before super.onDestroy; the cast holds because setUpTabLayout creates
     * only pageWebWithTab pages.
     */
    protected void onDestroy() {
        if(tabs != null) {
            for(int i=0;i<tabs.length;i++) ((pageWebWithTab) tabs[i]).terminatePage();
        }
        super.onDestroy();
    }

    //웹 콜백
    public void doWebResultCallback(String module, String id,  int resultSt, SkyDataMap resultData, SkyDataMap sendData) {
        // Replies for any other ID are ignored; resultSt 1 takes the success path.
        if(actParam.isEqual("ID", id)) {
            if(resultSt == 1) {
                SkyDataList tmplist = resultData.getAsSkyList("tablist");
                Util.log("ttablist : " + tmplist);
                // If the reply has no tablist, the existing tabs stay.
                if(tmplist != null){
                    tablist.clear();
                    tablist.addAll(tmplist);
                    setUpTabLayout();
                }
                // For example, inittabidx 2 with three tabs selects the third tab, and a negative
                // value falls back to the first.
                initTabIdx = resultData.getAsInt("inittabidx");

                if (resultData.checkSt("TITLE")) {
                    hdrTitle.setText(resultData.getAsString("TITLE"));
                }

                // Selection happens only once at least one tab exists.
                if(getPageCount() > 0){
                    if(initTabIdx < 0) initTabIdx = 0;
                    mPager.setCurrentItem(initTabIdx);
                    onPageSelected(initTabIdx);
                    initTabIdx = -1;
                }

            }else{
                // On failure the server's ErrSt text is shown if present, otherwise the generic
                // network error string.
                if(resultData != null && resultData.checkSt(  "ErrSt")){
                    Util.toastShort(resultData.getAsString(  "ErrSt" )); //에러메시지출력하자자
                }else{
                    Util.toastShort( R.string.err_inet_com );
                }
            }
        }
    }

    public void OnSkyEvent(SkyEvent event) { }

    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.hdrLeft) {
            finish();
        }else if(id == R.id.hdrRight){
            // Without a RIGHT_CALLBACK value, or before the tabs exist, the right button does nothing.
            if(!actParam.checkSt("RIGHT_CALLBACK") || getPageCount() == 0) return;
            // The RIGHT_CALLBACK name is wrapped by Util.makeCallJavaScript and run in the visible
            // tab's sbr.
            String tmps  = Util.makeCallJavaScript(actParam.getAsString("RIGHT_CALLBACK"));
            ((pageWebWithTab)tabs[mPager.getCurrentItem()]).sbr.runJavaScript(tmps);
        }
    }

    /**
     * Merges hdrparam (null just reapplies the current values), then restyles the header. The back
     * icon shows only when PREV_ICO equals "true", and the right button is hidden when RIGHT_ST is
     * absent.
     */
    public void setHeader(SkyDataMap hdrparam){
        if(hdrparam != null) actParam.putAll(hdrparam);
        Util.log("setHeader : " + actParam);
        if (actParam.checkSt("TITLE")) {
            hdrTitle.setText(actParam.getAsString("TITLE"));
        }
        if (actParam.isEqual("PREV_ICO", "true")) {
            hdrLeft.setVisibility( View.VISIBLE );
        }else{
            hdrLeft.setVisibility( View.GONE );
        }
        if(actParam.checkSt("RIGHT_ST")){
            hdrRight.setText(actParam.getAsString("RIGHT_ST"));
            hdrRight.setVisibility( View.VISIBLE );
        }else{
            hdrRight.setVisibility( View.GONE );
        }
    }

    /**
     * Returns 0 before the first tab list has arrived.
     */
    public int getPageCount(){
        if(tabs == null) return 0;
        return tabs.length;
    }

    /**
     * Index-based hooks that pass straight through to the matching tab page.
     */
    public View getFragmentView(int idx){
        return tabs[idx].getFragmentView();
    }

    public void destroyFragmentView(int idx){
        tabs[idx].destroyFragmentView();
    }

    public void onPageSelected(int position) {
        Log.d(tag, "public void onPageSelected(int arg0) {" + position);
        tabs[position].viewSelected();
    }

    /**
     * Before the pager exists it returns at once. Otherwise the result goes to the visible tab,
     * falling back to tabs[0] if the index is out of range.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data){
        if(mPager == null) return;
        int idx = mPager.getCurrentItem();
        if(idx >= 0 && idx < tabs.length)   tabs[idx].onActivityResult(requestCode, resultCode, data);
        else    tabs[0].onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
