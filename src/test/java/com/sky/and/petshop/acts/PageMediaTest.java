package com.sky.and.petshop.acts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Pictures and videos that the page asks for through the bridge, answered as the gallery app would. */
@Config(shadows = ActWebBaseTest.Web.class)
public class PageMediaTest extends AppCase {
	private Activity page;

	@Before
	public void openPage() throws Exception {
		phone(KNOWN);
		grantAll();
		page = phone.launch(intent(ActWebBase.class).putExtra("ACTPARAM", new SkyDataMap("URL", "/mobview/a.sky").toTransString()));
		phone.settle();
	}

	private void call(String json) throws Exception {
		ActWebBaseTest.web(page).bridge().actFromJavascript(json.replace('\'', '"'));
		phone.settle();
	}

	/** The user picks this Uri in the gallery app that the page's command opened. */
	private Intent pick(Uri uri) throws Exception {
		Intent asked = phone.outside.remove(phone.outside.size() - 1);
		shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
		phone.settle();
		return asked;
	}

	/** The page's callbacks: the scripts run in its WebView but its own pageResume and the like. */
	private List<String> calls() {
		List<String> calls = new ArrayList<>();
		for (String url : ActWebBaseTest.web(page).loaded) if (url.startsWith("javascript:") && !url.startsWith("javascript:page")) calls.add(url);
		return calls;
	}

	private String lastJs() {
		List<String> calls = calls();
		return calls.isEmpty() ? null : calls.get(calls.size() - 1);
	}

	private static byte[] png(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private File file(String name, byte[] bytes) throws Exception {
		File f = new File(app.getCacheDir(), name);
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** The picture's Base64 in the callback call fn('filename','kind','bin64'), decoded. */
	private Bitmap sent(String js, String fn, String name, String kind) {
		String head = "javascript:" + fn + "('" + name + "','" + kind + "','";
		assertTrue(js, js.startsWith(head) && js.endsWith("')"));
		byte[] bin = Base64.decode(js.substring(head.length(), js.length() - 2), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bin, 0, bin.length);
	}

	@Test
	public void pictureFromGalleryAsIsAndCropped() throws Exception {
		call("{'WHAT':'getImage','BY':'GALLERY','CALLBACK':'onImg'}");
		byte[] png = png(4, 2);
		Uri content = Uri.parse("content://media/external/images/media/5");
		shadowOf(app.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png));
		Intent asked = pick(content);
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, asked.getData());
		String js = lastJs();
		assertTrue(js, js.matches("javascript:onImg\\('[^']+','png','.*"));
		assertTrue(js.endsWith("','png','" + Base64.encodeToString(png, Base64.NO_WRAP) + "')"));

		// with ASPECT_RATIO the cropper's activity cuts the centre before the page gets it
		call("{'WHAT':'getImage','BY':'GALLERY','ASPECT_RATIO':'1:1','CALLBACK':'onCrop'}");
		pick(Uri.fromFile(file("wide.png", png)));
		assertTrue(phone.top() instanceof ActWebBase);
		String name = lastJs().substring("javascript:onCrop('".length()).split("'")[0];
		Bitmap cropped = sent(lastJs(), "onCrop", name, "jpg");
		assertEquals(2, cropped.getWidth());
		assertEquals(2, cropped.getHeight());
	}

	@Test
	public void pictureRules() throws Exception {
		// from the camera: the camera app writes the photo to the Uri that the intent lends it
		call("{'WHAT':'getImage','BY':'CAMERA','CALLBACK':'onCam'}");
		Intent cam = phone.outside.remove(phone.outside.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		Uri lent = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", lent.getScheme());
		try (OutputStream os = app.getContentResolver().openOutputStream(lent)) {
			os.write(png(2, 2));
		}
		shadowOf(page).receiveResult(cam, Activity.RESULT_OK, null);
		phone.settle();
		assertEquals(2, sent(lastJs(), "onCam", "imgfile.jpg", "png").getWidth());

		// SHORT_SIZE scales the short side down; the file's own name goes with it
		call("{'WHAT':'getImage','BY':'GALLERY','SHORT_SIZE':'1','CALLBACK':'onImg'}");
		pick(Uri.fromFile(file("big.png", png(4, 2))));
		assertEquals(2, sent(lastJs(), "onImg", "big.png", "png").getWidth());

		// a picture the cropper cannot open: no callback, the page stays
		int before = calls().size();
		call("{'WHAT':'getImage','BY':'GALLERY','ASPECT_RATIO':'3:4','CALLBACK':'onImg'}");
		pick(Uri.fromFile(new File(app.getCacheDir(), "gone.png")));
		assertEquals(before, calls().size());
		assertTrue(phone.top() instanceof ActWebBase);
	}

	@Test
	public void videoPickedThenUploaded() throws Exception {
		call("{'WHAT':'getMov','CALLBACK':'onMov'}");
		byte[] mov = "movie-bytes\r\n--x\u0000end".getBytes("ISO-8859-1");
		Intent asked = pick(Uri.fromFile(file("clip.mp4", mov)));
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		assertEquals("video/*", asked.getType());
		assertEquals("javascript:onMov('clip.mp4','1')", lastJs());

		call("{'WHAT':'uploadMov','module':'mobcall','id':'uploadMovFile','CALLBACK':'onUp'}");
		assertEquals("javascript:onUp('1')", lastJs());
		assertArrayEquals(mov, phone.server.file("1"));

		// the YouTube command keeps its map where the picked video's result reads it
		call("{'WHAT':'selectAndUploadMov2Youtube','CALLBACK':'onYt'}");
		pick(Uri.fromFile(file("yt.mp4", mov)));
		assertEquals("javascript:onYt('yt.mp4','1')", lastJs());
	}

	@Test
	public void videoErrorPaths() throws Exception {
		// nothing picked yet
		call("{'WHAT':'uploadMov','module':'mobcall','id':'uploadMovFile','CALLBACK':'onUp'}");
		assertEquals("javascript:onUp('')", lastJs());

		// over MAX_MB: -1, and nothing to upload afterwards
		call("{'WHAT':'getMov','MAX_MB':'0','CALLBACK':'onMov'}");
		pick(Uri.fromFile(file("big.mp4", new byte[] {1})));
		assertEquals("javascript:onMov('','-1')", lastJs());
		call("{'WHAT':'uploadMov','module':'mobcall','id':'uploadMovFile','CALLBACK':'onUp'}");
		assertEquals("javascript:onUp('')", lastJs());

		// the server does not answer the upload
		call("{'WHAT':'getMov','CALLBACK':'onMov'}");
		pick(Uri.fromFile(file("ok.mp4", new byte[] {1})));
		phone.close();
		call("{'WHAT':'uploadMov','module':'mobcall','id':'uploadMovFile','CALLBACK':'onUp'}");
		assertEquals("javascript:onUp('')", lastJs());
		assertEquals(app.getString(R.string.err_inet_com), ShadowToast.getTextOfLatestToast());
	}
}
