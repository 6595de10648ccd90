/*
 * Reports a refreshed Firebase instance ID token to the server, together with this device's ID.
 */
package com.sky.and.net;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.doc;

public class FCMIDService extends FirebaseInstanceIdService {

	private static final String TAG = "FCMIDService";

	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		sendRegistrationToServer(refreshedToken);
	}
	
	private void sendRegistrationToServer(String putId){
		String devId = doc.git().getDevId();
		SkyDataMap map = new SkyDataMap();
		map.put("DEV_ID", devId);
		map.put("PUT_ID", putId);
		// No callback and no wait popup, so the server's reply is never handled.
		SkyWebServiceCaller.webServiceAction(null, "mobcall", "setPutId" , map, false);
	}
}
