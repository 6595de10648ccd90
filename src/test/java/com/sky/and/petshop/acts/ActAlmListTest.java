/*
 * Tests the alarm list screen over rows put straight into the local database with insertBasAlm.
 * The list shows the last inserted row first. A row whose DATA holds the openSubOne action opens
 * ActWebBase with that URL and TITLE. tvHdrRR switches edit mode, where taps select rows, select
 * all marks every row, and delete removes the selected rows from both the database and the list.
 */
package com.sky.and.petshop.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;

import org.junit.Test;

public class ActAlmListTest extends AppCase {
	/** An alarm row as a push stores it (query.xml's insertBasAlm). */
	private static void alarm(String relSeq, String cnt, String data) {
		// The day and time are fixed so the list's joined "day time" text can be asserted.
		SkyDataMap m = new SkyDataMap();
		m.put("REL_SEQ", relSeq);
		m.put("CNT", cnt);
		m.put("DATA", data);
		m.put("REG_DTM_DAY", "2026.08.01");
		m.put("REG_DTM_TIME", "10:00");
		DbHelper.getInstance().excuteSql("insertBasAlm", m);
	}

	/**
	 * Reads the stored rows apart from the screen, so deletions are checked in the database
	 * itself.
	 */
	private static SkyDataList stored() {
		return DbHelper.getInstance().selectForList("selectBasAlmList");
	}

	private void open() throws Exception {
		phone(KNOWN);
		grantAll();
	}

	/**
	 * Tests search the returned string for row texts and compare their positions to check order.
	 */
	private String shown() throws Exception {
		return phone.show(null);
	}

	/** Taps the row at this position of the list as laid out now (newest first). */
	private void tapRow(int pos) throws Exception {
		// Called first so the list is laid out; getChildAt counts only the rows the ListView has
		// created.
		shown();
		((ListView) phone.top().findViewById(R.id.lstMain)).getChildAt(pos).findViewById(R.id.layOne).performClick();
		phone.settle();
	}

	@Test
	public void rowsOpenEditSelectAllDelete() throws Exception {
		open();
		SkyDataMap act = new SkyDataMap();
		act.put("action", "openSubOne");
		act.put("URL", "/mobview/note.sky");
		act.put("TITLE", "알림글");
		// DATA carries the action map in its transport string form. The second alarm has no DATA
		// at all.
		alarm("7", "댓글이 달렸어요", act.toTransString());
		alarm("8", "좋아요를 받았어요", null);
		phone.launch(intent(ActAlmList.class));
		phone.settle();
		String list = shown();
		// Alarm 8 was inserted after alarm 7, so its text comes earlier in the shown list.
		assertTrue(list, list.indexOf("좋아요를 받았어요") < list.indexOf("댓글이 달렸어요"));
		assertTrue(list, list.contains("2026.08.01 10:00"));

		// Row 1 is the older alarm 7, the one whose DATA says openSubOne.
		tapRow(1);
		ActWebBase web = (ActWebBase) phone.top();
		assertEquals("/mobview/note.sky", new SkyDataMap(web.getIntent().getStringExtra("ACTPARAM")).getAsString("URL"));
		assertEquals("알림글", ((TextView) web.findViewById(R.id.hdrTitle)).getText().toString());
		phone.back();

		// Entering edit mode shows layEdit and relabels the header's right button.
		phone.tap(R.id.tvHdrRR);
		assertEquals(View.VISIBLE, phone.top().findViewById(R.id.layEdit).getVisibility());
		assertEquals("완료", ((TextView) phone.top().findViewById(R.id.tvHdrRR)).getText().toString());
		phone.tap(R.id.butSelectAll);
		phone.tap(R.id.butDel);
		assertEquals(0, stored().size());
		assertTrue(shown().contains(app.getString(R.string.senten_nodata)));
	}

	@Test
	public void editRules() throws Exception {
		open();
		alarm("5", "첫째", new SkyDataMap("action", "openUnknown").toTransString());
		alarm("6", "둘째", null);
		alarm("7", "셋째", null);
		phone.launch(intent(ActAlmList.class));
		phone.settle();

		// outside edit mode a row without a known action opens nothing
		tapRow(2);
		// Row 2 is the alarm with the unknown action and row 1 is the one with no DATA; neither
		// tap leaves the list.
		tapRow(1);
		assertTrue(phone.top() instanceof ActAlmList);

		// leaving edit mode drops the selection: delete then removes nothing
		phone.tap(R.id.tvHdrRR);
		phone.tap(R.id.butSelectAll);
		phone.tap(R.id.tvHdrRR);
		assertEquals(View.GONE, phone.top().findViewById(R.id.layEdit).getVisibility());
		phone.tap(R.id.tvHdrRR);
		phone.tap(R.id.butDel);
		assertEquals(3, stored().size());

		// one tapped row goes, from the database and from the list
		tapRow(1);
		// In edit mode the tap on row 1 only selects it, so delete removes just that row.
		phone.tap(R.id.butDel);
		assertEquals(2, stored().size());
		// What remains, newest first, is the third alarm and then the first, so the first sits at
		// index 1.
		assertEquals("첫째", stored().get(1).getAsString("CNT"));
		String list = shown();
		assertFalse(list, list.contains("둘째"));
		assertTrue(list, list.contains("첫째") && list.contains("셋째"));
	}
}
