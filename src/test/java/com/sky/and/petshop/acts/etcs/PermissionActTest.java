/*
 * Tests PermissionAct as Starter opens it when a manifest permission is denied. The screen lists
 * one row per denied permission. A row tap or the all-grant button requests it, and granting moves
 * on to ActHome. A refusal then opens the app's details settings and keeps the row. Back asks for
 * confirmation, and confirming finishes the app. PermissionAct keeps its last instance statically,
 * so it is cleared after each test.
 */
package com.sky.and.petshop.acts.etcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.acts.ActHome;
import com.sky.and.petshop.acts.Starter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionActTest extends AppCase {
	@After
	public void forget() {
		// Drops the static reference so the next test does not see this test's screen.
		PermissionAct.setLastNull();
	}

	/** All of the manifest's permissions allowed but this one. */
	private void deny(String permission) throws Exception {
		grantAll();
		// Denying after grantAll leaves every other manifest permission granted.
		shadowOf(app).denyPermissions(permission);
	}

	/** The rows of the top screen's list, laid out as the screen shows them. */
	private ListView rows() {
		Activity act = phone.top();
		View root = act.getWindow().getDecorView();
		// Measures and lays out the window at 1080×1920 so the ListView creates its row views.
		// Without this, getChildCount would report none.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		return act.findViewById(R.id.lstMain);
	}

	@Test
	public void deniedRowShownOnceThenGranted() throws Exception {
		phone(KNOWN);
		deny(Manifest.permission.CAMERA);
		phone.launch(intent(Starter.class));
		phone.settle();
		assertTrue(phone.top() instanceof PermissionAct);
		ListView list = rows();
		// Only CAMERA is denied, so exactly one row shows.
		assertEquals(1, list.getChildCount());
		assertEquals(app.getString(R.string.perm_camera), ((TextView) list.getChildAt(0).findViewById(R.id.tvTit)).getText().toString());
		list.getChildAt(0).findViewById(R.id.layRow).performClick();
		assertEquals(Manifest.permission.CAMERA, shadowOf(phone.top()).getLastRequestedPermission().requestedPermissions[0]);
		// Granting the requested permission leaves none denied, so the flow continues to ActHome.
		phone.allow();
		assertTrue(phone.top() instanceof ActHome);
	}

	/**
	 * Refused without asking again: the settings screen is offered and the row stays; the user leaves
	 * after confirming, and Starter, without its required permission, finishes instead of asking again.
	 */
	@Test
	public void stillDeniedRequiredFinishesStarter() throws Exception {
		phone(KNOWN);
		deny(Manifest.permission.INTERNET);
		phone.launch(intent(Starter.class));
		phone.settle();
		// The all-grant button requests every denied permission, here only INTERNET, hence a
		// length of 1.
		phone.tap(R.id.butAllGrant);
		Activity act = phone.top();
		ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
		assertEquals(1, asked.requestedPermissions.length);
		// The denial result is delivered by hand. The screen answers by opening the app details
		// settings and keeping the row.
		act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		phone.settle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, phone.outside.get(phone.outside.size() - 1).getAction());
		assertEquals(1, rows().getChildCount());
		phone.back();
		assertEquals(app.getString(R.string.permission_senten_end), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming the leave dialog finishes the screens, so none is left on top.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
		assertNull(phone.top());
	}
}
