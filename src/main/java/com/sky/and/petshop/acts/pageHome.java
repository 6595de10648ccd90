/*
 * Tab page that shows a server web page in a WebView under a swipe-to-refresh layout, and exposes
 * a ScriptBridgeRunner to the page's JavaScript as "android". The page loads on its first
 * selection by POSTing the base parameters plus the tab's PAGEPARAM. Later selections, pushes and
 * refreshes are passed to page JavaScript functions instead of reloading.
 */
package com.sky.and.petshop.acts;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.PageFragmentInterface;
import com.sky.and.petshop.doc;
import com.sky.and.util.Util;

public class pageHome extends PageFragmentInterface implements View.OnClickListener , OnSkyListener ,
        SwipeRefreshLayout.OnRefreshListener{
    private View myView = null;
    private SwipeRefreshLayout swype = null;
    private WebView wvCont = null;
    private ScriptBridgeRunner sbr = null;

    private boolean isLoaded = false;

    private boolean swifeRefresh = false;

    public String pageKey = "";


    /**
     * Tab settings read by setUpData and loadFromServer: URL, SWIPFE and PAGEPARAM.
     */
    private SkyDataMap tabinfo = new SkyDataMap();
    public pageHome(ActHome base, SkyDataMap tabinfo){
        this.base = base;
        this.tabinfo.putAll(tabinfo);
        setUpLayout();
        setUpData();
    }

    public void setPageKey(String key){
        pageKey = key;
    }

    /**
     * True only when key passes Util.checkSt and equals the key set by setPageKey.
     */
    public boolean isThisPage(String key){
        boolean re = false;
        if (Util.checkSt(key) && pageKey != null && key.equals(pageKey)){
            re = true;
        }
        return re;
    }


    /**
     * Forwards a push message to the page as JSON through its doPushProcessPage function.
     */
    public void doPushProcessByAct(SkyDataMap msg){
        String js = Util.makeCallJavaScript("doPushProcessPage", msg.toJson().toString());
        sbr.runJavaScript(js);
    }


    private void setUpLayout(){
        myView =  LayoutInflater.from(base).inflate(R.layout.page_home, null);
        swype = ((SwipeRefreshLayout) myView.findViewById(R.id.swype));
        wvCont = (WebView) myView.findViewById(R.id.wvCont);
        swype.setColorSchemeResources(R.color.swipe_color1);
        swype.setOnRefreshListener(this);

        wvCont.getSettings().setLoadWithOverviewMode(true);
        wvCont.getSettings().setJavaScriptEnabled(true);
        wvCont.getSettings().setUseWideViewPort(true);

        // The wait popup pushed in loadFromServer is hidden once the page finishes loading.
        wvCont.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Util.hideWaitPopup();
            }
        });

        sbr = new ScriptBridgeRunner(base, wvCont);
        wvCont.addJavascriptInterface(new ActWebBaseJavaScriptBridge(sbr), "android");

    }

    private void setUpData(){
        // Swipe refresh is enabled only when the tab's SWIPFE value equals "true"; setCanSwife
        // cannot turn it on otherwise.
        swifeRefresh = tabinfo.isEqual("SWIPFE","true");
        if (swifeRefresh){
            swype.setEnabled(true);
        }else{
            swype.setEnabled(false);
        }
    }

    @Override
    public View getFragmentView() {
        return myView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void OnSkyEvent(SkyEvent event) {
        int id = event.obj.getId();
        switch (id){
            case R.id.lstMain:

                break;
        }
    }

    @Override
    public void invalidate() {
        // Only clears the flag; the reload happens on the next viewSelected.
        isLoaded = false;
        Util.log("invalidating url : " + tabinfo.getAsString("URL"));
    }

    @Override
    public void viewSelected() {
        // The first selection after construction or invalidate loads the page; later ones call
        // pageResume in the page script.
        if (!isLoaded){
            loadFromServer(true);
            isLoaded = true;
        }else{
            String js = Util.makeCallJavaScript("pageResume");
            sbr.runJavaScript(js);
        }
    }

    @Override
    public void onRefresh() {
        String js = Util.makeCallJavaScript("swifeRefresh");
        sbr.runJavaScript(js);
        swype.setRefreshing(false);
    }

    private void loadFromServer(boolean fromServer){
        Util.pushWaitPopup(base);
        String url = doc.git().getHttpHost() + tabinfo.getAsString("URL");
        Util.log("loadFromServer : " + url );
        SkyDataMap param = doc.git().getBaseParam();
        // Order matters: PAGEPARAM entries override base parameters with the same key, and
        // __WITH_LOCATION "true" then adds the current location values over both.
        if (tabinfo.getAsSkyMap("PAGEPARAM") != null){
            param.putAll(tabinfo.getAsSkyMap("PAGEPARAM"));
            if (tabinfo.getAsSkyMap("PAGEPARAM").isEqual("__WITH_LOCATION","true")){
                param.putAll(doc.git().getCurrentLocation());
            }
        }

        if (param == null){
            wvCont.loadUrl(url);
        }else {
            wvCont.postUrl(url, Util.getAsPostData(param));
        }
        swype.setRefreshing(false);
    }

    public void setCanSwife(boolean isCan){
        if (!swifeRefresh) return;

        if (isCan){
            swype.setEnabled(true);
        }else{
            swype.setEnabled(false);
        }
    }

    @Override
    public void destroyFragmentView() {

    }


    @Override
    public void webResultCallback(String module, String action, int result, SkyDataMap jsonOBJ, SkyDataMap param) {
        if (action.equals("getBoardListNew")){
            if (result != 1){
                if (jsonOBJ != null &&  jsonOBJ.checkSt("ErrSt")){
                    Util.toastShort(jsonOBJ.getAsString("ErrSt"));
                }else{
                    Util.toastShort(R.string.err_inet_com);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Activity results are handed to the bridge runner so that work started from the page
        // script can receive them.
        sbr.onActivityResult(requestCode,resultCode,data);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig){
        setDirection();
    }

    private void setDirection(){

    }
}
