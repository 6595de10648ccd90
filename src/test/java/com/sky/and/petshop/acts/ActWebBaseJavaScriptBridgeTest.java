/*
 * Tests the page-to-app bridge of ActWebBase through the Web shadow. start() signs the user in and
 * opens a page with SWIPFE set, so swipe refresh begins enabled. Synchronous commands answer by
 * loading a javascript: call to the named callback, with JSON as its one argument. ask() runs one
 * command, settles, checks that exactly one script loaded, and parses that JSON. Commands without
 * a callback and malformed JSON produce no script, and they leave the screen as it was.
 */
package com.sky.and.petshop.acts;

import static com.sky.and.petshop.acts.ActWebBaseTest.open;
import static com.sky.and.petshop.acts.ActWebBaseTest.text;
import static com.sky.and.petshop.acts.ActWebBaseTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.doc;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(shadows = ActWebBaseTest.Web.class)
public class ActWebBaseJavaScriptBridgeTest extends AppCase {
	private Activity a;
	private ActWebBaseTest.Web w;

	private void start() throws Exception {
		phone(KNOWN);
		grantAll();
		ActWebBaseTest.signIn();
		a = open(phone, ActWebBase.class, "URL", "/mobview/my.sky", "SWIPFE", "true");
		w = web(a);
	}

	/** The page asks synchronously, on the WebView's own thread; the answer comes back through its callback. */
	private JSONObject ask(String json) throws Exception {
		// Cleared first so the size check counts only this command's script.
		w.loaded.clear();
		// A separate thread stands in for the WebView's own thread. join waits for it, and settle
		// then runs whatever the call left on the main looper.
		Thread page = new Thread(() -> w.bridge().actFromJavascriptSync(json));
		page.start();
		page.join();
		phone.settle();
		assertEquals(1, w.loaded.size());
		return new JSONObject(w.arg("cb"));
	}

	@Test
	public void syncCommandsAnswerThroughTheCallback() throws Exception {
		start();
		// The same Neo_ device id that DocTest expects for KNOWN.
		assertEquals("Neo_00000000-48ae-c478-48ae-c47800000000", ask("{WHAT:'getDevPutId',callback:'cb'}").getString("DEV_ID"));
		JSONObject base = ask("{WHAT:'getBaseParam',callback:'cb'}");
		assertEquals("1", base.getString("USR_SEQ"));
		assertEquals("테스트맘", base.getString("NICK"));
		assertEquals("ANDROID", base.getString("OS"));

		// setMyInfo stores the new info in doc as well as echoing it back.
		JSONObject set = ask("{WHAT:'setMyInfo',callback:'cb',INFO:{USR_SEQ:'1',USR_ID:'k1',NICK:'새이름',SEX:'F'}}");
		assertEquals("새이름", set.getString("NICK"));
		assertEquals("새이름", doc.git().getMyInfo().getAsString("NICK"));

		// A stored alarm for REL_SEQ 5, unread until almViewed marks it.
		SkyDataMap alm = new SkyDataMap("REL_SEQ", "5");
		DbHelper.getInstance().excuteSql("insertBasAlm", alm);
		// almViewed answers with an empty JSON object, and the unread badge count drops to 0.
		assertEquals(0, ask("{WHAT:'almViewed',callback:'cb',REL_SEQ:'5'}").length());
		assertEquals(0, DbHelper.getInstance().selectForMap("getBadgeInfo").getAsInt("ALM_UNRED_NUM"));

		// IsTop false turns swipe refresh off; true turns it back on.
		assertEquals(0, ask("{WHAT:'setCanSwife',callback:'cb',IsTop:'false'}").length());
		assertFalse(a.findViewById(R.id.swype).isEnabled());
		ask("{WHAT:'setCanSwife',callback:'cb',IsTop:'true'}");
		assertTrue(a.findViewById(R.id.swype).isEnabled());

		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+821012345678");
		// The line number +821012345678 comes back as 01012345678, with the +82 prefix replaced by
		// a leading 0.
		assertEquals("01012345678", ask("{WHAT:'getMobno',callback:'cb'}").getString("MOB_NO"));
	}

	/** No callback, no script; a JSON the page got wrong is ignored by both entries, and the screen stays. */
	@Test
	public void noCallbackAndBadJsonIgnored() throws Exception {
		start();
		w.loaded.clear();
		w.bridge().actFromJavascriptSync("{WHAT:'getBaseParam'}");
		// The missing closing brace makes this JSON unparsable, so finish never runs.
		w.bridge().actFromJavascript("{WHAT:'finish'");
		w.bridge().actFromJavascriptSync("{WHAT:'getBaseParam',callback:'cb'");
		phone.settle();
		assertTrue(w.loaded.isEmpty());
		assertSame(a, phone.top());
	}
}
