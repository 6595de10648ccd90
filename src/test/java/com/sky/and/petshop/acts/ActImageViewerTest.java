package com.sky.and.petshop.acts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.sky.and.petshop.AppCase;
import com.sky.and.petshop.Base.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The WebView shadow gives access to the album page's bridge.
 */
@Config(shadows = ActWebBaseTest.Web.class)
public class ActImageViewerTest extends AppCase {
	/** Picture 11 of server.json (16x16 PNG). */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAANklEQVR4XmPQmttPEmLAFMKPhoaG/6iAgAY01RBAPQ3oCmEApwZceqiqAVMPmiwWDfjRINQAAEPuohIpCsxwAAAAAElFTkSuQmCC";
	private static final String GIF = "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";

	/** A page asks the viewer for picture seq by its relative path on the server. */
	private Activity view(String seq) throws Exception {
		Activity page = ActWebBaseTest.open(phone, ActWebBase.class, "URL", "/mobview/album.sky");
		// The same command a page sends: WHAT imageView with the picture's relative path.
		ActWebBaseTest.web(page).bridge().actFromJavascript("{WHAT:'imageView',URL:'/mobfile/img/" + seq + "'}");
		phone.settle();
		return phone.top();
	}

	@Test
	public void showsPictureThenDownloadsAndShares() throws Exception {
		phone(KNOWN);
		Activity act = view("11");
		ImageView iv = act.findViewById(R.id.ivImage);
		assertEquals(View.VISIBLE, iv.getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.ivGifImage).getVisibility());
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		assertEquals(16, shown.getWidth());

		// the phone's media store (Robolectric's own refuses the DATA column that a pre-Q app writes)
		ContentValues[] saved = new ContentValues[1];
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			// Returns a row uri under the given one, so the insert counts as done.
			public Uri insert(Uri u, ContentValues v) { saved[0] = v; return Uri.withAppendedPath(u, "1"); }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		phone.tap(R.id.butDownload);
		assertEquals(app.getString(R.string.senten_proccess_done), ShadowToast.getTextOfLatestToast());
		// saved to the phone's pictures, under Pictures/Mania, and told to the media store
		String path = saved[0].getAsString(MediaStore.Images.Media.DATA);
		assertTrue(path.contains("Pictures/Mania/"));
		// The DATA path is a real file holding exactly the served bytes.
		assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), Files.readAllBytes(new File(path).toPath()));

		phone.tap(R.id.butShare);
		// The last intent sent outside the app is the share chooser.
		Intent chooser = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// the stream lends the loaded picture's file through the app's FileProvider
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// Reading through the app's resolver shows that the FileProvider serves the same bytes.
		assertArrayEquals(Base64.decode(PNG, Base64.DEFAULT), app.getContentResolver().openInputStream(stream).readAllBytes());
	}

	/** The server answers a page that is no picture: it cannot become the wallpaper. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void notAPictureIsNoWallpaper() throws Exception {
		// Swaps picture 11's base64 in server.json for the base64 of an HTML page.
		phone(KNOWN, PNG, Base64.encodeToString("<html>error</html>".getBytes(), Base64.NO_WRAP));
		view("11");
		phone.tap(R.id.butBkg);
		assertEquals(app.getString(R.string.senten_cannot_done), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gifAndMissingPicture() throws Exception {
		// Picture 11 becomes the GIF, which shows in ivGifImage instead.
		phone(KNOWN, PNG, GIF);
		Activity act = view("11");
		assertEquals(View.VISIBLE, act.findViewById(R.id.ivGifImage).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.ivImage).getVisibility());
		// Closes this viewer before the next one is opened.
		act.finish();
		phone.settle();

		// a picture the server does not have: the user is told, and download and share do nothing
		view("99");
		assertEquals(app.getString(R.string.senten_cannot_done), ShadowToast.getTextOfLatestToast());
		// After the reset, the count below covers only the two taps.
		ShadowToast.reset();
		phone.tap(R.id.butDownload);
		phone.tap(R.id.butShare);
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(phone.outside.isEmpty());
	}
}
