/*
 * Tests JcyActionBar in BOTTOM mode bound to a CustomViewPager whose adapter serves empty views.
 * The bar makes one tab per page, titled from getPageTitle, and hides itself under two pages. A
 * tab tap selects its page and tells the listener. When icon names are given, the current tab
 * shows the _on drawable with bold text and the others show _off with normal text. A title of
 * word_ok shows as 확인, while 탭둘 shows unchanged.
 */
package com.sky.and.petshop.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bottom tab strip as ActHome sets it up over its CustomViewPager. */
public class JcyActionBarTest extends AppCase {
	/**
	 * Replaced by each bar() call, so it always belongs to the bar under test.
	 */
	private CustomViewPager pager;
	/**
	 * Positions the bar's listener reported, in order; a repeated tap must add nothing.
	 */
	private final List<Integer> selected = new ArrayList<>();

	private JcyActionBar bar(final String... titles) {
		final Context ctx = RuntimeEnvironment.getApplication();
		pager = new CustomViewPager(ctx, null);
		pager.setAdapter(new PagerAdapter() {
			@Override public int getCount() { return titles.length; }
			@Override public boolean isViewFromObject(View view, Object object) { return view == object; }
			@Override public Object instantiateItem(ViewGroup container, int position) {
				View v = new View(ctx);
				container.addView(v);
				return v;
			}
			@Override public CharSequence getPageTitle(int position) { return titles[position]; }
		});
		JcyActionBar bar = new JcyActionBar(ctx, Robolectric.buildAttributeSet().build());
		bar.setType("BOTTOM");
		bar.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override public void onPageSelected(int position) { selected.add(position); }
		});
		bar.setViewPager(pager);
		return bar;
	}

	private static View tab(JcyActionBar bar, int i) {
		// Tabs are the children of lstTabsOutScr in page order; an index past the end gives null.
		return ((LinearLayout) bar.findViewById(R.id.lstTabsOutScr)).getChildAt(i);
	}

	/** The tab's icon resource, 0 when none; negative when its text is not bold (off). */
	private static int state(JcyActionBar bar, int i) {
		ImageView iv = tab(bar, i).findViewById(R.id.ivImg);
		int ico = iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
		boolean on = ((TextView) tab(bar, i).findViewById(R.id.tvText)).getTypeface() == Typeface.DEFAULT_BOLD;
		return on ? ico : -ico;
	}

	@Test
	public void hiddenUnderTwoPages() {
		// With no pages or one page the strip is GONE; with two it shows.
		assertEquals(View.GONE, bar().getVisibility());
		assertEquals(View.GONE, bar("word_ok").getVisibility());
		JcyActionBar two = bar("word_ok", "탭둘");
		assertEquals(View.VISIBLE, two.getVisibility());
		assertEquals("확인", ((TextView) tab(two, 0).findViewById(R.id.tvText)).getText().toString());
		assertEquals("탭둘", ((TextView) tab(two, 1).findViewById(R.id.tvText)).getText().toString());
		assertEquals(null, tab(two, 2));
		// a page without a title gets an empty tab
		assertEquals("", ((TextView) tab(bar("탭하나", null), 1).findViewById(R.id.tvText)).getText().toString());
	}

	@Test
	public void tapSelectsItsPageAndSwitchesTheIcons() {
		JcyActionBar bar = bar("하나", "둘", "셋");
		// The name ico_none gives the third tab no drawable, hence state 0.
		bar.setBottomIcos(new String[] {"ico_tab_home", "ico_tab_home", "ico_none"});
		assertEquals(R.drawable.ico_tab_home_on, state(bar, 0));
		assertEquals(-R.drawable.ico_tab_home_off, state(bar, 1));
		assertEquals(0, state(bar, 2));

		// Tapping tab 1 moves the pager and reports position 1 once. The icons of tabs 0 and 1
		// swap.
		tab(bar, 1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(List.of(1), selected);
		assertEquals(-R.drawable.ico_tab_home_off, state(bar, 0));
		assertEquals(R.drawable.ico_tab_home_on, state(bar, 1));

		// the current tab again changes nothing; icons need one name per tab
		tab(bar, 1).performClick();
		assertEquals(List.of(1), selected);
		// Two names for three tabs are ignored, so tab 1 keeps its on icon.
		bar.setBottomIcos(new String[] {"ico_none", "ico_none"});
		assertEquals(R.drawable.ico_tab_home_on, state(bar, 1));
	}
}
