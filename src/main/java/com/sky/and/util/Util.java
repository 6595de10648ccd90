package com.sky.and.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.CommonActivity;
import com.sky.and.petshop.doc;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.ARIAEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Static helpers shared by the whole app: logging, strings and toasts, the wait popup, saved
 * data blocks, web/JavaScript helpers, files and pictures, and the ARIA cipher of secure calls.
 */
public class Util {
	public static final String TAG = "SKY";
	// SharedPreferences file that keeps the data blocks of saveDocDat across starts
	public static final String DOC_DAT_PREF = "SkyDocDat";

	private static WaitDlg waitDlg = null;

	public static void log(String msg) {
		// String.valueOf lets a null message log as "null".
		Log.d(TAG, String.valueOf(msg));
	}
	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static boolean checkSt(String st) {
		// True only for non-null text with at least one non-blank character, so "  " is false.
		return st!=null && !st.trim().equals("");
	}

	public static String getString(int resId) {
		return doc.getApplication().getString(resId);
	}
	/**
	 * The string resource named st when there is one, else st itself.
	 */
	public static String getString(String st) {
		Context app = doc.getApplication();
		int resId = app.getResources().getIdentifier(st, "string", app.getPackageName());
		// getIdentifier gives 0 when no string resource has that name.
		if(resId==0) return st;
		return app.getString(resId);
	}
	/**
	 * The string resource with each #KEY# replaced by that key's value in the map.
	 */
	public static String getString(int resId, SkyDataMap map) {
		String st = getString(resId);
		for(String key : map.keySet()) {
			// Example: "Hi #NAME#" with NAME=cat gives "Hi cat". Placeholders with no key in the
			// map stay as they are.
			st = st.replace("#" + key + "#", map.getAsString(key));
		}
		return st;
	}

