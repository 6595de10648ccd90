package com.sky.and.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.Base.R;

import java.io.File;

/**
 * Puts a picture loaded by ChangImgLoader into its ImageView on the main thread. The message obj
 * is a map with VIEW, KEY, FILE (null when the picture could not be had) and SIZE.
 */
public class DefaultChangImgHandler extends Handler {
	private static DefaultChangImgHandler instance = null;

	/**
	 * A single instance on the main looper, shared by every load.
	 */
	public static synchronized DefaultChangImgHandler getInstance() {
		if(instance==null) instance = new DefaultChangImgHandler();
		return instance;
	}

	private DefaultChangImgHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		SkyDataMap info = (SkyDataMap)msg.obj;
		ImageView  iv   = (ImageView)info.get("VIEW");
		// A list row may have been reused for another key while loading; then this picture is not its own.
		if(!info.isEqual("KEY", String.valueOf(iv.getTag()))) return;
		Bitmap bitmap = null;
		File   file   = (File)info.get("FILE");
		// A SIZE of 0 or less decodes at full size.
		if(file!=null) bitmap = decode(file, info.getAsInt("SIZE"));
		// A missing file or a failed decode both show the placeholder.
		if(bitmap==null) {
			iv.setImageResource(R.drawable.img_null_img);
		} else {
			iv.setImageBitmap(bitmap);
		}
	}

	// decodes at the smallest power-of-two reduction whose short side stays at or above size
	private Bitmap decode(File file, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Reads only the picture's size; no pixels are allocated.
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		int shortSide = Math.min(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while(size>0 && shortSide/(opts.inSampleSize*2) >= size) opts.inSampleSize *= 2;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}
}
