/*
 * Checks that SkyDataMap and SkyDataList survive a round trip through their trans string and
 * through org.json JSON, with maps and lists nested several levels deep, empty strings and an
 * empty list. Both tests start from the same sample built by sample().
 */
package com.sky.and.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Trans strings and JSON of SkyDataMap and SkyDataList (plain JVM classes). */
public class SkyDataMapTest {
	/**
	 * The photo list has an empty map between two filled ones, and URL holds '?', '&', '=' and
	 * '#', so separator-like characters inside values are covered.
	 */
	private static SkyDataMap sample() {
		SkyDataList photos = new SkyDataList();
		photos.add(new SkyDataMap("IMG_SEQ", "11"));
		photos.add(new SkyDataMap());
		photos.add(new SkyDataMap("IMG_SEQ", "12"));
		SkyDataMap pet = new SkyDataMap("NAME", "초코");
		pet.put("PHOTOS", photos);
		pet.put("OWNER", new SkyDataMap("NICK", "테스트맘"));
		SkyDataList pets = new SkyDataList();
		pets.add(pet);
		pets.add(new SkyDataMap("NAME", "보리"));
		SkyDataMap m = new SkyDataMap("URL", "/a.sky?x=1&y=2#top");
		m.put("EMPTY", "");
		m.put("NONE", new SkyDataList());
		m.put("PET", pet);
		m.put("PETS", pets);
		return m;
	}

	@Test
	public void nestedTransStringsRoundTrip() {
		SkyDataMap m = sample();
		assertEquals(m, new SkyDataMap(m.toTransString()));
		SkyDataList pets = m.getAsSkyList("PETS");
		assertEquals(pets, new SkyDataList(pets.toTransString()));
		// A plain "key=value" string is not read as a map and gives an empty one; a map's trans
		// string read as a list gives an empty list.
		assertTrue(new SkyDataMap("NAME=초코").isEmpty());
		assertTrue(new SkyDataList(m.toTransString()).isEmpty());
	}

	@Test
	public void nestedJsonRoundTripsBothWays() throws Exception {
		SkyDataMap m = sample();
		SkyDataMap back = new SkyDataMap();
		back.fromJson(new JSONObject(m.toJson().toString()));
		assertEquals(m, back);

		// Array entries that are not objects ("skip", 2, true) are dropped, leaving one tab; the
		// number 1 reads back as int 1 but is written out as the string "1".
		String json = "{\"tablist\":[{\"TITLE\":\"첫탭\",\"PAGEPARAM\":{\"TAB\":\"A\"}},\"skip\",2,true],\"inittabidx\":1}";
		SkyDataMap read = new SkyDataMap();
		read.fromJson(new JSONObject(json));
		assertEquals(1, read.getAsSkyList("tablist").size());
		assertEquals("A", read.getAsSkyList("tablist").get(0).getAsSkyMap("PAGEPARAM").getAsString("TAB"));
		assertEquals(1, read.getAsInt("inittabidx"));
		JSONObject out = read.toJson();
		assertEquals(1, out.getJSONArray("tablist").length());
		assertEquals("A", out.getJSONArray("tablist").getJSONObject(0).getJSONObject("PAGEPARAM").getString("TAB"));
		assertEquals("1", out.getString("inittabidx"));
		SkyDataList list = new SkyDataList();
		// An array inside an object inside an array must come back as the very same JSON text.
		list.fromJson(new JSONArray("[{\"A\":[{\"B\":\"1\"}]}]"));
		assertEquals("[{\"A\":[{\"B\":\"1\"}]}]", list.toJson().toString());
	}
}
