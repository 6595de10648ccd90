/*
 * Checks the YouTube player screen. The screen is given an info extra holding MOV_ID as a
 * SkyDataMap trans string. Once ready, it hides the wait spinner and plays. The play/pause button
 * shows the pause icon while playing and the play icon while paused, and it switches when the user
 * taps it or when the activity is paused and resumed.
 */
package com.sky.and.petshop.acts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ActYoutubePlayerTest extends AppCase {
	/**
	 * Returns the resource id that the Robolectric shadow recorded for the button's current
	 * drawable.
	 */
	private static int icon(Activity act) {
		return shadowOf(((ImageView) act.findViewById(R.id.butPlayPause)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void playAndPauseSwitchTheIcon() throws Exception {
		phone(KNOWN);
		grantAll();
		Activity act = phone.launch(intent(ActYoutubePlayer.class).putExtra("info", new SkyDataMap("MOV_ID", "abc123").toTransString()));
		phone.settle();
		// ready: it plays at once
		assertEquals(View.GONE, act.findViewById(R.id.pbWait).getVisibility());
		assertEquals(R.drawable.ico_mov_pause, icon(act));
		phone.tap(R.id.butPlayPause);
		assertEquals(R.drawable.ico_mov_play, icon(act));
		phone.tap(R.id.butPlayPause);
		assertEquals(R.drawable.ico_mov_pause, icon(act));
	}

	@Test
	public void leavingPausesAndComingBackPlays() throws Exception {
		// This test drives the lifecycle through an ActivityController instead of the phone
		// helper, so it sets app itself.
		app = org.robolectric.RuntimeEnvironment.getApplication();
		grantAll();
		ActivityController<ActYoutubePlayer> c = Robolectric.buildActivity(ActYoutubePlayer.class,
				intent(ActYoutubePlayer.class).putExtra("info", new SkyDataMap("MOV_ID", "abc123").toTransString())).setup();
		// Pausing the activity pauses playback, so the play icon shows; resuming plays again.
		c.pause();
		assertEquals(R.drawable.ico_mov_play, icon(c.get()));
		c.resume();
		assertEquals(R.drawable.ico_mov_pause, icon(c.get()));
	}
}
