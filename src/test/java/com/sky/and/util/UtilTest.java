/*
 * Checks the Util helpers for resource strings, #KEY# templates, javascript: URL building, saved
 * document data and ARIA encryption. The nested() fixture mixes plain values, a list of maps and
 * an inner map, and the pet name carries & and double quotes, so saving and encryption must keep
 * all three kinds intact.
 */
package com.sky.and.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;

import org.junit.Test;

/** The Util rules the screens and the web calls rest on. */
public class UtilTest extends AppCase {
	/**
	 * Each call builds a new map, so a test compares two separate copies by content.
	 */
	private static SkyDataMap nested() {
		SkyDataMap m = new SkyDataMap("NICK", "테스트맘");
		m.put("USR_SEQ", "1");
		SkyDataList pets = new SkyDataList();
		pets.add(new SkyDataMap("NAME", "초코 & \"보리\""));
		m.put("PETS", pets);
		m.put("PRF", new SkyDataMap("IMG_SEQ", "11"));
		return m;
	}

	@Test
	public void stringsComeFromResourcesOrStayAsTheyAre() {
		assertEquals("확인", Util.getString("word_ok"));
		// A string that is not a resource name comes back unchanged.
		assertEquals("산책 중", Util.getString("산책 중"));
		SkyDataMap me = new SkyDataMap("NICK", "테스트맘");
		me.put("BAD_UNTIL", "2024-12-31");
		me.put("SEX", "F");
		// Each #KEY# is filled from the map, and keys the form does not use, such as SEX, are
		// ignored.
		assertEquals("테스트맘님은 2024-12-31까지 이용이 제한되었습니다.", Util.getString(R.string.form_bad_until, me));
		// A key missing from the map leaves its #KEY# placeholder as written.
		assertEquals("테스트맘님은 #BAD_UNTIL#까지 이용이 제한되었습니다.", Util.getString(R.string.form_bad_until, new SkyDataMap("NICK", "테스트맘")));
	}

	@Test
	public void javaScriptCallEscapesEachArgument() {
		assertEquals("javascript:fn()", Util.makeCallJavaScript("fn"));
		// Each argument is single-quoted, with ', ", \, newline and CR backslash-escaped, and a
		// null argument becomes ''.
		assertEquals("javascript:cb('it\\'s','a\\\"b\\\\c\\nd\\r','')",
				Util.makeCallJavaScript("cb", "it's", "a\"b\\c\nd\r", null));
		assertEquals("javascript:cb('\\u2028')", Util.makeCallJavaScript("cb", "\u2028"));
		// loadUrl percent-decodes a javascript: URL, so "%27" must not reach it as it is
		assertEquals("javascript:cb('/a\\u002520b\\u002527')", Util.makeCallJavaScript("cb", "/a%20b%27"));
	}

	@Test
	public void docDataKeepsNestedMaps() {
		assertNull(Util.getDocDatAsMap("MI"));
		Util.saveDocDat("MI", nested());
		assertEquals(nested(), Util.getDocDatAsMap("MI"));
		// Saving under the same name replaces the whole map; it does not merge into the old one.
		Util.saveDocDat("MI", new SkyDataMap("USR_SEQ", "2"));
		assertEquals(new SkyDataMap("USR_SEQ", "2"), Util.getDocDatAsMap("MI"));
	}

	@Test
	public void ariaRoundTripNeedsTheSameKey() {
		String key = Util.makeEncKey();
		assertNotEquals(key, Util.makeEncKey());
		String enc = Util.encAria(nested(), key);
		assertFalse(enc.contains("CHANG_MAP"));
		assertEquals(nested(), Util.decAria(enc, key));
		// A wrong key yields a different map rather than throwing, while text that is not Base64
		// yields null.
		assertNotEquals(nested(), Util.decAria(enc, "another-key"));
		assertNull(Util.decAria("not base64 !!", key));
	}
}
