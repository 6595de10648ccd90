/*
 * Tests the JSON commands that a page sends through its web view's bridge to ScriptBridgeRunner.
 * Each test signs in and opens an ActWebBase list page. page() then sends a command from whichever
 * screen is on top and settles, so any started screens, toasts, outside intents and callback
 * scripts can be checked. The tests cover opening and closing screens, intents to outside apps
 * that depend on which URL schemes the shadow package manager resolves, and local SQL and
 * popup-throttle answers. These answers return as the JSON argument of a javascript callback.
 */
package com.sky.and.petshop.acts;

import static com.sky.and.petshop.acts.ActWebBaseTest.open;
import static com.sky.and.petshop.acts.ActWebBaseTest.text;
import static com.sky.and.petshop.acts.ActWebBaseTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;
import com.sky.and.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@Config(shadows = ActWebBaseTest.Web.class)
public class ScriptBridgeRunnerTest extends AppCase {
	/** The page of the top screen sends a command (JSON with single quotes, as org.json reads it). */
	private ActWebBaseTest.Web page(String json) throws Exception {
		// The top screen is read at each call, so after openSubOne the finish command goes to the
		// sub screen.
		ActWebBaseTest.Web w = web(phone.top());
		w.bridge().actFromJavascript(json);
		phone.settle();
		return w;
	}

	private Activity start() throws Exception {
		phone(KNOWN);
		grantAll();
		ActWebBaseTest.signIn();
		return open(phone, ActWebBase.class, "TITLE", "목록", "URL", "/mobview/list.sky");
	}

	@Test
	public void screenAndNavigationCommands() throws Exception {
		ActWebBase a = (ActWebBase) start();
		page("{WHAT:'setPageKey',PAGE_KEY:'board'}");
		assertTrue(a.isThisPage("board"));

		page("{WHAT:'openSubOne',ACTPARAM:{TITLE:'서브',URL:'/mobview/sub.sky'}}");
		Activity sub = phone.top();
		assertEquals("서브", text(sub, R.id.hdrTitle));
		assertEquals(phone.server.url() + "/mobview/sub.sky", web(sub).postedUrl);
		// The sub page's finish closes it. The list page below then gets a pageResume() script.
		page("{WHAT:'finish'}");
		assertSame(a, phone.top());
		assertEquals("javascript:pageResume()", web(a).getLastLoadedUrl());

		page("{WHAT:'openActTab',ACTPARAM:{MODULE:'mobcall',ID:'getPetTabInfo'}}");
		assertEquals("펫탭", text(phone.top(), R.id.hdrTitle));
		phone.back();

		page("{WHAT:'playYoutube',MOV_ID:'abc123'}");
		assertTrue(phone.top() instanceof ActYoutubePlayer);
		assertEquals("abc123", new SkyDataMap(phone.top().getIntent().getStringExtra("info")).getAsString("MOV_ID"));
		phone.back();
		// Without MOV_ID no player opens and a toast explains why.
		page("{WHAT:'playYoutube'}");
		assertSame(a, phone.top());
		assertEquals("동영상을 재생 할수 없습니다.", ShadowToast.getTextOfLatestToast());

		String img = phone.server.url() + "/mobfile/img/11";
		page("{WHAT:'imageView',URL:'" + img + "'}");
		assertTrue(phone.top() instanceof ActImageViewer);
		assertEquals(img, phone.top().getIntent().getStringExtra("URL"));
		phone.back();

		// With FINISH_YN Y the list closes behind the new screen, so one back leaves no screen at
		// all.
		page("{WHAT:'openActOne',FINISH_YN:'Y',ACTPARAM:{TITLE:'하나',URL:'/mobview/one.sky'}}");
		assertNotSame(a, phone.top());
		assertEquals("하나", text(phone.top(), R.id.hdrTitle));
		phone.back();
		assertNull(phone.top());
	}

