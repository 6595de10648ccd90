package com.sky.and.petshop;

import android.app.Activity;
import android.content.Intent;

import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.acts.ActHome;
import com.sky.and.petshop.acts.Starter;
import com.sky.and.petshop.acts.etcs.PermissionAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The run command (see README): starts the app on a phone played by Robolectric, against the stub
 * server with the data file given in -Dphone.data, as the device given in -Dphone.androidId.
 * Prints each screen's texts and saves its picture under target/phone/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRun {
	@Test
	public void run() throws Exception {
		Phone phone = new Phone(new File(System.getProperty("phone.data", "stubs/sample-data.json")), System.getProperty("phone.androidId", "phone-1"));
		System.out.println("DEV_ID " + doc.git().getDevId() + ", server " + phone.server.url());
		int n = 0;
		Activity shown = null;
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), Starter.class));
		// Ends when no screen is left, or when a round leaves the same screen on top, having
		// changed nothing.
		while (phone.top() != null && phone.top() != shown) {
			shown = phone.top();
			// n keeps the pictures in the order the screens were shown.
			phone.show(new File("target/phone/" + (++n) + "-" + shown.getClass().getSimpleName() + ".png"));
			phone.settle();
			// The screen moved on by itself; the new one is shown on the next round without acting
			// on it.
			if (phone.top() != shown) continue;
			if (shown instanceof PermissionAct) {
				// the phone's user asks for all and allows them
				phone.tap(R.id.butAllGrant);
				phone.allow();
			} else if (shown instanceof ActHome) {
				// Opens the drawer; show() draws, which ends its slide, so the picture has it
				// open.
				phone.tap(R.id.hdrRight);
				phone.show(new File("target/phone/" + (++n) + "-ActHome-drawer.png"));
			}
		}
		phone.close();
	}
}
