/*
 * Uploads a local video to YouTube on a background thread as an unlisted video that is not made
 * for kids. It reads the access token, app name and file path from the given map. The constructor
 * calls Util.pushWaitPopup, logs the path and starts the thread. run builds the client and
 * metadata, sets up a resumable media upload and executes the insert. The optional Handler
 * receives what 1 with the uploader on each progress change, what 2 with a map holding MOV_ID on
 * success, and what -1 on any exception.
 */
package com.sky.and.util;

import android.os.Handler;
import android.os.Message;

import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.sky.and.data.SkyDataMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YouTubeUploader extends Thread {
	private SkyDataMap upinfo = new SkyDataMap();
	private Handler    handler = null;
	public  YouTubeUploader(SkyDataMap mupinfo, Handler handler) {
		upinfo.putAll(mupinfo);
		this.handler = handler;
		Util.pushWaitPopup();
		Util.log("YouTubeUploader : " + upinfo.getAsString("selectedVideoPath"));
		start();
	}

	@Override
	public void run() {
		BufferedInputStream in = null;
		try {
			// Only the given access token is set. A token the service rejects fails the request,
			// which ends in the catch block and sends -1.
			GoogleCredential credential = new GoogleCredential().setAccessToken(upinfo.getAsString("access_token"));
			// This object is used to make YouTube Data API requests.
			NetHttpTransport transport = new NetHttpTransport();
			JacksonFactory   factory   = new JacksonFactory();
			String appname = upinfo.getAsString("appname");
			YouTube youtube = new YouTube.Builder(transport, factory, credential).setApplicationName(appname).build();
			
			File mediaFile = new File(upinfo.getAsString("selectedVideoPath"));
			
//			Video Settings
			Video         videoObjectDefiningMetadata = new Video();
			VideoStatus   status         = new VideoStatus();
			status.setPrivacyStatus("unlisted");
			status.setSelfDeclaredMadeForKids(false);
			status.setMadeForKids(false);
			videoObjectDefiningMetadata.setStatus(status);
			VideoSnippet  snippet        = new VideoSnippet();
			Calendar now = Calendar.getInstance();
			// Title and description both embed the app name and the Calendar time string taken
			// once here.
			snippet.setTitle("Video clip by " + appname + " : " + now.getTime());
			snippet.setDescription("Video uploaded via " + appname + " on " + now.getTime());
			// Set the keyword tags that you want to associate with the video.
			List<String> tags = new ArrayList<String>();
			tags.add(appname);
			snippet.setTags(tags);
			videoObjectDefiningMetadata.setSnippet(snippet);			

			// Create an InputStreamContent with the known length of the file.
			InputStreamContent mediaContent =
					new InputStreamContent("video/*"
							, in = new BufferedInputStream(new FileInputStream(mediaFile)));
			// The file length is set as the content length, which gives the uploader the total
			// size for progress.
			mediaContent.setLength(mediaFile.length());

			// Define a list of the properties to retrieve for the uploaded video.
			List<String> properties = new ArrayList<String>();
			properties.add("snippet");
			properties.add("statistics");
			properties.add("status");

			// Call the YouTube Data API's videos.insert
			// The first argument is the list of properties to
			// associate with a new video.
			YouTube.Videos.Insert videoInsert = youtube.videos().insert
					(
						  "snippet,statistics,status"
						, videoObjectDefiningMetadata
						, mediaContent
					);

			MediaHttpUploader mediauploader = videoInsert.getMediaHttpUploader();

			// Set the upload type and add an event listener.
			mediauploader.setDirectUploadEnabled(false);
			mediauploader.setProgressListener(new MediaHttpUploaderProgressListener() {
	            public void progressChanged(MediaHttpUploader uploader) {
	            	// The listener runs on this upload thread. msg.obj is the uploader object
	            	// itself, so the receiver sees its state when the message is handled.
	            	Util.log("uploader.getUploadState() : " + uploader.getUploadState());
	            	if(handler == null) return;
	            	Message msg = new Message();
	            	msg.what = 1;
	            	msg.obj  = uploader;
	            	handler.sendMessage(msg);
	            }
			});

			// Call the API and upload the video.
			Video returnedVideo = videoInsert.execute();

			// Print information from the API response.
			Util.log("\n================== Returned Video ==================\n");
			Util.log("  - Id: " + returnedVideo.getId());
			Util.log("  - Title: " + returnedVideo.getSnippet().getTitle());
			Util.log("  - Tags: " + returnedVideo.getSnippet().getTags());
			Util.log("  - Privacy Status: " + returnedVideo.getStatus().getPrivacyStatus());
			Util.log("  - Video Count: " + returnedVideo.getStatistics().getViewCount());
			
			SkyDataMap updata = new SkyDataMap();
			updata.put("MOV_ID", returnedVideo.getId());
        	// Without a handler the upload still finishes and is logged, and finally still closes
        	// the stream.
        	if(handler == null) return;
        	Message msg = new Message();
        	msg.what = 2;
        	msg.obj  = updata;
        	handler.sendMessage(msg);
			
		} catch(Exception e) {
        	// Every exception, including a failed insert, sends what -1 with no obj.
        	if(handler != null) {
	        	Message msg = new Message();
	        	msg.what = -1;
	        	handler.sendMessage(msg);
        	}
			e.printStackTrace();
		} finally {
			// The stream is assigned inside the InputStreamContent argument, so it is closed on
			// every exit path, even if the upload never began.
			try { if (in != null) in.close(); } catch (Exception e) {}
		}
	}

}
