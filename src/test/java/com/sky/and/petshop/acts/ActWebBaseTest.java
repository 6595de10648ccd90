/*
 * Tests how ActWebBase loads its URL and sets its header, using the Web shadow that @Config
 * installs on every WebView. It also holds static helpers that the other web test classes share.
 * Relative URLs are posted to the stub server's url plus the path. The form body is
 * SKY_WEB_CALL_PARAMETER with the URL-encoded map of base fields (user, OS) merged with PAGEPARAM.
 * Absolute URLs are posted unchanged, while the Google OAuth URL is loaded with GET. Header
 * buttons call page callbacks as javascript: loads.
 */
package com.sky.and.petshop.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Phone;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.doc;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Config(shadows = ActWebBaseTest.Web.class)
public class ActWebBaseTest extends AppCase {
	/** Robolectric's WebView keeps only the last URL and drops postUrl: this one records both. */
	@Implements(WebView.class)
	public static class Web extends ShadowWebView {
		/**
		 * Every loadUrl in order, javascript: scripts included.
		 */
		public final List<String> loaded = new ArrayList<>();
		/**
		 * Only the latest postUrl is kept; each post overwrites these two fields.
		 */
		public String postedUrl;
		public byte[] posted;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			// super is not called, so nothing is really posted; the call is only recorded.
			postedUrl = url;
			posted = data;
		}

		@Override
		@Implementation
		protected void loadUrl(String url) {
			loaded.add(url);
			// super keeps getLastLoadedUrl current, which arg reads.
			super.loadUrl(url);
		}

		/** The form the page got, as the server reads it. */
		public SkyDataMap form() throws Exception {
			// Needs an earlier postUrl; otherwise posted is null.
			String body = new String(posted, StandardCharsets.UTF_8);
			assertTrue(body.startsWith("SKY_WEB_CALL_PARAMETER="));
			// Strips the prefix, URL-decodes the rest as UTF-8 and parses it as a SkyDataMap
			// string.
			return new SkyDataMap(URLDecoder.decode(body.substring("SKY_WEB_CALL_PARAMETER=".length()), "UTF-8"));
		}

		/** The one string argument (without newlines) of the last script run, which must call fn. */
		public String arg(String fn) {
			String js = getLastLoadedUrl();
			assertTrue(js, js.startsWith("javascript:" + fn + "('") && js.endsWith("')"));
			String a = js.substring(("javascript:" + fn + "('").length(), js.length() - 2);
			StringBuilder sb = new StringBuilder();
			// Each backslash is dropped and the next character kept as is. For example, {\"A\":1}
			// becomes {"A":1}, and \\ becomes a single backslash.
			for (int i = 0; i < a.length(); i++) sb.append(a.charAt(i) == '\\' ? a.charAt(++i) : a.charAt(i));
			return sb.toString();
		}

