/*
 * Tests JoinSelect's social sign-in against a stub Kakao SDK and a fake server. The stub reads the
 * account's id, e-mail, gender and nickname from kakao.stub.* system properties. A known Kakao or
 * Google account ends on ActHome with the server's profile saved locally. An unknown account opens
 * the terms web page with its profile as PAGEPARAM. A server that does not answer leaves the join
 * screen with a toast. The Kakao session is one object for the whole JVM, so its callbacks, login
 * state and properties are reset before and after each test.
 */
package com.sky.and.petshop.acts.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.kakao.auth.Session;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.acts.ActHome;
import com.sky.and.petshop.acts.ActWebBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class JoinSelectTest extends AppCase {
	/**
	 * Property suffixes set by open and cleared by freshKakao.
	 */
	private static final String[] PROPS = {"id", "email", "gender", "nickname", "profile"};

	/** The stub Kakao session keeps its callbacks and state for the whole JVM. */
	@Before
	@After
	public void freshKakao() {
		((List<?>) ReflectionHelpers.getField(Session.getCurrentSession(), "callbacks")).clear();
		// Closing the session makes the next test start logged out.
		Session.getCurrentSession().close();
		for (String p : PROPS) System.clearProperty("kakao.stub." + p);
	}

	/** JoinSelect is shown and the Kakao account id of the given gender is the phone's. */
	private void open(String id, String gender) throws Exception {
		System.setProperty("kakao.stub.id", id);
		System.setProperty("kakao.stub.email", id + "@kakao.kr");
		System.setProperty("kakao.stub.gender", gender);
		System.setProperty("kakao.stub.nickname", "닉" + id);
		grantAll();
		phone.launch(intent(JoinSelect.class));
		phone.settle();
	}

	/** The user taps the Kakao login button (its inner button opens the session). */
	private void tapKakao() throws Exception {
		((ViewGroup) phone.top().findViewById(R.id.butKakao)).getChildAt(0).performClick();
		phone.settle();
	}

	private void kakaoLogin(String id, String gender) throws Exception {
		open(id, gender);
		tapKakao();
	}

	@Test
	public void knownAccountReachesHome() throws Exception {
		phone("other-phone");
		kakaoLogin("k1", "female");
		assertTrue(phone.top() instanceof ActHome);
		// The local profile holds the server's stored nickname, not the nickname 닉k1 that was
		// sent.
		assertEquals("테스트맘", DbHelper.getInstance().selectForMap("getMyInfo").getAsString("NICK"));
		SkyDataMap sent = phone.server.lastParam("kakaoLogin");
		assertEquals("k1", sent.getAsString("USR_ID"));
		assertEquals("KAO", sent.getAsString("USR_FLG"));
		assertEquals("k1@kakao.kr", sent.getAsString("EML"));
		assertEquals("F", sent.getAsString("SEX"));
		assertEquals("닉k1", sent.getAsString("NICK"));
	}

	/** Google's profile gives the e-mail of a known Google account, which signs in without a USR_ID. */
	@Test
	public void knownGoogleAccountReachesHome() throws Exception {
		phone("other-phone", "\"USR_FLG\": \"KAO\"", "\"USR_FLG\": \"GOL\"");
		grantAll();
		phone.launch(intent(JoinSelect.class));
		((JoinSelect) phone.top()).callBackGoogleData(new SkyDataMap("EML", "t@test.kr"));
		phone.settle();
		assertTrue(phone.top() instanceof ActHome);
		assertEquals("GOL", phone.server.lastParam("googleLogin").getAsString("USR_FLG"));
	}

	@Test
	public void unknownAccountOpensTerms() throws Exception {
		phone("other-phone");
		kakaoLogin("k2", "male");
		assertTrue(phone.top() instanceof ActWebBase);
		SkyDataMap act = new SkyDataMap(phone.top().getIntent().getStringExtra("ACTPARAM"));
		assertEquals("/mobview/joinAgree.sky", act.getAsString("URL"));
		SkyDataMap page = act.getAsSkyMap("PAGEPARAM");
		assertEquals("k2", page.getAsString("USR_ID"));
		assertEquals("KAO", page.getAsString("USR_FLG"));
		assertEquals("닉k2", page.getAsString("NICK"));
		assertEquals("M", page.getAsString("SEX"));
		// The page gets the same DEV_ID that the login call sent, so the join can send it on.
		assertEquals(phone.server.lastParam("kakaoLogin").getAsString("DEV_ID"), page.getAsString("DEV_ID"));
	}

	/** A join screen that is gone leaves no callback on the Kakao session. */
	@Test
	public void closedJoinLeavesTheSession() throws Exception {
		phone("other-phone");
		open("k1", "female");
		// Finishing the join screen must remove its callback from the session. The private list is
		// read by reflection.
		phone.top().finish();
		phone.settle();
		assertTrue(((List<?>) ReflectionHelpers.getField(Session.getCurrentSession(), "callbacks")).isEmpty());
	}

	@Test
	public void silentServerKeepsJoin() throws Exception {
		phone("other-phone");
		open("k1", "female");
		// After close the fake server stops answering, so the login call fails.
		phone.close();
		tapKakao();
		assertEquals(app.getString(R.string.err_inet_com), ShadowToast.getTextOfLatestToast());
		assertTrue(phone.top() instanceof JoinSelect);
	}
}