	@Test
	public void outsideAppIntents() throws Exception {
		start();
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		String navi = "{WHAT:'openNavi',TITLE:'동물병원',LONG:'127.1',LATI:'37.5'}";
		// No app handles kakaonavi yet, so only a toast results. After handles() registers one,
		// the intent carries name, x and y as query parameters.
		page(navi);
		assertEquals("카카오 맵을 이용한 길안내에 실패 했습니다.", ShadowToast.getTextOfLatestToast());
		handles(pm, "kakaonavi");
		page(navi);
		Uri to = phone.outside.get(phone.outside.size() - 1).getData();
		assertEquals("kakaonavi", to.getScheme());
		assertEquals("동물병원", to.getQueryParameter("name"));
		assertEquals("127.1", to.getQueryParameter("x"));
		assertEquals("37.5", to.getQueryParameter("y"));

		String map = "{WHAT:'openMap',ADDR:'서울 중구',LONG:'126.9',LATI:'37.5'}";
		page(map);
		Intent naver = phone.outside.get(phone.outside.size() - 1);
		assertEquals("com.nhn.android.nmap", naver.getPackage());
		// The address goes into the title as UTF-8 percent-encoding, with a space as %20.
		assertEquals("navermaps://?menu=location&pinType=place&lat=37.5&lng=126.9&title=%EC%84%9C%EC%9A%B8%20%EC%A4%91%EA%B5%AC", naver.getDataString());
		// With checkActivities on, starting an intent that no activity resolves throws. The second
		// openMap then ends on the market listing, for which a handler is registered.
		shadowOf(app).checkActivities(true);
		handles(pm, "market");
		page(map);
		assertEquals("market://details?id=com.nhn.android.nmap", phone.outside.get(phone.outside.size() - 1).getDataString());

		page("{WHAT:'openYouTubeForUpload'}");
		assertEquals("유튜브가 설치되어 있지 않습니다.\n유튜브를 설치하시고 다시 시도하세요.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Registers a fake activity whose VIEW/DEFAULT filter matches the scheme, so intents with that
	 * scheme resolve. The local app hides the test's field.
	 */
	private void handles(ShadowPackageManager pm, String scheme) throws Exception {
		ComponentName app = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Main");
		pm.addActivityIfNotPresent(app);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme(scheme);
		pm.addIntentFilterForActivity(app, f);
	}

	@Test
	public void localSqlAndCanPopupCallbacks() throws Exception {
		start();
		// Inserts two alarm rows, 5 and 6. The list query returns row 6 first, and the badge
		// counts both as unread.
		for (String rel : new String[] {"5", "6"}) {
			SkyDataMap alm = new SkyDataMap("REL_SEQ", rel);
			alm.put("CNT", "댓글 " + rel);
			DbHelper.getInstance().excuteSql("insertBasAlm", alm);
		}
		// arg gives the text argument of the named callback's script, parsed here as JSON.
		JSONArray rows = new JSONArray(page("{WHAT:'getSqlResultAsList',SQL_ID:'selectBasAlmList',CALLBACK:'onList'}").arg("onList"));
		assertEquals(2, rows.length());
		assertEquals("댓글 6", rows.getJSONObject(0).getString("CNT"));
		JSONObject badge = new JSONObject(page("{WHAT:'getSqlResultAsMap',SQL_ID:'getBadgeInfo',CALLBACK:'onBadge'}").arg("onBadge"));
		assertEquals("2", badge.getString("ALM_UNRED_NUM"));

		ActWebBaseTest.Web w = page("{WHAT:'canPopup',CALLBACK:'onPop',KIND:'ad'}");
		JSONObject pop = new JSONObject(w.arg("onPop"));
		assertEquals("Y", pop.getString("CAN_POP_YN"));
		assertEquals("ad", pop.getString("KIND"));
		w.loaded.clear();
		page("{WHAT:'canPopup',CALLBACK:'onPop'}");
		assertTrue(w.loaded.isEmpty());
		// Backdates LAST_POP by one minute more than POP_LEAD_MIN, in milliseconds, so the next
		// canPopup is past the limit and answers Y again.
		long before = Calendar.getInstance().getTimeInMillis() - (ScriptBridgeRunner.POP_LEAD_MIN + 1) * 60000L;
		Util.saveDocDat("LAST_POP", new SkyDataMap("TIMESTAMP", String.valueOf(before)));
		page("{WHAT:'canPopup',CALLBACK:'onPop'}");
		assertEquals("Y", new JSONObject(w.arg("onPop")).getString("CAN_POP_YN"));
	}
}
