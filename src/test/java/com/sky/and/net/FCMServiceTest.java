/*
 * Feeds messages to FCMService.onMessageReceived on a phone that has reached the home screen
 * against the stub server's KNOWN data. The tests then check the alarm row stored in the database,
 * the new-alarm badges on the home screen, and whether the web page whose key matches the push got
 * a doPushProcessPage call. push() sends a SkyDataMap in trans form as the skydata extra, with an
 * optional notification JSON. The last test checks a push id the server lacks goes up when the app
 * starts.
 */
package com.sky.and.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.doc;
import com.sky.and.petshop.acts.ActHome;
import com.sky.and.petshop.acts.ActWebBase;
import com.sky.and.petshop.acts.ActWebBaseJavaScriptBridge;
import com.sky.and.petshop.acts.Starter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

public class FCMServiceTest extends AppCase {
	/**
	 * Grants all permissions first, so the start path does not stop at the permission screen. The
	 * cast fails if settling ends on any screen other than the home screen.
	 */
	private ActHome home() throws Exception {
		phone(KNOWN);
		grantAll();
		phone.launch(intent(Starter.class));
		phone.settle();
		return (ActHome) phone.top();
	}

	/** The push's skydata: a comment alarm for the page PAGE_KEY, with CNT when cnt is not null. */
	private static SkyDataMap skydata(String cnt, String pageKey) {
		// DATA is a nested map; the stored alarm keeps it as a trans string, which the first test
		// reads back with new SkyDataMap to find BRD_SEQ 77.
		SkyDataMap data = new SkyDataMap();
		data.put("BRD_SEQ", "77");
		SkyDataMap sky = new SkyDataMap();
		if (cnt != null) sky.put("CNT", cnt);
		sky.put("IMG_SEQ", "11");
		sky.put("REL_SEQ", "5");
		sky.put("DATA", data);
		sky.put("PAGE_KEY", pageKey);
		return sky;
	}

	/** FCM hands the app a message with this data. */
	private void push(SkyDataMap sky, String notification) throws Exception {
		Bundle b = new Bundle();
		// The extras travel as strings, so the map is sent in trans form inside a real
		// RemoteMessage built from the bundle.
		b.putString("skydata", sky.toTransString());
		if (notification != null) b.putString("notification", notification);
		new FCMService().onMessageReceived(new RemoteMessage(b));
		// settle() runs what the service posted to the main looper and any web calls before the
		// checks look at screens or rows.
		phone.settle();
	}

	private static SkyDataMap lastAlarm() {
		// Each test pushes once, so the first row of the alarm list is that push's alarm.
		SkyDataList rows = DbHelper.getInstance().selectForList("selectBasAlmList");
		return rows.get(0);
	}

	@Test
	public void pushStoresAlarmAndReachesItsPage() throws Exception {
		ActHome home = home();
		assertEquals(View.GONE, home.findViewById(R.id.tvHdrAlmNew).getVisibility());
		phone.tap(R.id.butMyinfo);
		WebView web = phone.top().findViewById(R.id.wvCont);
		((ActWebBaseJavaScriptBridge) shadowOf(web).getJavascriptInterface("android")).actFromJavascript("{\"WHAT\":\"setPageKey\",\"PAGE_KEY\":\"MYINFO\"}");
		phone.settle();
		push(skydata("댓글이 달렸습니다", "MYINFO"), null);
		assertTrue(phone.top() instanceof ActWebBase);
		// The matching page gets a javascript: URL calling doPushProcessPage whose arguments carry
		// the page key and the nested DATA with BRD_SEQ.
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:doPushProcessPage("));
		assertTrue(js, js.contains("MYINFO") && js.contains("BRD_SEQ"));
		SkyDataMap alarm = lastAlarm();
		assertEquals("댓글이 달렸습니다", alarm.getAsString("CNT"));
		assertEquals("11", alarm.getAsString("IMG_SEQ"));
		assertEquals("5", alarm.getAsString("REL_SEQ"));
		assertEquals("77", new SkyDataMap(alarm.getAsString("DATA")).getAsString("BRD_SEQ"));
		// Back on the home screen, both badges now show, because an unread alarm is stored.
		phone.back();
		assertEquals(home, phone.top());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvHdrAlmNew).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvAlmNew).getVisibility());
	}

	/** Without CNT the notification's body is the alarm text; the badge shows at once; another page's key reaches no page. */
	@Test
	public void bodyAsCntAndOtherPageKey() throws Exception {
		ActHome home = home();
		// Fragment 1 of the home screen holds a web page; with the key OTHER it must not get
		// doPushProcessPage, and no URL loaded at all also passes.
		WebView web = home.getFragmentView(1).findViewById(R.id.wvCont);
		// Without CNT, the body of the notification JSON becomes the stored alarm text.
		push(skydata(null, "OTHER"), "{\"title\":\"펫샵\",\"body\":\"새 소식\"}");
		assertEquals("새 소식", lastAlarm().getAsString("CNT"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tvHdrAlmNew).getVisibility());
		String url = shadowOf(web).getLastLoadedUrl();
		assertFalse(url, url != null && url.startsWith("javascript:doPushProcessPage("));
	}

	/** A push id kept on the device that the server's user lacks is sent to the server at the start. */
	@Test
	public void startSendsLocalPushIdToServer() throws Exception {
		phone(KNOWN);
		grantAll();
		// The push id is put into the device database before the start; the server's user 1 has
		// none, so the start must call setPutId with this device's DEV_ID.
		DbHelper.getInstance().excuteSql("updatePutId", new SkyDataMap("PUT_ID", "push-1"));
		phone.launch(intent(Starter.class));
		phone.settle();
		assertEquals(doc.git().getDevId(), phone.server.lastParam("setPutId").getAsString("DEV_ID"));
		// Reads the stub server's private user map to see that user 1 now holds the id.
		Map<String, SkyDataMap> users = ReflectionHelpers.getField(phone.server, "users");
		assertEquals("push-1", users.get("1").getAsString("PUT_ID"));
		assertNotNull(FirebaseApp.getInstance());
	}
}
