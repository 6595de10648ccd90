/*
 * Receives a web call's module, id, result code, result map and sent parameters.
 */
package com.sky.and.net;

import com.sky.and.data.SkyDataMap;

public interface WebServiceCallback {
	public void webResultCallback(String module, String id, int result, SkyDataMap resultMap, SkyDataMap paramMap);
}
