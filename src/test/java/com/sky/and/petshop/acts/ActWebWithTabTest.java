/*
 * Tests ActWebWithTab, a screen whose tab list comes from a server call named by MODULE and ID in
 * its ACTPARAM, run under Robolectric with the Web shadow standing in for each page's WebView. The
 * reply fills the tab strip titles and the header title, and a ViewPager holds one web fragment
 * per tab; a tab that has not been shown has posted nothing. goTab moves the pager and loads that
 * tab's page. The tests also cover header fields, an out-of-range goTab, the right button, an
 * unknown request, resetActParam and a screen with no tabs.
 */
package com.sky.and.petshop.acts;

import static com.sky.and.petshop.acts.ActWebBaseTest.open;
import static com.sky.and.petshop.acts.ActWebBaseTest.text;
import static com.sky.and.petshop.acts.ActWebBaseTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@Config(shadows = ActWebBaseTest.Web.class)
public class ActWebWithTabTest extends AppCase {
	/**
	 * Walks the view tree depth first and collects the text of every view with id tvText, so
	 * titles come out in child order. A tvText that is not a TextView would throw
	 * ClassCastException.
	 */
	private static List<String> tabTitles(View v, List<String> out) {
		if (v.getId() == R.id.tvText) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tabTitles(((ViewGroup) v).getChildAt(i), out);
		}
		return out;
	}

	/**
	 * Builds a SkyDataMap from alternating keys and values, e.g. ("INDEX", "2") gives INDEX=2. An
	 * odd count throws at kv[i + 1].
	 */
	private static SkyDataMap map(String... kv) {
		SkyDataMap m = new SkyDataMap();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void tabsOfTheCallTitleAndGoTab() throws Exception {
		phone(KNOWN);
		grantAll();
		ActWebBaseTest.signIn();
		ActWebWithTab a = (ActWebWithTab) open(phone, ActWebWithTab.class, "MODULE", "mobcall", "ID", "getPetTabInfo",
				"PAGEPARAM", map("PET_SEQ", "7"));
		assertEquals("7", phone.server.lastParam("getPetTabInfo").getAsString("PET_SEQ"));
		assertEquals("[노트, 앨범, 산책]", tabTitles(a.findViewById(R.id.jcyAction), new ArrayList<>()).toString());
		assertEquals("펫탭", text(a, R.id.hdrTitle));
		ViewPager pager = a.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		ActWebBaseTest.Web first = web(a.getFragmentView(0));
		assertEquals(phone.server.url() + "/mobview/note.sky", first.postedUrl);
		assertEquals("7", first.form().getAsString("PET_SEQ"));
		// The third tab's web view exists but has posted no URL until its tab is reached.
		assertNull(web(a.getFragmentView(2)).postedUrl);

		// INDEX is given as text. settle lets the newly shown tab post its page before the asserts
		// run.
		a.goTab(map("INDEX", "2"));
		phone.settle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(phone.server.url() + "/mobview/walk.sky", web(a.getFragmentView(2)).postedUrl);
	}

	/** Header of ACTPARAM, goTab out of range, the right button on the current tab, a server error, resetActParam. */
	@Test
	public void headerRangeErrorAndReset() throws Exception {
		phone(KNOWN);
		grantAll();
		ActWebBaseTest.signIn();
		ActWebWithTab a = (ActWebWithTab) open(phone, ActWebWithTab.class, "MODULE", "mobcall", "ID", "getPetTabInfo",
				"TITLE", "처음", "PREV_ICO", "true", "RIGHT_ST", "추가", "RIGHT_CALLBACK", "onAdd");
		assertEquals(View.VISIBLE, a.findViewById(R.id.hdrLeft).getVisibility());
		assertEquals("추가", text(a, R.id.hdrRight));
		ViewPager pager = a.findViewById(R.id.pager);
		a.goTab(map("INDEX", "1"));
		a.goTab(map("INDEX", "3"));
		phone.tap(R.id.hdrRight);
		assertEquals(1, pager.getCurrentItem());
		// The right button runs RIGHT_CALLBACK as a script in the web view of the current tab.
		assertEquals("javascript:onAdd()", web(a.getFragmentView(1)).getLastLoadedUrl());

		a.resetActParam(map("MODULE", "mobcall", "ID", "getUnknown"));
		phone.settle();
		assertEquals("알 수 없는 요청입니다 : mobcall/getUnknown", ShadowToast.getTextOfLatestToast());
		a.resetActParam(map("MODULE", "mobcall", "ID", "getHomeData"));
		phone.settle();
		assertEquals("[첫탭, 둘탭]", tabTitles(a.findViewById(R.id.jcyAction), new ArrayList<>()).toString());
		assertEquals("홈타이틀", text(a, R.id.hdrTitle));
		// The pager stays on index 1 after resetActParam rebuilds the strip with two tabs, and
		// that tab's page is posted.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(phone.server.url() + "/mobview/b.sky", web(a.getFragmentView(1)).postedUrl);
	}

	/** The tab list did not come: the right button and a return to the screen do nothing. */
	@Test
	public void noTabsYet() throws Exception {
		phone(KNOWN);
		grantAll();
		// No signIn is done and the ID is unknown, so no tab list arrives.
		ActWebWithTab a = (ActWebWithTab) open(phone, ActWebWithTab.class, "MODULE", "mobcall", "ID", "getUnknown",
				"RIGHT_ST", "추가", "RIGHT_CALLBACK", "onAdd");
		phone.tap(R.id.hdrRight);
		// Opening another screen and finishing it brings this screen back with zero pages. The tap
		// and the return must do nothing.
		phone.launch(intent(ActAlmList.class));
		phone.settle();
		phone.top().finish();
		phone.settle();
		assertSame(a, phone.top());
		assertEquals(0, a.getPageCount());
	}
}
