/*
 * Runs the app's MenuDialog, ConfirmDialog, the Util wait popup, ToggleButton and MainMenuAdapter
 * under Robolectric and checks what they show and report. The dialog tests hand a Callbacks
 * instance to the code under test, which appends one line per answer to the shared calls list.
 * Each test then compares that list with the expected lines in order. setUp builds a fresh resumed
 * Activity before each test, and noWaitDialog clears Util's static wait popup after each. The
 * helper shown turns a view into one short string so that a whole row can be checked with a single
 * assertion.
 */
package com.sky.and.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.event.SkyEvent;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.petshop.widget.MainMenuAdapter;
import com.sky.and.petshop.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The dialogs and widgets that the screens build on. */
public class DialogsTest extends AppCase {
	/**
	 * Context for every dialog and widget in a test. Callbacks.getContext hands it to the code
	 * under test.
	 */
	private Activity act;
	/**
	 * One formatted line per callback, in the order they fire. JUnit 4 makes a new test instance
	 * per test, so each test starts with an empty list.
	 */
	private final List<String> calls = new ArrayList<>();

	/** A screen of the app, only created (MainMenuAdapter takes a CommonActivity). */
	public static class Host extends CommonActivity {
		@Override public void doResume() {}
		@Override public void doPause() {}
		@Override public void doWebResultCallback(String module, String id, int result, SkyDataMap resultMap, SkyDataMap paramMap) {}
		@Override public void OnSkyEvent(SkyEvent event) {}
	}

	/**
	 * Joins the callback's fields with spaces, so menuDialogCallback(5, 77, "글1") records "5 77
	 * 글1". A null parameter or extra prints as "null".
	 */
	private class Callbacks implements MenuDialogCallback, ConfirmCallback {
		@Override public void menuDialogCallback(int forwhat, int key, Object parameter) { calls.add(forwhat + " " + key + " " + parameter); }
		@Override public void confirmDialogResult(boolean isOk, int what, Object extra) { calls.add(isOk + " " + what + " " + extra); }
		@Override public Context getContext() { return act; }
	}

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so dialogs built on it can
		// be shown.
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void noWaitDialog() {
		// Util keeps the wait popup in a static field, which outlives a test. Clearing it by
		// reflection makes the next test start with no popup.
		ReflectionHelpers.setStaticField(Util.class, "waitDlg", null);
	}

	/** The text of the view, or "-" when it is not visible. */
	private static String shown(View root, int id) {
		View v = root.findViewById(id);
		// A visible TextView gives its text and any other visible view gives "+". GONE or
		// INVISIBLE give "-".
		return v.getVisibility() != View.VISIBLE ? "-" : v instanceof TextView ? ((TextView) v).getText().toString() : "+";
	}

	@Test
	public void menuDialogReportsTheTappedKey() {
		SkyDataList items = new SkyDataList();
		// The first item is made from a resource id and the second from an explicit key 77 plus a
		// resource name. The assertions below show both names resolved to their texts.
		items.add(MenuDialog.makeMenuItem(act, R.string.word_ok));
		items.add(MenuDialog.makeMenuItem(act, 77, "word_cancel"));
		MenuDialog dlg = new MenuDialog(new Callbacks(), 5, items, "글1");
		LinearLayout lst = dlg.findViewById(R.id.layLst);
		assertEquals("확인", shown(lst.getChildAt(0), R.id.tvMenuText));
		assertEquals("취소", shown(lst.getChildAt(1), R.id.tvMenuText));
		// Tapping the second row reports forwhat 5, key 77 and the dialog's parameter "글1", then
		// closes the dialog.
		lst.getChildAt(1).findViewById(R.id.tvMenuText).performClick();
		assertFalse(dlg.isShowing());
		// With a null parameter, tapping the first row reports the resource id R.string.word_ok as
		// its key.
		dlg = new MenuDialog(new Callbacks(), 6, items, null);
		((LinearLayout) dlg.findViewById(R.id.layLst)).getChildAt(0).findViewById(R.id.tvMenuText).performClick();
		dlg = new MenuDialog(new Callbacks(), 7, items, null);
		// A tap on the background layout closes the dialog without a callback, so forwhat 7 never
		// shows up in calls.
		dlg.findViewById(R.id.layBase).performClick();
		assertFalse(dlg.isShowing());
		assertEquals(List.of("5 77 글1", "6 " + R.string.word_ok + " null"), calls);
	}

