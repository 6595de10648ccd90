/*
 * Turns incoming Firebase data messages into a SkyDataMap and hands it, with any parsed
 * notification payload, to PushProcessor. The "skydata" entry is read as a trans-string and the
 * "notification" entry as JSON.
 */
package com.sky.and.net;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.PushProcessor;
import com.sky.and.util.Util;

import java.util.Map;

import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService{

	private static final String TAG = "MyFirebaseMsgService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Messages without a data payload are ignored.
		if (remoteMessage.getData().size() > 0) {
			Util.log(TAG, "Message data payload: " + remoteMessage.getData());
			Map<String, String> msgMap = remoteMessage.getData();
			String skyDataSt = msgMap.get("skydata");
			SkyDataMap skyData = new SkyDataMap();
			if(skyDataSt != null){
				skyData.parseFromTransSt(skyDataSt);
			}
			// the notification payload's body fills "CNT" when skydata has none
			SkyDataMap notiData = null;
			String notiSt = msgMap.get("notification");
			if(notiSt!=null && !"".equals(notiSt)){
				Util.log("Notification followed !!!");
				try{
					JSONObject obj = new JSONObject(notiSt);
					notiData = Util.toSkyDataMapFromJson(obj);
					if(!skyData.checkSt("CNT")){
						skyData.put("CNT", notiData.getAsString("body"));
					}
				}catch(Exception e){
					Util.log("Error in Notification parse and process !!!");
				}
			}
			
			// notiData stays null when there is no notification entry or its conversion fails.
			handleData(skyData, notiData);
		}
	}

	private void handleData(SkyDataMap data, SkyDataMap parsedNotification) {
		Util.log(TAG , data.toString());
		PushProcessor.git().processLogics(data, parsedNotification);
	}
}
