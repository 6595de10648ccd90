/*
 * Tests the device values that doc keeps in the local database and caches in memory: the device
 * id, the push token, main menus, board kinds, the HTTP host, and the ad and age flags. Each test
 * gets doc through doc.git() and often changes rows directly through DbHelper's named queries. It
 * then checks what doc returns, both from the same doc and after newDoc(). newDoc() sets the
 * Application again, so a value that outlives it is held in the database rather than only in
 * memory.
 */
package com.sky.and.petshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.Base.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** doc's cache over the local database, as the Application sets it up. */
public class DocTest extends AppCase {
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The test's direct handle on the local database. It is used to change rows underneath doc and
	 * to read back what doc wrote.
	 */
	private static DbHelper db() {
		return DbHelper.getInstance();
	}

	/** A fresh doc, as after the app's next start. */
	private doc newDoc() {
		doc.setApplication(app);
		return doc.git();
	}

	/**
	 * Builds a two-column row, the shape that setMainMenus and setBrdKnds take.
	 */
	private static SkyDataMap row(String k1, String v1, String k2, String v2) {
		SkyDataMap m = new SkyDataMap(k1, v1);
		m.put(k2, v2);
		return m;
	}

	@Test
	public void devIdIsMadeOnceWithNeoPrefix() {
		// With ANDROID_ID set to KNOWN, the first getDevId builds the Neo_ id that server.json
		// expects for this device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, KNOWN);
		String id = doc.git().getDevId();
		assertEquals("Neo_00000000-48ae-c478-48ae-c47800000000", id); // server.json's device
		// A different ANDROID_ID after the id is stored changes nothing, so the id comes from the
		// database, not from the current setting.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other-phone");
		assertEquals(id, newDoc().getDevId());
		// Once the stored DEV_ID lacks the Neo_ prefix, getDevId makes a new Neo_ id and writes it
		// back to the getUid row.
		db().excuteSql("updateDevId", new SkyDataMap("DEV_ID", "0123-old"));
		String other = doc.git().getDevId();
		assertTrue(other.startsWith("Neo_") && !other.equals(id));
		assertEquals(other, db().selectForMap("getUid").getAsString("DEV_ID"));
	}

	@Test
	public void checkPutIdKeepsOnlyTheServersId() {
		// An empty token never matches. A stored token matches only the same string, and a
		// mismatch clears PUT_ID to the empty string.
		assertFalse(doc.git().checkPutId(""));
		db().excuteSql("updatePutId", new SkyDataMap("PUT_ID", "tok-1"));
		assertTrue(doc.git().checkPutId("tok-1"));
		assertEquals("tok-1", db().selectForMap("selectPutId").getAsString("PUT_ID"));
		assertFalse(doc.git().checkPutId("tok-2"));
		assertEquals("", db().selectForMap("selectPutId").getAsString("PUT_ID"));
	}

	@Test
	public void mainMenusAndBoardKindsAreKeptInTheDatabase() {
		assertNull(doc.git().getMemnuIntentAsSkyDataMap("a.Setting"));
		SkyDataList menus = new SkyDataList();
		SkyDataMap m1 = row("MNU_NM", "word_ok", "MNU_CLS", "a.Setting");
		// MNU_ETC is split on | into KEY=VALUE pairs. A bare key such as FLAG is still present in
		// the map.
		m1.put("MNU_ETC", "TITLE=설정|PUSH=Y|FLAG");
		menus.add(m1);
		menus.add(row("MNU_NM", "word_cancel", "MNU_CLS", "a.Notice"));
		doc.git().setMainMenus(menus);
		SkyDataList kinds = new SkyDataList();
		kinds.add(row("BRD_KND_CD", "QNA", "BRD_KND_NM", "질문"));
		kinds.add(row("BRD_KND_CD", "FREE", "BRD_KND_NM", "자유"));
		doc.git().setBrdKnds(kinds);

		doc d = newDoc();
		assertEquals(2, d.getMainMenus().size());
		SkyDataMap setting = d.getMemnuIntentAsSkyDataMap("a.Setting");
		assertEquals("설정", setting.getAsString("TITLE"));
		assertEquals("Y", setting.getAsString("PUSH"));
		assertTrue(setting.containsKey("FLAG"));
		// A menu without TITLE in MNU_ETC takes its title from the string resource named by
		// MNU_NM.
		assertEquals(app.getString(R.string.word_cancel), d.getMemnuIntentAsSkyDataMap("a.Notice").getAsString("TITLE"));
		assertNull(d.getMemnuIntentAsSkyDataMap("a.None"));
		assertEquals("자유", d.getBrdKnd("FREE").getAsString("BRD_KND_NM"));
		assertNull(d.getBrdKnd("NONE"));
	}

	@Test
	public void httpHostSettingOutlivesTheDoc() {
		// Until setHttpHost is called, the host is the HttpHost string resource.
		assertEquals(app.getString(R.string.HttpHost), doc.git().getHttpHost());
		doc.git().setHttpHost("http://127.0.0.1:1234");
		assertEquals("http://127.0.0.1:1234", newDoc().getHttpHost());
	}

	@Test
	public void adAndAgeFlagsComeFromTheDeviceRow() {
		assertTrue(doc.git().isAdPush());
		assertEquals(10, doc.git().getMinAge());
		// The SQL changes TB_DEV_INF behind doc's back, which shows where each flag is read from:
		// ETC1 for ad push and MIN_AGE for the age.
		db().getWritableDatabase().execSQL("UPDATE TB_DEV_INF SET ETC1 = 'N', MIN_AGE = 19");
		assertTrue(doc.git().isAdPush()); // cached until setNullAdAAge
		doc.git().setNullAdAAge();
		assertFalse(doc.git().isAdPush());
		assertEquals(19, doc.git().getMinAge());
		db().getWritableDatabase().execSQL("UPDATE TB_DEV_INF SET ETC1 = 'Y'");
		// A new doc rereads the row without needing setNullAdAAge.
		assertTrue(newDoc().isAdPush());
	}
}
