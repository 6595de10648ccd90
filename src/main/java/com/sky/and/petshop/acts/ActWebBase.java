/*
 * Hosts a WebView page whose URL, title, back arrow, right text button, hamburger button and
 * swipe-to-refresh are driven by parameter maps. onCreate decodes the ACTPARAM extra into
 * actParam, builds the header from it, and wires the WebView with JavaScript enabled and an
 * ActWebBaseJavaScriptBridge exposed as "android". That bridge and this activity share one
 * ScriptBridgeRunner, sbr, through which every native call into the page's JavaScript passes. The
 * first doResume loads the page; swipe refresh and reloadCurrentPage load it again, while later
 * resumes, header clicks, pushes and onDestroy call named page functions instead. setHeader merges
 * each map into actParam, so header updates from the page also change the URL, callbacks and page
 * parameters used by the next load.
 */
package com.sky.and.petshop.acts;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.petshop.doc;
import com.sky.and.util.Util;

public class ActWebBase extends CommonActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set after the first load from doResume, so later resumes only notify the page.
     */
    private boolean 			isLoaded = false;
    /**
     * Starts with the decoded ACTPARAM extra and absorbs every map passed to setHeader;
     * loadFromServer and the right-text click read from it.
     */
    private SkyDataMap			actParam = new SkyDataMap();

    private SwipeRefreshLayout  swype = null;
    private View                hdrLeft = null;
    private TextView            hdrRight = null;
    private View                hdrHamberg = null;
    private TextView            hdrTitle = null;
    private WebView             wvCont = null;
    private boolean             swifeRefresh = false;
    /**
     * Null until setRightHamberg is called; hamburger clicks are ignored while it is null.
     */
    private SkyDataMap          hambergParam = null;

    private ScriptBridgeRunner  sbr = null;

    /**
     * Starts empty; isThisPage compares requested keys against it.
     */
    public String pageKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String param = getIntent().getStringExtra("ACTPARAM");
        // Without the extra, actParam stays empty apart from later setHeader maps.
        if (param != null) {
            SkyDataMap pm = new SkyDataMap();
            pm.parseFromTransSt(param);
            actParam.putAll(pm);
        }
        Util.log("onCreate : " + actParam.getAsString("URL"));

        setUpLayout();
        setUpData();
    }

    private void setUpLayout() {
        setContentView(R.layout.act_webbase);

        hdrTitle = (TextView)findViewById(R.id.hdrTitle);
        wvCont = (WebView)findViewById(R.id.wvCont);
        hdrLeft = findViewById(R.id.hdrLeft);
        hdrRight = (TextView) findViewById(R.id.hdrRight);
        hdrHamberg = findViewById(R.id.hdrHamberg);

        swype = (SwipeRefreshLayout)findViewById(R.id.swype);
        swype.setColorSchemeResources(R.color.swipe_color1);
        swype.setOnRefreshListener(this);
        // Swipe stays off until a header map sets SWIPFE to "true".
        swype.setEnabled(false);

        WebSettings ws = wvCont.getSettings();
        ws.setLoadWithOverviewMode(true);
        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setBuiltInZoomControls(true);
        ws.setSupportZoom(true);
        ws.setUserAgentString("Petshop One Web Client.");
        WebViewClient webViewclient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        };
        wvCont.setWebViewClient(webViewclient);
        // The same runner is handed to the bridge, so page-to-native and native-to-page calls act
        // on one WebView.
        sbr = new ScriptBridgeRunner(this, wvCont);
        wvCont.addJavascriptInterface(new ActWebBaseJavaScriptBridge(sbr), "android");

        hdrLeft.setOnClickListener(this);
        hdrRight.setOnClickListener(this);
        hdrHamberg.setOnClickListener(this);
    }

    private void setUpData() {
        setHeader(actParam);
    }

    @Override
    public void doPushProcessByAct(SkyDataMap map) {
        // Each pushed map reaches the page function doPushProcessPage as its JSON text.
        String js = Util.makeCallJavaScript("doPushProcessPage", map.toJson().toString());
        sbr.runJavaScript(js);
    }

    @Override
    public void setPageKey(String pageKey) {
        this.pageKey = pageKey;
    }

    @Override
    public boolean isThisPage(String key) {
        // True only when key passes Util.checkSt and equals pageKey.
        if (Util.checkSt(key)) {
            if (pageKey != null && key.equals(pageKey)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reloadCurrentPage() {
        loadFromServer();
    }

    @Override
    public void doResume() {
        // The first call loads the page; every later call invokes the page's pageResume function.
        if (!isLoaded) {
            loadFromServer();
            isLoaded = true;
        } else {
            String js = Util.makeCallJavaScript("pageResume");
            sbr.runJavaScript(js);
        }
    }

    @Override
    public void doPause() {}

    @Override
    public void onRefresh() {
        loadFromServer();
    }

    /**
     * Request parameters start from the base parameters, take in the PAGEPARAM map, and add the
     * current location when PAGEPARAM has __WITH_LOCATION set to "true". A URL beginning with
     * "http", which covers https, is used as given; any other value, such as "/shop/list", is
     * appended to getHttpHost().
     */
    private void loadFromServer() {
        String httpHost = doc.git().getHttpHost();
        SkyDataMap param = doc.git().getBaseParam();
        if (actParam.getAsSkyMap("PAGEPARAM") != null) {
            SkyDataMap pgp = actParam.getAsSkyMap("PAGEPARAM");
            param.putAll(pgp);
            if (pgp.isEqual("__WITH_LOCATION", "true")) {
                param.putAll(doc.git().getCurrentLocation());
            }
        }
        String url = null;
        if (actParam.getAsString("URL").startsWith("http")) {
            url = actParam.getAsString("URL");
        } else {
            url = httpHost + actParam.getAsString("URL");
        }
        // Google OAuth pages are loaded with GET, without the base parameters
        if (url.startsWith("https://accounts.google.com/o/oauth2/auth")) {
            param = null;
        }
        Log.e(tag, url);
        // A null parameter map means a plain GET; otherwise the parameters are sent as a POST form
        // body.
        if (param == null) {
            wvCont.loadUrl(url);
        } else {
            wvCont.postUrl(url, Util.getAsPostData(param));
        }
        // The refresh spinner stops as soon as the request is issued, not when the page finishes.
        swype.setRefreshing(false);
    }

    @Override
    public void setSwifeEnable(boolean enable) {
        swype.setEnabled(enable);
    }

    @Override
    public void setHeader(SkyDataMap map) {
        // Merged first, so the new values take part in later loads and clicks. A missing TITLE
        // keeps the old title, but a missing SWIPFE or PREV_ICO turns swipe off and hides the back
        // arrow.
        actParam.putAll(map);
        Util.log("setHeader : " + map);
        if (map.checkSt("TITLE")) {
            hdrTitle.setText(map.getAsString("TITLE"));
        }
        swifeRefresh = map.isEqual("SWIPFE", "true");
        if (swifeRefresh) {
            swype.setEnabled(true);
        } else {
            swype.setEnabled(false);
        }
        if (map.isEqual("PREV_ICO", "true")) {
            hdrLeft.setVisibility(View.VISIBLE);
        } else {
            hdrLeft.setVisibility(View.GONE);
        }

        // A RIGHT_ST text replaces the hamburger; without it only the text is hidden and the
        // hamburger keeps its state.
        if (map.checkSt("RIGHT_ST")) {
            hdrRight.setText(map.getAsString("RIGHT_ST"));
            hdrRight.setVisibility(View.VISIBLE);

            hdrHamberg.setVisibility(View.GONE);
        } else {
            hdrRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRightHamberg(SkyDataMap param) {
        // Stored even when hidden; SHOW_YN "Y" shows the hamburger in place of the right text.
        hambergParam = param;
        Util.log("setRightHamberg1111 : " + hambergParam);
        if (param.isEqual("SHOW_YN", "Y")) {
            hdrRight.setVisibility(View.GONE);
            hdrHamberg.setVisibility(View.VISIBLE);
        } else {
            hdrHamberg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The page is told it is ending before the activity is torn down.
        String js = Util.makeCallJavaScript("pageTerminate");
        sbr.runJavaScript(js);
        super.onDestroy();
    }

    @Override
    public void doWebResultCallback(String module, String what, int ret, SkyDataMap resMap, SkyDataMap callParamMap) {
        // Only failed setDevToMe results are reported, preferring the server's ErrSt text over the
        // generic network error.
        if (what.equals("setDevToMe")) {
            if (ret != 1) {
                if (resMap != null && resMap.checkSt("ErrSt")) {
                    Util.toastShort(resMap.getAsString("ErrSt"));
                } else {
                    Util.toastShort(R.string.err_inet_com);
                }
            }
        }
    }

    @Override
    public void OnSkyEvent(SkyEvent event) {}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hdrLeft) {
            finish();
        } else if (v.getId() == R.id.hdrRight) {
            // RIGHT_CALLBACK is read from actParam, so the latest setHeader map decides which page
            // function runs.
            if (!actParam.checkSt("RIGHT_CALLBACK")) {
                return ;
            }
            String js = Util.makeCallJavaScript(actParam.getAsString("RIGHT_CALLBACK"));
            sbr.runJavaScript(js);
        } else if (v.getId() == R.id.hdrHamberg && hambergParam != null) {
            if (hambergParam.checkSt("CALLBACK")) {
                Util.log("hdrHambergClicked : " + hambergParam);
                String js = Util.makeCallJavaScript(hambergParam.getAsString("CALLBACK"));
                sbr.runJavaScript(js);
                Util.log("after run javascript : " + hambergParam);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results reach sbr before the default handling.
        sbr.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
