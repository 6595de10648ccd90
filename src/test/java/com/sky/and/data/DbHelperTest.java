/*
 * Runs named statements from the app's query file through the DbHelper singleton and checks the
 * results by reading rows back with other named statements. The tests cover four things: values
 * bound into token statements, one call running a statement over a whole list, clearing and
 * rebuilding the tables, and statements that have an unpaired '#'. Each result is judged only
 * through what later selects return, plus the DbHelper error log in the last test.
 */
package com.sky.and.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.sky.and.petshop.AppCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** DbHelper as the Application sets it up with src/main/res/xml/query.xml. */
public class DbHelperTest extends AppCase {
	/**
	 * Every statement goes through the same singleton, so inserts, updates and selects in one test
	 * all see one database.
	 */
	private static DbHelper db() {
		return DbHelper.getInstance();
	}

	/**
	 * Builds a menu row whose class is derived from the name, e.g. menu("m1", "") gives MNU_NM
	 * "m1", MNU_CLS "a.m1" and an empty MNU_ETC.
	 */
	private static SkyDataMap menu(String nm, String etc) {
		SkyDataMap m = new SkyDataMap("MNU_NM", nm);
		m.put("MNU_CLS", "a." + nm);
		m.put("MNU_ETC", etc);
		return m;
	}

	/**
	 * The unread count comes back as a string, so one unread alarm reads as "1", not 1.
	 */
	private static String unread() {
		return db().selectForMap("getBadgeInfo").getAsString("ALM_UNRED_NUM");
	}

	@Test
	public void tokenStatementBindsValuesByName() {
		// The text value holds a quote and a '#', and it must come back unchanged, so such
		// characters in a value do not break the statement.
		SkyDataMap alm = new SkyDataMap("REL_SEQ", "7");
		alm.put("CNT", "초코's #1 산책");
		// A value of one blank is expected to read back as null, as the assertion on IMG_SEQ below
		// checks.
		alm.put("IMG_SEQ", " ");
		alm.put("REG_DTM_TIME", "10:00");
		db().excuteSql("insertBasAlm", alm);
		SkyDataMap row = db().selectForList("selectBasAlmList").get(0);
		assertEquals("초코's #1 산책", row.getAsString("CNT"));
		assertEquals("7", row.getAsString("REL_SEQ"));
		assertEquals("10:00", row.getAsString("REG_DTM_TIME"));
		assertNull(row.get("IMG_SEQ"));
		assertEquals("1", unread());
		// REL_SEQ 8 matches no stored alarm, so the count stays "1"; marking REL_SEQ 7 read brings
		// it to "0".
		db().excuteSql("setReadYBasAlm", new SkyDataMap("REL_SEQ", "8"));
		assertEquals("1", unread());
		db().excuteSql("setReadYBasAlm", new SkyDataMap("REL_SEQ", "7"));
		assertEquals("0", unread());
	}

	@Test
	public void batchRunsTheStatementForEachMapOfTheList() {
		SkyDataList menus = new SkyDataList();
		menus.add(menu("m1", "TITLE=에이"));
		menus.add(menu("m2", "X=1|Y=2"));
		menus.add(menu("m3", "Z"));
		// Passing a list rather than a map runs insertMainMenu once per map, giving three rows
		// here.
		db().excuteSql("insertMainMenu", menus);
		SkyDataList rows = db().selectForList("getMainMenu");
		assertEquals(3, rows.size());
		for (int i = 0; i < 3; i++) {
			// Only the keys the test put are compared, so extra columns in the selected rows do
			// not matter; rows are matched by position, so getMainMenu must return them in insert
			// order.
			for (String k : menus.get(i).keySet()) assertEquals(menus.get(i).get(k), rows.get(i).get(k));
		}
	}

	@Test
	public void clearDatabaseEmptiesTablesAndRestoresInitRows() {
		db().excuteSql("insertMainMenu", menu("m1", ""));
		db().excuteSql("updateDevId", new SkyDataMap("DEV_ID", "Neo_x"));
		db().excuteSql("updateMyinfo", new SkyDataMap("USR_SEQ", "1"));
		// After clearing, the menu table is empty, but the device and user tables each get back
		// one row with empty fields, so the DEV_ID and USR_SEQ set above come back null.
		db().clearDatabase();
		assertEquals(0, db().selectForList("getMainMenu").size());
		SkyDataList dev = db().selectForList("getUid");
		assertEquals(1, dev.size());
		assertNull(dev.get(0).get("DEV_ID"));
		SkyDataList me = db().selectForList("getMyInfo");
		assertEquals(1, me.size());
		assertNull(me.get(0).get("USR_SEQ"));
	}

	@Test
	public void unpairedHashGivesNoStatement() {
		db().excuteSql("insertMainMenu", menu("m1", ""));
		// Reaches QueryLoader's private statement map to add two statements whose '#MNU_NM' has no
		// closing '#'. Neither select gives a result, and the delete leaves the row.
		Map<String, String> queries = ReflectionHelpers.getField(QueryLoader.getInstance(), "queries");
		queries.put("badSelect", "SELECT MNU_NM FROM TB_MAIN_MENU WHERE MNU_NM = #MNU_NM");
		queries.put("badDelete", "DELETE FROM TB_MAIN_MENU WHERE MNU_NM = #MNU_NM");
		SkyDataMap p = new SkyDataMap("MNU_NM", "m1");
		assertNull(db().selectForList("badSelect", p));
		assertNull(db().selectForMap("badSelect", p));
		db().excuteSql("badDelete", p);
		assertEquals(1, db().selectForList("getMainMenu").size());
	}

	/** A rebuild that fails part way keeps the old tables and rows, and the error is logged. */
	@Test
	public void failedRebuildKeepsTheTables() {
		db().excuteSql("insertMainMenu", menu("m1", ""));
		// A second CREATE for a table that already exists makes clearDatabase fail part way, and
		// the row inserted above must still be there.
		QueryLoader.getInstance().getCreateTableSqlList().add(new SkyDataMap("query", "CREATE TABLE TB_MAIN_MENU (X TEXT)"));
		db().clearDatabase();
		assertEquals(1, db().selectForList("getMainMenu").size());
		// Dropping a table that does not exist makes reInitalize fail as well, and the log must
		// hold an ERROR under the tag DbHelper that names TB_NONE.
		QueryLoader.getInstance().getDropSqlList().add(new SkyDataMap("query", "DROP TABLE TB_NONE"));
		db().reInitalize();
		assertEquals(1, db().selectForList("getMainMenu").size());
		assertTrue(ShadowLog.getLogsForTag("DbHelper").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.contains("TB_NONE")));
	}
}