	@Test
	public void confirmDialogGivesBothAnswers() {
		// The what value 3 and the extra "x" are expected back unchanged in the callback.
		ConfirmDialog.pushConfirm(new Callbacks(), 3, "지울까요?", "예", "아니오", "x");
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("지울까요?", shadowOf(dlg).getMessage().toString());
		// A non-cancelable dialog ignores back and outside taps, so only a button can answer it.
		assertFalse(shadowOf(dlg).isCancelable());
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ConfirmDialog.pushConfirm(new Callbacks(), 4, "지울까요?", "예", "아니오", null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs any work still queued on the main looper before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button reports true and the negative button false, each with its own what
		// and extra; a null extra stays null.
		assertEquals(List.of("true 3 x", "false 4 null"), calls);
	}

	@Test
	public void waitPopupIsOneAndHidesFromAnyThread() throws Exception {
		Util.pushWaitPopup(act);
		Dialog first = ShadowDialog.getLatestDialog();
		// The popup is a WaitDlg and is already showing right after the call.
		assertTrue(first instanceof WaitDlg && first.isShowing());
		assertFalse(shadowOf(first).isCancelable());
		// A second push from a background thread takes effect only once the main looper has been
		// idled.
		Thread t = new Thread(() -> Util.pushWaitPopup(act));
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog second = ShadowDialog.getLatestDialog();
		// The second push replaces the first popup instead of stacking on it, so only one shows at
		// a time.
		assertTrue(second != first && second.isShowing() && !first.isShowing());
		// Hiding from a background thread also needs the looper idled before the popup is gone.
		t = new Thread(Util::hideWaitPopup);
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(second.isShowing());
	}

	@Test
	public void toggleButtonShowsStateTextsAndBadge() {
		ToggleButton tb = new ToggleButton(act, "알림", 14, true);
		// Just after creation, the main text and vLine are visible, while the second text and the
		// badge stay hidden until set.
		assertEquals("알림", shown(tb, R.id.tvText));
		assertEquals("+", shown(tb, R.id.vLine));
		assertEquals("-", shown(tb, R.id.tvText2));
		assertEquals("-", shown(tb, R.id.tvBadgeNum));
		tb.setText2("(3)");
		// A badge number of 5 shows as the text "5".
		tb.setBadgeNumber(5);
		assertEquals("(3)", shown(tb, R.id.tvText2));
		assertEquals("5", shown(tb, R.id.tvBadgeNum));
		tb.setOnOff(false);
		// Turning the button off hides vLine, and a blank badge string hides the badge view.
		tb.setBadge(" ");
		assertEquals("-", shown(tb, R.id.vLine));
		assertEquals("-", shown(tb, R.id.tvBadgeNum));
	}

	@Test
	public void mainMenuAdapterDrawsOneRowPerMenu() {
		// create() alone is enough here; the activity is not resumed.
		Host host = Robolectric.buildActivity(Host.class).create().get();
		LinearLayout parent = new LinearLayout(host);
		MainMenuAdapter adt = new MainMenuAdapter(host, parent);
		SkyDataList menus = new SkyDataList();
		// The name "word_ok" is a resource name and shows as "확인"; "공지" below is not one, so it
		// shows as written.
		SkyDataMap m = new SkyDataMap("MNU_NM", "word_ok");
		m.put("MNU_CLS", "com.sky.and.mania.acts.cas.Point");
		m.put("badge", "N");
		menus.add(m);
		menus.add(new SkyDataMap("MNU_NM", "공지"));
		adt.setList(menus);
		assertEquals(2, parent.getChildCount());
		View r0 = parent.getChildAt(0), r1 = parent.getChildAt(1);
		// Row 0, which has MNU_CLS and badge "N", shows the badge and the icon. Row 1, which has
		// neither, hides both.
		assertEquals("확인 N +", shown(r0, R.id.tvMenu) + " " + shown(r0, R.id.tvBadge) + " " + shown(r0, R.id.ivMenu));
		assertEquals("공지 - -", shown(r1, R.id.tvMenu) + " " + shown(r1, R.id.tvBadge) + " " + shown(r1, R.id.ivMenu));
		// The menu map is looked up by its MNU_CLS value.
		assertEquals(m, adt.getClassMenu("com.sky.and.mania.acts.cas.Point"));
		// addAll appends rows (2 + 2 = 4), while setList replaces them all, so an empty list
		// leaves no rows.
		adt.addAll(menus);
		assertEquals(4, parent.getChildCount());
		adt.setList(new SkyDataList());
		assertEquals(0, parent.getChildCount());
	}
}
