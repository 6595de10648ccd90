/*
 * Tests the home screen that Starter opens for the known device, built from the stub server's home
 * data. The home() helper runs the full start with optional server.json replacements and returns
 * the top activity as ActHome. The checks cover several parts: the pager and the bottom bar's tab
 * views and icons, the user fields, the drawer items and the ACTPARAM each sends, back handling,
 * the title and start-tab fallbacks, and a server refusal.
 */
package com.sky.and.petshop.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ActHomeTest extends AppCase {
	/** The known device starts the app and reaches the home screen. */
	private ActHome home(String... replace) throws Exception {
		// Each replace pair is swapped in the server.json text before the stub server starts.
		phone(KNOWN, replace);
		grantAll();
		phone.launch(intent(Starter.class));
		phone.settle();
		return (ActHome) phone.top();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The bottom bar's tab views. */
	private static ViewGroup bar(ActHome home) {
		// The tab views sit in lstTabsOutScr inside the jcyAction bar.
		return home.findViewById(R.id.jcyAction).findViewById(R.id.lstTabsOutScr);
	}

	@Test
	public void tabsFillPagerAndBar() throws Exception {
		ActHome home = home();
		ViewPager pager = home.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Tab 1 is selected because server.json's inittabidx is 1.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("홈타이틀", text(home.getWindow().getDecorView(), R.id.hdrTitle));
		ViewGroup bar = bar(home);
		assertEquals(2, bar.getChildCount());
		assertEquals("첫탭", text(bar.getChildAt(0), R.id.tvText));
		assertEquals("둘탭", text(bar.getChildAt(1), R.id.tvText));
		// Only the selected tab shows the _on icon; the other shows _off.
		assertEquals(R.drawable.ico_tab_home_off, shadowOf(((ImageView) bar.getChildAt(0).findViewById(R.id.ivImg)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ico_tab_home_on, shadowOf(((ImageView) bar.getChildAt(1).findViewById(R.id.ivImg)).getDrawable()).getCreatedFromResId());
		assertEquals("테스트맘", text(home.getWindow().getDecorView(), R.id.tvNick));
		assertEquals("산책 중", text(home.getWindow().getDecorView(), R.id.tvUsrsts));
	}

	/** Each drawer item opens its screen with its ACTPARAM: a web page, the tabbed pet note, the alarm list. */
	@Test
	public void drawerItemsOpenTheirScreens() throws Exception {
		home();
		phone.tap(R.id.butMyinfo);
		assertTrue(phone.top() instanceof ActWebBase);
		SkyDataMap act = new SkyDataMap(phone.top().getIntent().getStringExtra("ACTPARAM"));
		assertEquals("/mobview/myinfo.sky", act.getAsString("URL"));
		assertEquals("내정보", text(phone.top().getWindow().getDecorView(), R.id.hdrTitle));
		phone.back();
		phone.tap(R.id.butPetLog);
		assertTrue(phone.top() instanceof ActWebWithTab);
		act = new SkyDataMap(phone.top().getIntent().getStringExtra("ACTPARAM"));
		assertEquals("mobcall", act.getAsString("MODULE"));
		assertEquals("getPetTabInfo", act.getAsString("ID"));
		assertEquals("1", act.getAsSkyMap("PAGEPARAM").getAsString("USR_SEQ"));
		// lastParam shows the request ActWebWithTab actually sent, so the USR_SEQ went to the
		// server, not only into the intent.
		assertEquals("1", phone.server.lastParam("getPetTabInfo").getAsString("USR_SEQ"));
		phone.back();
		phone.tap(R.id.butAlmList);
		assertTrue(phone.top() instanceof ActAlmList);
	}

	/** Draws the screen frame by frame, as the phone would while the drawer slides. */
	private void slide(ActHome home) {
		// The drawer's slide advances only as the view is drawn and main looper time passes. 20
		// frames of 50 ms give one second of animation, enough for it to finish opening or
		// closing.
		View root = home.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	@Test
	public void backClosesDrawerThenFirstTabThenLeaves() throws Exception {
		ActHome home = home();
		DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
		View menu = home.findViewById(R.id.slidemenu);
		// The header's right button opens the drawer.
		phone.tap(R.id.hdrRight);
		slide(home);
		assertTrue(drawer.isDrawerOpen(menu));
		phone.back();
		slide(home);
		assertFalse(drawer.isDrawerOpen(menu));
		assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		// With the drawer closed, back first moves the pager from tab 1 to tab 0 and keeps the
		// activity.
		phone.back();
		assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(home, phone.top());
		// Back on tab 0 finishes home, and no activity is left.
		phone.back();
		assertNull(phone.top());
	}

	/** Without TITLE the app's name shows; a negative inittabidx opens tab 0. */
	@Test
	public void missingTitleAndNegativeStartTab() throws Exception {
		// Replaces the TITLE-and-inittabidx fragment with only an inittabidx of -1, which removes
		// TITLE from the home data.
		ActHome home = home("\"TITLE\": \"홈타이틀\", \"inittabidx\": \"1\"", "\"inittabidx\": \"-1\"");
		assertEquals(app.getString(R.string.app_name), text(home.getWindow().getDecorView(), R.id.hdrTitle));
		assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
	}

	/** getHomeData refused (no user stored yet): the server's ErrSt shows and no tab is built. */
	@Test
	public void serverErrorShowsErrSt() throws Exception {
		phone(KNOWN);
		grantAll();
		ActHome home = (ActHome) phone.launch(intent(ActHome.class));
		phone.settle();
		assertEquals("없는 사용자입니다.", ShadowToast.getTextOfLatestToast());
		// After the refusal, no page is added to the pager.
		assertEquals(0, home.getPageCount());
	}
}