		public ActWebBaseJavaScriptBridge bridge() {
			// The bridge object the activity registered under the JavaScript name android.
			return (ActWebBaseJavaScriptBridge) getJavascriptInterface("android");
		}
	}

	static Web web(View page) {
		// Shadow.extract yields Web only in classes that install it with @Config, as all three web
		// test classes do.
		return Shadow.extract(page.findViewById(R.id.wvCont));
	}

	static Web web(Activity a) {
		return web(a.getWindow().getDecorView());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The signed-in user of server.json, as Starter stores it. */
	static void signIn() {
		SkyDataMap me = new SkyDataMap();
		me.put("USR_SEQ", "1");
		me.put("USR_ID", "k1");
		me.put("NICK", "테스트맘");
		me.put("SEX", "F");
		doc.git().setMyInfo(me);
	}

	/** Opens ActWebBase with the ACTPARAM given as key, value pairs (a SkyDataMap value stays a map). */
	static Activity open(Phone phone, Class<?> cls, Object... kv) throws Exception {
		SkyDataMap p = new SkyDataMap();
		// Values go in as given, so a SkyDataMap value nests inside ACTPARAM. kv needs an even
		// length, or kv[i + 1] throws.
		for (int i = 0; i < kv.length; i += 2) p.put((String) kv[i], kv[i + 1]);
		// ACTPARAM travels as the map's transport string, the form ActWebBase reads back.
		Activity a = phone.launch(new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("ACTPARAM", p.toTransString()));
		phone.settle();
		return a;
	}

	@Test
	public void postsUrlWithBaseAndPageParamsAndSetsHeader() throws Exception {
		phone(KNOWN);
		grantAll();
		signIn();
		// PREV_ICO shows the back button, RIGHT_ST labels the right button, SWIPFE enables swipe
		// refresh, and PAGEPARAM's fields join the posted form.
		Activity a = open(phone, ActWebBase.class, "TITLE", "약관", "URL", "/mobview/terms.sky", "PREV_ICO", "true", "RIGHT_ST", "동의",
				"SWIPFE", "true", "PAGEPARAM", new SkyDataMap("KAKAO_ID", "k9"));
		Web w = web(a);
		// A relative URL is posted to the stub server's url plus the path.
		assertEquals(phone.server.url() + "/mobview/terms.sky", w.postedUrl);
		SkyDataMap form = w.form();
		assertEquals("1", form.getAsString("USR_SEQ"));
		assertEquals("테스트맘", form.getAsString("NICK"));
		assertEquals("ANDROID", form.getAsString("OS"));
		// KAKAO_ID came from PAGEPARAM, posted next to the signed-in user's fields.
		assertEquals("k9", form.getAsString("KAKAO_ID"));
		assertEquals("약관", text(a, R.id.hdrTitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.hdrLeft).getVisibility());
		TextView right = a.findViewById(R.id.hdrRight);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("동의", right.getText().toString());
		assertTrue(((SwipeRefreshLayout) a.findViewById(R.id.swype)).isEnabled());
	}

	@Test
	public void absoluteUrlPostedAsIsAndGoogleOauthLoadedWithGet() throws Exception {
		phone(KNOWN);
		grantAll();
		Web w = web(open(phone, ActWebBase.class, "URL", "http://127.0.0.1:1/x.sky"));
		assertEquals("http://127.0.0.1:1/x.sky", w.postedUrl);
		String oauth = "https://accounts.google.com/o/oauth2/auth?client_id=a";
		w = web(open(phone, ActWebBase.class, "URL", oauth));
		// The OAuth URL is not posted at all; it is loaded with GET instead.
		assertNull(w.postedUrl);
		assertEquals(oauth, w.getLastLoadedUrl());
	}

	/** Header without back button; the right button's and the hamburger's callbacks; a push reaches the page; back closes. */
	@Test
	public void headerButtonsCallThePage() throws Exception {
		phone(KNOWN);
		grantAll();
		Activity a = open(phone, ActWebBase.class, "TITLE", "글", "URL", "/mobview/a.sky", "RIGHT_ST", "저장");
		Web w = web(a);
		// Without PREV_ICO the back button is hidden, and without SWIPFE swipe refresh is off.
		assertEquals(View.GONE, a.findViewById(R.id.hdrLeft).getVisibility());
		assertFalse(a.findViewById(R.id.swype).isEnabled());
		phone.tap(R.id.hdrRight);
		// Before any callback is set, tapping the right button runs no script.
		assertTrue(w.loaded.isEmpty());

		// setHeader changes the right button's label and callback and keeps the title.
		w.bridge().actFromJavascript("{WHAT:'setHeader',RIGHT_ST:'완료',RIGHT_CALLBACK:'onSave'}");
		phone.settle();
		phone.tap(R.id.hdrRight);
		assertEquals("글", text(a, R.id.hdrTitle));
		assertEquals("완료", text(a, R.id.hdrRight));
		assertEquals("javascript:onSave()", w.getLastLoadedUrl());

		w.bridge().actFromJavascript("{WHAT:'setRightHamberg',SHOW_YN:'Y',CALLBACK:'onMenu'}");
		phone.settle();
		phone.tap(R.id.hdrHamberg);
		// Showing the hamburger hides the right button.
		assertEquals(View.GONE, a.findViewById(R.id.hdrRight).getVisibility());
		assertEquals("javascript:onMenu()", w.getLastLoadedUrl());
		w.bridge().actFromJavascript("{WHAT:'setRightHamberg',SHOW_YN:'N'}");
		phone.settle();
		assertEquals(View.GONE, a.findViewById(R.id.hdrHamberg).getVisibility());

		((ActWebBase) a).doPushProcessByAct(new SkyDataMap("MSG", "새 글"));
		phone.settle();
		// The push map reaches the page as JSON, the one argument of doPushProcessPage.
		assertEquals("{\"MSG\":\"새 글\"}", w.arg("doPushProcessPage"));
		// Tapping hdrLeft finishes the page, and no activity is left.
		phone.tap(R.id.hdrLeft);
		assertNull(phone.top());
	}
}
