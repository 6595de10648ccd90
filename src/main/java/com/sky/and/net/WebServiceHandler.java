package com.sky.and.net;

import android.os.Handler;
import android.os.Message;

import com.sky.and.data.SkyDataMap;
import com.sky.and.util.Util;

/** Made on the caller's thread, it brings the answer of a SkyWebServiceCaller back to that thread. */
public class WebServiceHandler extends Handler {
	private WebServiceCallback callback;

	/**
	 * caller is not kept. The handler uses the looper of the thread that creates it.
	 */
	public WebServiceHandler(SkyWebServiceCaller caller, WebServiceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == SkyWebServiceCaller.WEB_ACTION) {
			SkyDataMap wData = (SkyDataMap)msg.obj;
			// Only calls made with WAIT_YN = Y close the wait popup.
			if (wData.isEqual("WAIT_YN", "Y")) {
				Util.hideWaitPopup();
			}
			callback.webResultCallback(wData.getAsString(SkyWebServiceCaller.ModuleKey), wData.getAsString(SkyWebServiceCaller.idKey),
					wData.getAsInt("ResultCode"), wData, wData.getAsSkyMap("PARAMETER"));
		}
	}
}
