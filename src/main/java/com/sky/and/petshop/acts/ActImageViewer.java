/*
 * Shows one image fetched from the URL in the launching intent, and lets the user share it, copy
 * it into the public Pictures directory, or set it as the wallpaper. onResume starts a worker
 * thread that runs processImageLoad, which streams the response into a cache file named by the
 * SHA-256 hex of the URL. The thread then posts LOAD_OK or LOAD_FAIL to mHandler, which closes the
 * wait popup and either calls setImageToView or shows an error toast. The fields url, imgfile and
 * type are the shared state: onNewIntent clears them so the next onResume downloads again, and the
 * three action buttons do nothing until imgfile is set.
 */
package com.sky.and.petshop.acts;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.sky.and.petshop.Base.R;
import com.sky.and.util.Util;
import com.sky.and.widgets.AnimatedGifImageView;
import com.sky.and.widgets.ViewTouchImage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

// 단순한 이미지 뷰어 역할만 함.

public class ActImageViewer extends Activity implements View.OnClickListener {

    /**
     * Log tag, used only when setting the wallpaper fails.
     */
    private String 		tag = "ActImageViwer";
    private ImageView 	butX = null;
    private ViewTouchImage ivImage = null;
    private AnimatedGifImageView ivGifImage = null;

    /**
     * Taken from the URL extra; while it is null, onResume loads nothing.
     */
    private String 		url = null;
    /**
     * True only when the RELOAD_YN extra is exactly "Y"; a missing extra or any other value gives
     * false.
     */
    private boolean 	reload = false;
    /**
     * Built on the main thread, so messages sent from the download thread are handled on the UI
     * thread where the views may be touched.
     */
    private Handler		mHandler = null;
    /**
     * Cache file written by processImageLoad: non-null only after a complete download, null after
     * any failure, and the gate for the buttons and for skipping a second download.
     */
    private File 		imgfile = null;
    /**
     * Decided in setImageToView only while still 0, so the format is detected once per loaded
     * file.
     */
    private int 		type = 0;	// 0:unknown, 1:image, 2:animated image

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("URL");
        reload = "Y".equals(getIntent().getStringExtra("RELOAD_YN"));
        // The no-argument Handler binds to the looper of the creating thread, here the main
        // thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The popup is hidden for both outcomes, balancing the pushWaitPopup call in
                // onResume.
                Util.hideWaitPopup();
                if (msg.what == LOAD_OK)  {
                    setImageToView();
                    return;
                }
                Util.toastLong(R.string.senten_cannot_done);
            }
        };
        setUpLayout();
        setUpData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // Clearing type and imgfile makes setImageToView detect the new file's format and keeps
        // onResume's early return from blocking the new download.
        type = 0;
        url = getIntent().getExtras().getString("URL");
        imgfile = null;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Util.hideWaitPopup();
                if (msg.what == LOAD_OK) {
                    setImageToView();
                } else {
                    Util.toastLong(R.string.senten_cannot_done);
                }
            }
        };

        setUpData();
    }

    /**
     * Called only on LOAD_OK, which is sent only when imgfile is non-null. Example: with type 0
     * and a GIF file, type becomes 2, the GIF view is shown and the zoomable view is hidden.
     */
    public void setImageToView() {
        if (type == 0) {
            if (Util.isGifFile(imgfile)) {
                type = 2;
                ivGifImage.setVisibility(View.VISIBLE);
                ivImage.setVisibility(View.GONE);
            } else {
                type = 1; 
                ivGifImage.setVisibility(View.GONE);
                ivImage.setVisibility(View.VISIBLE);
            }
        }
        if (type == 1) {
            // Decodes the whole file at full size; if decoding fails the view is given a null
            // bitmap.
            Bitmap bitmap = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
            ivImage.setImageBitmap(bitmap);
        } else if (type == 2) {
            try {
                ivGifImage.setAnimatedGif(imgfile.getAbsolutePath(), AnimatedGifImageView.TYPE.FIT_CENTER );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setUpLayout() {
        setContentView(R.layout.act_image_view);
        butX = (ImageView)findViewById(R.id.butX);
        ivImage = (ViewTouchImage)findViewById(R.id.ivImage);
        ivGifImage = (AnimatedGifImageView)findViewById(R.id.ivGifImage);
        butX.setOnClickListener(this);
        findViewById(R.id.butBkg).setOnClickListener(this);
        findViewById(R.id.butDownload).setOnClickListener(this);
        findViewById(R.id.butShare).setOnClickListener(this);
    }

    private void setUpData() {

    }

	protected boolean isCanBeforeLogin() {
		return true;
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Without a URL extra there is nothing to fetch.
        if (url == null) {
            return;
        }
        // A file is already loaded, for example when coming back from the share chooser, so the
        // views keep their image and nothing is downloaded.
        if (imgfile != null) {
            return;
        }
        if (imgfile != null) {
            setImageToView();
        } else {
            // The popup opened here is closed by mHandler once the thread reports back.
            Util.pushWaitPopup();
            // The network read runs off the main thread, where Android refuses network access; the
            // message is chosen from imgfile, which processImageLoad leaves null on any failure.
            Thread thread = new Thread() {
                public void run() {
                    processImageLoad();
                    if (imgfile != null) {
                        Message msg = Message.obtain(mHandler, LOAD_OK);
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain(mHandler, LOAD_FAIL);
                        mHandler.sendMessage(msg);
                    }
                }
            };
            thread.start();
            setUpData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butX) {
            finish();
        } else if (v.getId() == R.id.butShare) {
            if (imgfile == null) {
                return;
            }
            // The cache file is passed as a content URI with read permission granted to the
            // receiving app, under the declared type image/png.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri = Util.getUriFromFile(this, imgfile);
            shareIntent.setData(uri);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM,uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        } else if (v.getId() == R.id.butDownload) {
            if (imgfile == null) {
                return;
            }
            try {
                // The cache name is the 64-digit hash with no extension, so the saved copy gets
                // ".gif" or ".jpg" by content; the copy is then registered in the MediaStore so
                // gallery apps list it. Any exception along the way ends in the error toast.
                File saveFile = getToSaveFile();
                Util.copyFile(imgfile, saveFile);

                String ext = "jpeg";
                if (Util.isGifFile(imgfile)) {
                    ext = "gif";
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, imgfile.getName());
                values.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
                values.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ext);

                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Util.toastShort(R.string.senten_proccess_done);
            } catch (Exception e) {
                Util.toastLong(R.string.senten_cannot_done);
            }
        } else if (v.getId() == R.id.butBkg) {
            if (imgfile == null) {
                return;
            }
            // Decoded separately from the view's bitmap, so it is recycled after use; a file that
            // cannot be decoded gives null and the error toast.
            Bitmap bitmap = BitmapFactory.decodeFile(imgfile.getAbsolutePath());
            if (bitmap == null) {
                Util.toastLong(R.string.senten_cannot_done);
                return;
            }
            WallpaperManager wpm = WallpaperManager.getInstance(this);
            try {
                wpm.setBitmap(bitmap);
                Util.toastShort(R.string.senten_proccess_done);
            } catch (Exception e) {
                Log.d(tag, e.getMessage());
                Util.toastLong(R.string.senten_cannot_done);
            }
            bitmap.recycle();
        }
    }

    /**
     * Runs on the worker thread and reports only through imgfile: non-null means the full body was
     * written, null means it failed.
     */
    private void processImageLoad() {
        URL dnUrl;
        BufferedInputStream bis = null;
        OutputStream output = null;

        try {
            dnUrl = new URL(url);
            URLConnection connection = dnUrl.openConnection();
            connection.connect();
            String headerField = connection.getHeaderField("content-disposition");
            // A content-disposition header containing "DEFAULT" counts as a failure before any
            // file is created.
            if (headerField != null && headerField.indexOf("DEFAULT") != -1) {
                imgfile = null;
                return;
            }
            bis = new BufferedInputStream(connection.getInputStream());

            // The same URL always maps to the same file, so an earlier copy is deleted and
            // rewritten.
            imgfile = getCacheFile(url);
            if (imgfile.exists()) {
                imgfile.delete();
            }
            output = new FileOutputStream(imgfile);
            byte data[] = new byte[4096];
            int count = 0;

            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((count = bis.read(data)) > 0) {
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any partly written file stays on disk, but with imgfile null it is never shown or
            // shared.
            imgfile = null;
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try so one failing close cannot skip the other;
            // closing output flushes the last chunk.
            try { if (bis != null) bis.close(); } catch (Exception e) {}
            try { if (output != null) output.close(); } catch (Exception e) {}
        }
    }

    /**
     * Returns the cache file for the field url when it exists on disk, otherwise null.
     */
    private File getFromLocal(String url, String ext) {
        File result = getCacheFile(this.url);
        if (!result.exists()) {
            return null;
        }

        return result;
    }

    /**
     * Hashes the URL's bytes with SHA-256; BigInteger(1, ...) reads the digest as positive so no
     * minus sign appears, and %064x pads to 64 lowercase hex digits even when the digest starts
     * with zero bytes. If hashing throws, a fixed name is used.
     */
    private String getFilename(String url) {
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(url.getBytes());
            result = String.format("%064x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            result = "imgViewTempfile";
        }

        return result;
    }

    /**
     * Places the file under the app's external files directory in a "viewer" subfolder, creating
     * the folder if needed but not the file.
     */
    private File getCacheFile(String url) {
        String fileName = getFilename(url);
        File base = getExternalFilesDir(null);
        File cacheDir = new File(base, "viewer");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File dstFile = new File(cacheDir, fileName);

        return dstFile;
    }

    /**
     * Returns null when nothing is loaded; otherwise a file in a subfolder of the public Pictures
     * directory, named after the cache file plus an extension chosen by content.
     */
    private File getToSaveFile() {
        File result = null;
        if (imgfile == null) {
            return result;
        }
        String dstFileName = imgfile.getName();
        if (Util.isGifFile(imgfile)) {
            dstFileName += ".gif";
        } else {
            dstFileName += ".jpg";
        }

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File imgPath = new File(path, "Mania");
        if (!imgPath.exists()) {
            imgPath.mkdirs();
        }

        result = new File(imgPath, dstFileName);

        return result;
    }

    /**
     * What-codes for mHandler; the download thread sends one of them per load.
     */
    final static int LOAD_FAIL = -1;
    final static int LOAD_OK = 1;

    public boolean aliveOrDie() { return true; }
}
