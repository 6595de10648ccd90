/*
 * Drives Starter from launch to wherever it leads, against the stub server through Phone. Each
 * test runs the same steps in order: phone(), grantAll(), launch, then settle. A known device ends
 * on ActHome with the server's nickname stored. An unknown one ends on JoinSelect. A server that
 * does not answer gives the err_inet_com toast and leaves no activity. A higher APP_VER shows the
 * upgrade dialog and stays on Starter.
 */
package com.sky.and.petshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.acts.ActHome;
import com.sky.and.petshop.acts.Starter;
import com.sky.and.petshop.acts.join.JoinSelect;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StarterTest extends AppCase {
	@Test
	public void knownDeviceReachesHome() throws Exception {
		phone(KNOWN);
		grantAll();
		phone.launch(intent(Starter.class));
		phone.settle();
		assertTrue(phone.top() instanceof ActHome);
		assertEquals("테스트맘", doc.git().getMyInfo().getAsString("NICK"));
	}

	@Test
	public void unknownDeviceReachesJoin() throws Exception {
		phone("other-phone");
		grantAll();
		phone.launch(intent(Starter.class));
		phone.settle();
		assertTrue(phone.top() instanceof JoinSelect);
	}

	@Test
	public void silentServerShowsErrorAndFinishes() throws Exception {
		// The Phone is closed before launch, so Starter's requests get no answer.
		phone(KNOWN).close();
		grantAll();
		phone.launch(intent(Starter.class));
		phone.settle();
		assertEquals(app.getString(R.string.err_inet_com), ShadowToast.getTextOfLatestToast());
		assertNull(phone.top());
	}

	@Test
	public void newerAppVersionAsksUpgrade() throws Exception {
		// Rewrites APP_VER in the server.json text from 1 to 2.
		phone(KNOWN, "\"APP_VER\": \"1\"", "\"APP_VER\": \"2\"");
		grantAll();
		phone.launch(intent(Starter.class));
		phone.settle();
		assertEquals(app.getString(R.string.senten_upgrade), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(phone.top() instanceof Starter);
	}
}