	public static void toastShort(int resId) {
		Toast.makeText(doc.getApplication(), resId, Toast.LENGTH_SHORT).show();
	}
	public static void toastShort(String msg) {
		Toast.makeText(doc.getApplication(), msg, Toast.LENGTH_SHORT).show();
	}
	public static void toastLong(int resId) {
		Toast.makeText(doc.getApplication(), resId, Toast.LENGTH_LONG).show();
	}
	public static void toastLong(String msg) {
		Toast.makeText(doc.getApplication(), msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the one wait popup over the current activity. Callable from any thread: the dialog is
	 * always made and closed on the main thread.
	 */
	public static void pushWaitPopup() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				showWaitDlg(CommonActivity.getCurrentActivity());
			}
		});
	}
	public static void pushWaitPopup(final Context context) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				showWaitDlg(context);
			}
		});
	}
	public static void hideWaitPopup() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no popup is open.
				if(waitDlg!=null) waitDlg.dismiss();
				waitDlg = null;
			}
		});
	}
	private static void showWaitDlg(Context context) {
		// Only one popup at a time: an open one is closed before a new one is made.
		if(waitDlg!=null) waitDlg.dismiss();
		waitDlg = null;
		// With no current activity, no popup is shown.
		if(context!=null) waitDlg = new WaitDlg(context);
	}
	// runs at once on the main thread, else posts to it, so pushes and hides keep their order
	private static void runOnMain(Runnable r) {
		if(Looper.myLooper()==Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}

	public static void saveDocDat(String key, SkyDataMap map) {
		SharedPreferences pref = doc.getApplication().getSharedPreferences(DOC_DAT_PREF, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored when this returns.
		pref.edit().putString(key, map.toTransString()).commit();
	}
	public static SkyDataMap getDocDatAsMap(String key) {
		SharedPreferences pref = doc.getApplication().getSharedPreferences(DOC_DAT_PREF, Context.MODE_PRIVATE);
		String st = pref.getString(key, null);
		// null when nothing was saved under key.
		if(st==null) return null;
		return new SkyDataMap(st);
	}

	/**
	 * "javascript:fn('a','b')" with each argument as an escaped JavaScript string literal; % is
	 * escaped too, since the WebView percent-decodes a javascript: URL before running it.
	 */
	public static String makeCallJavaScript(String function, String... args) {
		StringBuffer sb = new StringBuffer("javascript:").append(function).append("(");
		for(int i=0; i<args.length; i++) {
			if(i>0) sb.append(",");
			// A null argument is passed as ''.
			String arg = args[i]==null ? "" : args[i];
			// Backslashes are escaped first, so the backslashes added after are not doubled.
			// Example: a'b becomes 'a\'b'.
			arg = arg.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
					.replace("\n", "\\n").replace("\r", "\\r")
					.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
					.replace("%", "\\u0025");
			sb.append("'").append(arg).append("'");
		}
		return sb.append(")").toString();
	}

	/**
	 * Form body for WebView.postUrl, encoded as SkyWebServiceCaller posts its parameter.
	 */
	public static byte[] getAsPostData(SkyDataMap map) {
		try {
			// The trans string is URL-encoded, e.g. a space becomes +.
			return ("SKY_WEB_CALL_PARAMETER=" + URLEncoder.encode(map.toTransString(), "UTF-8")).getBytes("UTF-8");
		} catch(Exception e) {
			// An encoding failure gives an empty body.
			return new byte[0];
		}
	}

	public static SkyDataMap toSkyDataMapFromJson(JSONObject obj) {
		SkyDataMap map = new SkyDataMap();
		map.fromJson(obj);
		return map;
	}

	public static boolean isGifFile(File file) {
		byte[] head = new byte[4];
		try {
			FileInputStream in = new FileInputStream(file);
			int len = in.read(head);
			in.close();
			// ISO-8859-1 maps each byte to one char, so the bytes compare exactly with "GIF8".
			// Files shorter than four bytes are not gifs.
			return len==4 && new String(head, "ISO-8859-1").equals("GIF8");
		} catch(Exception e) {
			return false;
		}
	}

	public static void copyFile(File from, File to) throws IOException {
		FileInputStream in = new FileInputStream(from);
		try {
			// copyStream closes the output; the input is closed here.
			copyStream(in, new FileOutputStream(to));
		} finally {
			in.close();
		}
	}
	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[4096];
			int len = 0;
			while( (len = in.read(buf)) > 0) out.write(buf, 0, len);
		} finally {
			out.close();
		}
	}

	public static File getExternalImageDir(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Without external storage, this falls back to the app's own files folder.
		if(dir==null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		if(!dir.exists()) dir.mkdirs();
		return dir;
	}
	/**
	 * The file the camera app writes its photo to; the same name gives the same file.
	 */
	public static File tmpCameraFile(Context context, String name) {
		return new File(getExternalImageDir(context), name + ".jpg");
	}
	// the manifest's FileProvider lends the file to the camera app (a file:// Uri may not leave the app)
	public static Uri getUriFromFile(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	/**
	 * File path of a file or content Uri: the media store's DATA column when it has one, else the
	 * content copied to a file in the cache folder.
	 */
	public static String getImageMediaPath(Context context, Uri uri) {
		if("file".equals(uri.getScheme())) return uri.getPath();
		// The cache file name used when the provider gives no display name.
		String name = "media_" + System.currentTimeMillis();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, null, null, null);
			if(cursor!=null && cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// A path from the DATA column is returned as is, without a copy.
				if(idx>=0 && checkSt(cursor.getString(idx))) return cursor.getString(idx);
				idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				if(idx>=0 && checkSt(cursor.getString(idx))) name = cursor.getString(idx);
			}
		} catch(Exception e) {
			log("getImageMediaPath query : " + e);
		} finally {
			if(cursor!=null) cursor.close();
		}
		try {
			// A later copy with the same display name overwrites the earlier one.
			File file = new File(context.getCacheDir(), name);
			copyStream(context.getContentResolver().openInputStream(uri), new FileOutputStream(file));
			return file.getAbsolutePath();
		} catch(Exception e) {
			log("getImageMediaPath copy : " + e);
			// When the copy fails, the Uri's path is returned unchanged.
			return uri.getPath();
		}
	}

	/**
	 * Map with filename, kind (gif, png or jpg by the file's first bytes) and bin64, the Base64 of
	 * the picture. When shortSide > 0 and the picture's short side is larger, it is scaled down to
	 * shortSide first (gifs are sent as they are, to keep their animation).
	 */
	public static SkyDataMap getBitmapStrForWeb(File file, int shortSide) {
		SkyDataMap map = new SkyDataMap();
		map.put("filename", file.getName());
		String kind = "jpg";
		byte[] bin = new byte[0];
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copyStream(new FileInputStream(file), bos);
			bin = bos.toByteArray();
			if(isGifFile(file)) kind = "gif";
			else if(bin.length>=4 && (bin[0]&0xff)==0x89 && bin[1]=='P' && bin[2]=='N' && bin[3]=='G') kind = "png";

			if(shortSide>0 && !kind.equals("gif")) {
				// If decoding yields no bitmap, the exception is caught and the unscaled bytes are
				// sent.
				Bitmap bitmap = BitmapFactory.decodeByteArray(bin, 0, bin.length);
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				int s = Math.min(w, h);
				if(s>shortSide) {
					// Example: 4000x3000 with shortSide 1080: s=3000, so 4000*1080/3000=1440 by
					// 1080.
					Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w*shortSide/s, h*shortSide/s, true);
					bos = new ByteArrayOutputStream();
					// Re-encoded in the file's own format; quality 90 applies to JPEG.
					scaled.compress(kind.equals("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, bos);
					bin = bos.toByteArray();
				}
			}
		} catch(Exception e) {
			log("getBitmapStrForWeb : " + e);
		}
		// If reading fails, bin stays empty and kind stays jpg.
		map.put("kind", kind);
		map.put("bin64", Base64.encodeToString(bin, Base64.NO_WRAP));
		return map;
	}

	/**
	 * The phone's own number; with local true a +82 country prefix becomes the domestic 0.
	 * Empty when it cannot be read (no SIM or no READ_PHONE_STATE permission).
	 */
	public static String getPhoneNumber(Context context, boolean local) {
		String num = null;
		try {
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			num = tm.getLine1Number();
		} catch(Exception e) {
			log("getPhoneNumber : " + e);
		}
		if(num==null) return "";
		// Example: +821012345678 becomes 01012345678.
		if(local && num.startsWith("+82")) num = "0" + num.substring(3);
		return num;
	}

	public static String makeEncKey() {
		// 32 hex characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
	public static String encAria(SkyDataMap map, String key) {
		try {
			byte[] enc = aria(true, map.toTransString().getBytes("UTF-8"), key);
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch(Exception e) {
			log("encAria : " + e);
			// null on any failure.
			return null;
		}
	}
	public static SkyDataMap decAria(String data, String key) {
		try {
			byte[] dec = aria(false, Base64.decode(data, Base64.NO_WRAP), key);
			return new SkyDataMap(new String(dec, "UTF-8"));
		} catch(Exception e) {
			log("decAria : " + e);
			// A wrong key usually fails the padding check and gives null, as does bad Base64.
			return null;
		}
	}
	// ARIA-256/CBC/PKCS7: the key is the SHA-256 of the key string, the IV is all zeros
	private static byte[] aria(boolean encrypt, byte[] in, String key) throws Exception {
		// Hashing gives a 32-byte ARIA-256 key from a key string of any length.
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new ARIAEngine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(keyBytes), new byte[16]));
		// getOutputSize is only an upper bound. The real length comes from processBytes plus
		// doFinal, so the result is copied to that exact size; e.g. 20 bytes encrypt to 32.
		byte[] out = new byte[cipher.getOutputSize(in.length)];
		int len = cipher.processBytes(in, 0, in.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] ret = new byte[len];
		System.arraycopy(out, 0, ret, 0, len);
		return ret;
	}
}
