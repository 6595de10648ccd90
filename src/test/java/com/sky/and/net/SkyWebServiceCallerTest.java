/*
 * Calls SkyWebServiceCaller's async, sync, secure and file-upload paths against the stub server,
 * or a bare NanoHTTPD in the cookie test. Each callback is recorded in answers as "module/id",
 * result code, answer map and the parameter map it was called with. A stopped server or a missing
 * file must give result -100 with the call's own module, id and parameters.
 */
package com.sky.and.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.petshop.acts.ActAlmList;
import com.sky.and.util.WaitDlg;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

public class SkyWebServiceCallerTest extends AppCase {
	private final List<Object[]> answers = new ArrayList<>();
	/**
	 * answers fills in callback order; answer() then insists on exactly one entry.
	 */
	private final WebServiceCallback callback = (module, id, result, resultMap, paramMap) -> answers.add(new Object[] {module + "/" + id, result, resultMap, paramMap});

	private static SkyDataMap param() {
		SkyDataMap p = new SkyDataMap("DEV_ID", "Neo_00000000-48ae-c478-48ae-c47800000000");
		p.put("NUM_ETC", "0");
		return p;
	}

	/** The one answer the callback got: "module/id", result, answer map, parameter map. */
	private Object[] answer(int result) {
		assertEquals(1, answers.size());
		assertEquals(result, answers.get(0)[1]);
		return answers.get(0);
	}

	private static String nick(Object[] a) {
		return ((SkyDataMap) a[2]).getAsSkyMap("myinfo").getAsString("NICK");
	}

	@After
	public void noCurrentScreen() {
		// CommonActivity keeps the current screen in a static field that outlives each test's
		// phone; clearing it stops the next test from seeing this test's screen.
		ReflectionHelpers.setStaticField(CommonActivity.class, "currentActivity", null);
	}

