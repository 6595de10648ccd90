package com.sky.and.petshop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sky.and.data.SkyDataMap;
import com.sky.and.event.OnSkyListener;
import com.sky.and.net.WebServiceCallback;
import com.sky.and.petshop.acts.ActHome;
import com.sky.and.petshop.acts.etcs.PermissionAct;

/**
 * Base of the app's screens. Keeps the resumed screen for the wait popup and PushProcessor, and
 * shows PermissionAct once in place of doResume while a permission of the screen's array is denied.
 */
public abstract class CommonActivity extends Activity implements View.OnClickListener, OnSkyListener, WebServiceCallback {
	protected String tag = getClass().getSimpleName();

	/**
	 * The resumed screen. Only that same screen's onDestroy clears it.
	 */
	private static CommonActivity currentActivity = null;

	public static CommonActivity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		currentActivity = this;
		if (PermissionAct.isLastActivity(this)) {
			// Back from PermissionAct: it is not shown again; without the required ones the screen closes.
			PermissionAct.setLastNull();
			if (!PermissionAct.hasNeedPermission(this)) {
				finish();
				return;
			}
		} else if (!PermissionAct.hasAllPermission(this)) {
			// While PermissionAct is in front, doResume is skipped; it runs on a later resume.
			Intent intent = new Intent(this, PermissionAct.class);
			intent.putExtra("ACT", getClass().getName());
			startActivity(intent);
			return;
		}
		// Reached when all permissions are held, or when the needed ones are held after returning
		// from PermissionAct.
		doResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		doPause();
	}

	@Override
	protected void onDestroy() {
		// Another screen may have resumed since, so the field is cleared only if it still points
		// here.
		if (currentActivity == this) currentActivity = null;
		super.onDestroy();
	}

	public abstract void doResume();

	public abstract void doPause();

	public abstract void doWebResultCallback(String module, String id, int result, SkyDataMap resultMap, SkyDataMap paramMap);

	@Override
	public void webResultCallback(String module, String id, int result, SkyDataMap resultMap, SkyDataMap paramMap) {
		doWebResultCallback(module, id, result, resultMap, paramMap);
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Opens ActHome, then closes this screen.
	 */
	public void goToHomeAndMyFinish() {
		startActivity(new Intent(this, ActHome.class));
		finish();
	}

	@Override
	public void onClick(View v) {
	}

	// What the screens override; ScriptBridgeRunner, the bridge and PushProcessor call them on any screen.
	public void genBadge() {
	}

	public void doPushProcessByAct(SkyDataMap map) {
	}

	public void setPageKey(String key) {
	}

	/**
	 * Defaults to false, so a screen that does not override this never gets doPushProcessByAct.
	 */
	public boolean isThisPage(String key) {
		return false;
	}

	public void reloadCurrentPage() {
	}

	public void setSwifeEnable(boolean enable) {
	}

	public void setHeader(SkyDataMap map) {
	}

	public void setRightHamberg(SkyDataMap map) {
	}

	public void resetActParam(SkyDataMap map) {
	}

	public void goTab(SkyDataMap map) {
	}
}
