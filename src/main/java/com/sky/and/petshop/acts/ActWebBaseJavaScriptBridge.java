/*
 * Receives calls from page JavaScript through the object exposed as android, each carrying a JSON
 * string. actFromJavascript parses it into a SkyDataMap and hands it to
 * ScriptBridgeRunner.processFromWeb 50 ms later on the handler's thread. actFromJavascriptSync
 * answers a fixed set of WHAT values at once and, when a callback name is given, calls that page
 * function with the result map as JSON.
 */
package com.sky.and.petshop.acts;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.doc;
import com.sky.and.util.Util;

import org.json.JSONObject;

public class ActWebBaseJavaScriptBridge {
    private ScriptBridgeRunner base = null;
    /**
     * Created with the bridge in ActWebBase.setUpLayout on the main thread, so posted work runs
     * there, while JavascriptInterface methods are called on a WebView background thread.
     */
    private Handler 		   handler = new Handler();

    public ActWebBaseJavaScriptBridge(ScriptBridgeRunner base) {
        this.base = base;
    }

    @JavascriptInterface
    public void actFromJavascript(final String jsonSt) {
        Util.log("actFromJavascript : " + jsonSt);
        // Null, failing Util.checkSt, or unparsable JSON is logged where relevant and dropped with
        // no callback.
        if (jsonSt == null || !Util.checkSt(jsonSt)) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonSt);
        } catch (Exception e) {
            Util.log("error call actFromJavascript : " + jsonSt);
            return;
        }
        final SkyDataMap param = new SkyDataMap();
        param.fromJson(json);
        Util.log("actFromJavascript : " + param);
        // Moves processFromWeb onto the handler's thread after a 50 ms delay.
        handler.postDelayed(new Runnable() {
            public void run() {
                base.processFromWeb(param);
            }
        }, 50);
    }

    @JavascriptInterface
    public void actFromJavascriptSync(String jsonSt) {
        Util.log("actFromJavascriptSync : " + jsonSt);
        if (jsonSt == null || !Util.checkSt(jsonSt)) {
            return;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(jsonSt);
        } catch (Exception e) {
            Util.log("error call actFromJavascriptSync : " + jsonSt);
            return;
        }

        SkyDataMap param = new SkyDataMap();
        param.fromJson(json);
        Util.log("actFromJavascriptSync : " + param);

        SkyDataMap returnMap = new SkyDataMap();
        // Example: {"WHAT":"getMobno","callback":"f"} calls f with a map holding MOB_NO. An
        // unknown WHAT leaves returnMap empty, and setMyInfo echoes the stored INFO map back.
        if (param.isEqual("WHAT", "getMobno")) {
            returnMap.put("MOB_NO", Util.getPhoneNumber(base.getContext(), true));

        } else if (param.isEqual("WHAT", "getDevPutId")) {
            returnMap.putAll(doc.git().getDevPutId());

        } else if (param.isEqual("WHAT", "getBaseParam")) {
            returnMap.putAll(doc.git().getBaseParam());

        } else if (param.isEqual("WHAT", "setMyInfo")) {
            SkyDataMap userInfo = param.getAsSkyMap("INFO");
            doc.git().setMyInfo(userInfo);
            returnMap.putAll(userInfo);
        } else if (param.isEqual("WHAT", "almViewed")) {
            Util.log("almViewd : " + param);
            DbHelper.getInstance().excuteSql("setReadYBasAlm", param);
        } else if (param.isEqual("WHAT", "setCanSwife")) {
            // Swipe changes touch views, so the call is posted to the handler's thread; swipe is
            // enabled only when IsTop is "true".
            handler.post(new Runnable() {
                public void run() {
                    base.activity.setSwifeEnable(param.isEqual("IsTop", "true"));
                }
            });
        }

        // The callback runs even when returnMap is empty, receiving "{}".
        if (param.checkSt("callback")) {
            Util.log("actFromJavascriptSync callback : " + param.getAsString("callback"));
            String js = Util.makeCallJavaScript(param.getAsString("callback"), returnMap.toJson().toString());
            base.runJavaScript(js);
        }
    }
}
