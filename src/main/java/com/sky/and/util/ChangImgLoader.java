package com.sky.and.util;

import android.content.Context;
import android.os.Message;
import android.widget.ImageView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.doc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from HttpHost + the url string + key on one background thread into a cache
 * folder and hands each to the handler, which shows it in its ImageView. A cached file is used
 * again until deleteCache drops it.
 */
public class ChangImgLoader {
	private static ChangImgLoader instance = null;
	/**
	 * A single thread, so loads and deletes run one at a time in the order they were asked.
	 */
	private ExecutorService worker = Executors.newSingleThreadExecutor();
	private File cacheDir = null;

	public static synchronized ChangImgLoader getInstance() {
		if(instance==null) instance = new ChangImgLoader();
		return instance;
	}

	/**
	 * If this is not called first, getCacheFile calls it on demand.
	 */
	public void regenDir(Context context) {
		cacheDir = new File(context.getCacheDir(), "changimg");
		if(!cacheDir.exists()) cacheDir.mkdirs();
	}

	public void addToList(final String key, final ImageView iv, final int urlResId, final DefaultChangImgHandler handler, final int size) {
		// The view remembers the last key asked for it, so a reused list row shows only its own picture.
		iv.setTag(key);
		worker.execute(new Runnable() {
			@Override
			public void run() {
				File file = getCacheFile(key, urlResId);
				// file is null when the download failed or the server sent the DEFAULT marker; the
				// handler then shows the placeholder.
				if(!file.exists() && !download(key, urlResId, file)) file = null;
				SkyDataMap info = new SkyDataMap();
				info.put("VIEW", iv);
				info.put("KEY", key);
				info.put("FILE", file);
				info.put("SIZE", size);
				// The message is addressed to the handler and handled on the handler's looper.
				Message msg = Message.obtain(handler);
				msg.obj = info;
				handler.sendMessage(msg);
			}
		});
	}

	public void deleteCache(final String key, final int urlResId, DefaultChangImgHandler handler) {
		// Runs on the loader thread too, so a load already waiting for the same file is not cut short.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				getCacheFile(key, urlResId).delete();
			}
		});
	}

	private File getCacheFile(String key, int urlResId) {
		if(cacheDir==null) regenDir(doc.getApplication());
		String name = Util.getString(urlResId) + key;
		// Every character other than letters, digits, _, . and - becomes _, e.g. "a/b?c=1" gives
		// "a_b_c_1". Keys that differ only in such characters map to one file.
		return new File(cacheDir, name.replaceAll("[^A-Za-z0-9_.-]", "_"));
	}

	// written to a temporary file first so a broken download never looks like a cached picture
	private boolean download(String key, int urlResId, File file) {
		File tmp = new File(file.getPath() + ".tmp");
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URLConnection ucn = new URL(doc.git().getHttpHost() + Util.getString(urlResId) + key).openConnection();
			ucn.connect();
			// As in ImgLoaderForDisplay, a content-disposition with DEFAULT means there is no picture.
			String disphead = ucn.getHeaderField("content-disposition");
			// This is checked before reading, so nothing gets written for a DEFAULT answer.
			if(disphead!=null && disphead.indexOf("DEFAULT")!=-1) return false;
			in  = new BufferedInputStream(ucn.getInputStream());
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int len = 0;
			while( (len = in.read(buf)) > 0) out.write(buf, 0, len);
			out.close();
			out = null;
			// Only a complete download is renamed into place, and a failed rename counts as a
			// failed download.
			return tmp.renameTo(file);
		} catch(Exception e) {
			Util.log("ChangImgLoader : " + key + " " + e);
			return false;
		} finally {
			try {
				if(out!=null) out.close();
				if(in!=null)  in.close();
			} catch(Exception e) {;}
			// After a successful rename the tmp file is gone, so this removes only what a failure
			// left behind.
			tmp.delete();
		}
	}
}