	@Test
	public void callbackGetsTheAnswerAndTheWaitPopupCloses() throws Exception {
		phone(KNOWN);
		grantAll();
		phone.launch(intent(ActAlmList.class));
		phone.settle();
		// The last argument true shows a WaitDlg at once. The assertions below check that it is
		// showing before settle() and closed after the answer arrives.
		SkyWebServiceCaller.webServiceAction(callback, "mobcall", "getMyInfoWithDevid", param(), true);
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof WaitDlg && wait.isShowing());
		phone.settle();
		assertFalse(wait.isShowing());
		Object[] a = answer(1);
		assertEquals("mobcall/getMyInfoWithDevid", a[0]);
		assertEquals("테스트맘", nick(a));
		assertEquals("강아지", ((SkyDataMap) a[2]).getAsSkyList("coms").get(0).getAsString("CD_NM"));
		// The callback gets back the very parameter map it was called with, and the stub server
		// saw the same values.
		assertEquals(param(), a[3]);
		assertEquals(param(), phone.server.lastParam("getMyInfoWithDevid"));
	}

	@Test
	public void serverDownGivesMinus100() throws Exception {
		// phone(KNOWN).close() stops the stub server right away, so the call finds nothing on the
		// port and must still call back once, with -100.
		phone(KNOWN).close();
		SkyWebServiceCaller.webServiceAction(callback, "mobcall", "getMyInfoWithDevid", param(), false);
		phone.settle();
		Object[] a = answer(-100);
		assertEquals("mobcall/getMyInfoWithDevid", a[0]);
		assertEquals(param(), a[3]);
	}

	@Test
	public void syncCallReturnsTheAnswerOrMinus100() throws Exception {
		phone(KNOWN);
		// A sync call returns the answer map itself: ResultCode as a string, the answer data and
		// the sent parameters under PARAMETER.
		SkyDataMap res = SkyWebServiceCaller.callSyncWebService("mobcall", "getMyInfoWithDevid", param());
		assertEquals("1", res.getAsString("ResultCode"));
		assertEquals("테스트맘", res.getAsSkyMap("myinfo").getAsString("NICK"));
		assertEquals(param(), res.getAsSkyMap("PARAMETER"));
		phone.close();
		// With the server stopped, the returned map has ResultCode "-100" and the call's id under
		// idKey instead of an answer.
		res = SkyWebServiceCaller.callSyncWebService("mobcall", "getMyInfoWithDevid", param());
		assertEquals("-100", res.getAsString("ResultCode"));
		assertEquals("getMyInfoWithDevid", res.getAsString(SkyWebServiceCaller.idKey));
	}

	/** The session cookie that the server sets goes back with the next call. */
	@Test
	public void sessionCookieGoesBack() throws Exception {
		List<String> cookies = new ArrayList<>();
		// A bare server on the HttpHost port records each request's cookie header and sets a
		// session cookie. The body it returns is a trans-form map that the caller reads as
		// ResultCode 1.
		NanoHTTPD server = new NanoHTTPD("127.0.0.1", Uri.parse(app.getString(R.string.HttpHost)).getPort()) {
			@Override
			public Response serve(IHTTPSession s) {
				cookies.add(s.getHeaders().get("cookie"));
				try {
					// Reads the posted body before answering.
					s.parseBody(new HashMap<>());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				Response r = newFixedLengthResponse("CHANG_MAP:ResultCode\u27101");
				r.addHeader("Set-Cookie", "SKYSESSION=s1");
				return r;
			}
		};
		server.start();
		try {
			assertEquals("1", SkyWebServiceCaller.callSyncWebService("mobcall", "getMyInfoWithDevid", param()).getAsString("ResultCode"));
			SkyWebServiceCaller.callSyncWebService("mobcall", "getMyInfoWithDevid", param());
		} finally {
			server.stop();
			// cookieSt is static, so the session cookie is cleared or it would go out with later
			// tests' calls.
			ReflectionHelpers.setStaticField(SkyWebServiceCaller.class, "cookieSt", null);
		}
		// The first request carries no cookie; the second sends back the one the first answer set.
		assertEquals(Arrays.asList(null, "SKYSESSION=s1"), cookies);
	}

	@Test
	public void secureCallTravelsEncryptedBothWays() throws Exception {
		phone(KNOWN);
		// The server's last parameters equal the plain ones, and the callback gets a plain answer,
		// so the secure path encodes and decodes on both ends.
		SkyWebServiceCaller.webServiceActionSecure(callback, "mobcall", "getMyInfoWithDevid", param(), false);
		phone.settle();
		assertEquals(param(), phone.server.lastParam("getMyInfoWithDevid"));
		Object[] a = answer(1);
		assertEquals("테스트맘", nick(a));
		assertEquals(param(), a[3]);
	}

	@Test
	public void fileGoesUpWithTheParametersAndAMissingFileFails() throws Exception {
		phone(KNOWN);
		// 5000 bytes of the (byte) (i * 7) pattern, so the stored file can be compared byte for
		// byte; the temp file name has a non-ASCII prefix to check the name survives.
		byte[] bytes = new byte[5000];
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 7);
		File f = File.createTempFile("산책길", ".mp4");
		Files.write(f.toPath(), bytes);
		SkyDataMap p = new SkyDataMap("USR_SEQ", "1");
		SkyWebServiceCaller.webServiceAction(callback, "mobcall", "uploadMov", p, f, false);
		phone.settle();
		// The answer's MOV_FILE_SEQ is the key under which the stub server keeps the uploaded
		// bytes and file name.
		String seq = ((SkyDataMap) answer(1)[2]).getAsString("MOV_FILE_SEQ");
		assertArrayEquals(bytes, phone.server.file(seq));
		assertEquals(f.getName(), phone.server.fileName(seq));
		assertEquals(p, phone.server.lastParam("uploadMov"));
		// Cleared so that answer() counts only the second upload.
		answers.clear();
		// With the file deleted, the same upload must call back once with -100.
		f.delete();
		SkyWebServiceCaller.webServiceAction(callback, "mobcall", "uploadMov", p, f, false);
		phone.settle();
		answer(-100);
	}
}
