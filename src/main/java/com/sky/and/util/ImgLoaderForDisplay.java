/*
 * Fetches a numbered JPEG into an external "Meeting" directory, unless the media store already
 * lists an image with that display name, and then opens it in an image viewer. A static busy flag
 * lets only one load run at a time. The constructor starts the thread. run looks up or downloads
 * the image off the calling thread, then posts the result to a Handler created in the constructor.
 * That Handler runs on the constructing thread's looper and fires a VIEW intent for the file name.
 * A message with what 1 carries the name; what 0 means there is nothing to show.
 */
package com.sky.and.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.sky.and.petshop.doc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImgLoaderForDisplay extends Thread {
    public String tag = this.getClass().getName();
	/**
	 * Static, so it is shared by every instance: the constructor sets it and run clears it after
	 * posting its result.
	 */
	static private boolean   	isBusy  = false;
    private Context context = null;
    private int fileheadid = 0;
    private int urlid   = 0;
	private int seq     = 0;
	private loadHandler   handler = null;

	public ImgLoaderForDisplay(Context context, int fileheadid, int urlid, int seq) {
        // While another load is running, the constructor returns before setting any field or
        // starting the thread, so the request is dropped, not queued.
        if(isBusy) {
        	return;
        }
        isBusy = true;
        this.context = context;
		this.fileheadid = fileheadid;
        this.urlid = urlid;
        this.seq = seq;
        this.handler = new loadHandler();
        start();
    }

    /**
     * The instance is discarded; a call made while busy has no effect at all.
     */
    public static void load(Context context, int fileheadid, int urlid, int seq) {
        new ImgLoaderForDisplay(context, fileheadid, urlid, seq);
    }

    /**
     * processImageLoad returns the display name or null. Only what 1 makes the handler open the
     * image, and isBusy is released only after the message is posted.
     */
    public void run() {
        String tmpImgFile = this.processImageLoad();
        Message msg = new Message();
        if(tmpImgFile!=null) {
            msg.what = 1;
            msg.obj  = tmpImgFile;
        } else {
            msg.what = 0;
        }
        this.handler.sendMessage(msg);
        isBusy = false;
    }

    public void openGallery(String filename) {
        Uri uri = getUriOfFilename(filename);
        if(uri==null) return;

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri,"image/*");
        context.startActivity(intent);
    }

    /**
     * Queries external images for rows whose display name equals filename and takes the _ID of the
     * first row. For example, ID 42 gives the external content URI followed by "/42". It returns
     * null when the cursor is null, there are no rows, or the ID is not above 0.
     */
    private Uri getUriOfFilename(String filename) {
        Uri uri = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_display_name=?", new String[]{filename}, null);
        if(cursor != null){
            cursor.moveToFirst();
            int imageId = -1;
            if(cursor.getCount()>0) imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            if(imageId>0) {
                uri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+imageId);
            }
        }
        return uri;
    }

	/**
	 * The display name stored here is the file name, which is what getUriOfFilename matches. A
	 * later request for the same name therefore finds this row and skips the download. TITLE and
	 * BUCKET_DISPLAY_NAME share one fixed label, DATE_TAKEN is the current time, and SIZE is the
	 * file length in bytes.
	 */
	private void insertToGallery(File imgfile) {
        ContentResolver contentResolver = context.getContentResolver();

    	Uri    uri  = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        long   date = System.currentTimeMillis();
		int    ori = 0;
        String val1 = "Meeting Dialog Images";

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, val1);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, imgfile.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, date);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, ori);
        values.put(MediaStore.Images.ImageColumns.DATA, imgfile.getAbsolutePath());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, val1);
        values.put(MediaStore.Images.ImageColumns.SIZE, imgfile.length());
        contentResolver.insert(uri, values);
	}

    private String processImageLoad() {
    	String ret = null;

    	BufferedInputStream in = null;
    	FileOutputStream out1 = null;
    	Uri       uri         = null;

        // The name is the fileheadid string resource, then seq, then ".jpg". A resource value of
        // "photo" with seq 3 gives "photo3.jpg".
        String imgname = context.getResources().getString(fileheadid) + seq+ ".jpg" ;

        File dir = new File(Util.getExternalImageDir(context), "Meeting");
        if(!dir.exists()) dir.mkdirs();

        File file = new File(dir, imgname);
        // The cache check goes only by media-store display name, not by whether the file exists in
        // dir.
        uri = getUriOfFilename(imgname);
        if(uri!=null) { 
            ret = imgname;
        } else {
            boolean  suc = false;
            try {

                // The download URL joins the host from doc.git(), the urlid string resource and
                // seq.
                String uri1  = doc.git().getHttpHost() + context.getResources().getString(urlid) + seq;
                URL	   imgurl= new URL(uri1);
                URLConnection ucn = imgurl.openConnection();
                ucn.connect();
                String disphead = ucn.getHeaderField("content-disposition");
                // A content-disposition header containing "DEFAULT" counts as no image. Nothing is
                // written and ret stays null, so no viewer opens.
                if(disphead!=null && disphead.indexOf("DEFAULT")!=-1) {
                    suc = false;
                } else {
                    in     = new BufferedInputStream(ucn.getInputStream());
                    out1   = new FileOutputStream(file);
                    byte[] buf   = new byte[1024];
                    int len = 0;
                    while( (len = in.read(buf)) > 0) out1.write(buf, 0, len);
                    suc  = true;
                }
            } catch(Exception e) {
                e.printStackTrace();
                // Any failure in connecting or copying yields null, and the finally block still
                // closes both streams first.
                return null;
            } finally {
                try {
                	if(out1!=null) out1.close();
                	if(in!=null)   in.close();
                	
                } catch(Exception e) {;}
            }
            // Only a completed copy is registered. file.getName() equals imgname, so the handler
            // looks up the same display name that was just inserted.
            if(suc) {
                //URL 이미지를 gallery에 넣기
                insertToGallery(file);
                ret  = file.getName();
            }
        }
             
        return ret;  
    }
    
	/**
	 * An inner, non-static class, so handleMessage can call the outer openGallery with this
	 * loader's context.
	 */
	class loadHandler extends Handler {
        @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1) {
				String tmpImgFile = msg.obj.toString();
                openGallery(tmpImgFile);
			}
		}
	};
}
