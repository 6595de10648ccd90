/*
 * Runs one POST to the server per instance and returns the reply as a SkyDataMap. The public
 * constructor starts the thread at once. run calls action, which posts the parameter map as a
 * trans-string, either as a URL-encoded form field or as multipart along with an upload file.
 * action parses the reply, decrypts it when it carries the __TOKEN_JCY/__DATA_JCY pair, and
 * requires a ResultCode. run then tags the result and posts it to the callback's handler as a
 * WEB_ACTION message. callSyncWebService does the same work on the calling thread. The static
 * cookieSt carries the last Set-Cookie value into every later request from any instance.
 */
package com.sky.and.net;

import android.app.Application;
import android.os.Message;
import android.util.Log;

import com.sky.and.data.SkyDataMap;
import com.sky.and.petshop.doc;
import com.sky.and.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;

public class SkyWebServiceCaller extends Thread {

	public static final String ModuleKey = "module";
	public static final String idKey = "id";
	
	/**
	 * Millisecond values passed to setConnectTimeout and setReadTimeout, i.e. 50 seconds each.
	 */
	private static final int TIMEOUT_CONNECTION = 50000;
	private static final int TIMEOUT_READ = 50000;
	
	public static final int WEB_ACTION = 0;
	
	public static final String MOBILE_APPLE_REQUEST_HEADER = "MOBILE_APPLE_REQUEST_HEADER";
	private static String USER_AGENT = "Mozilla/5.0 Sample Mobile custom client.";
	
	/**
	 * Filled only by generateCookie; requests send cookieSt instead.
	 */
	private static List<Cookie> CookieList = new ArrayList<Cookie>();
	private static String cookieSt = null;
	private static Application application = null;
	
	private static String  ParameterName = "SKY_WEB_CALL_PARAMETER";
	private String tag = getClass().getName();
	
	private File upfile;
	private WebServiceHandler         handler;
	private WebServiceCallback        callback;
	private String module, id;
	private SkyDataMap param;
	private boolean wait = true;
	
	/**
	 * handler is built only when a callback is given. start() comes last so every field is set
	 * before run reads it on the new thread.
	 */
	public SkyWebServiceCaller(WebServiceCallback callback, String module, String id, SkyDataMap param, File upfile, boolean wait){
		this.callback = callback;
		this.module = module;
		this.id = id;
		this.param = param;
		if(callback!=null) handler = new WebServiceHandler(this, callback);
		this.upfile = upfile;
		this.wait = wait;
		if(wait) Util.pushWaitPopup();
		start();
	}
	
	/**
	 * Builds no handler and starts no thread; callSyncWebService uses it to run action on the
	 * caller's thread.
	 */
	private SkyWebServiceCaller(String module, String id, SkyDataMap param){
		this.module = module;
		this.id = id;
		this.param = param;
	}
	
	public static void setApplication(Application app){
		// Only the first call takes effect.
		if(application==null) application = app;
	}
	
	/**
	 * Sends only a fresh key and param encrypted with it. run decodes PARAMETER again, so the
	 * callback sees the plain parameters.
	 */
	public static void webServiceActionSecure(WebServiceCallback callback, String module, String id, SkyDataMap param, boolean wait){
		String key = Util.makeEncKey();
		SkyDataMap encedParam = new SkyDataMap();
		encedParam.put("__TOKEN_JCY", key);
		encedParam.put("__DATA_JCY", Util.encAria(param, key));
		new SkyWebServiceCaller(callback, module, id, encedParam, null, wait);
	}
	public static void webServiceAction(WebServiceCallback callback, String module, String id, SkyDataMap param, boolean wait){
		new SkyWebServiceCaller(callback, module, id, param, null, wait);
	}
	public static void webServiceAction(WebServiceCallback callback, String module, String id, SkyDataMap param, File file, boolean wait){
		new SkyWebServiceCaller(callback, module, id, param, file, wait);
	}
	
	/**
	 * Exceptions from action propagate to the caller. Unlike run, PARAMETER is stored as given,
	 * without decoding.
	 */
	public SkyDataMap callSync() throws WebServiceCallException{
		SkyDataMap wData = action();
		wData.put(ModuleKey, this.module);
		wData.put(idKey, this.id);
		wData.put("PARAMETER", this.param);
		return wData;
	}
	
	/**
	 * Any failure becomes a map with ResultCode "-100" plus module and id, but no PARAMETER entry.
	 */
	public static SkyDataMap callSyncWebService(String module, String id, SkyDataMap param){
		SkyWebServiceCaller caller = new SkyWebServiceCaller(module, id, param);
		try{
			return caller.callSync();
		}catch(Exception e){
			SkyDataMap wData = new SkyDataMap();
			wData.put("ResultCode", "-100");
			wData.put(ModuleKey, module);
			wData.put(idKey, id);
			return wData;
		}
	}
	
	public void run(){
		doc.git().getHttpHost();
		SkyDataMap wData = null;
		// A failed call is replaced by a map with ResultCode "-100", so the handler always
		// receives module, id, WAIT_YN and PARAMETER.
		try{
			wData = action();
			wData.put(ModuleKey, this.module);
			wData.put(idKey, this.id);
		}catch(WebServiceCallException e){
			wData = new SkyDataMap();
			wData.put("ResultCode", "-100");
			wData.put(ModuleKey, this.module);
			wData.put(idKey, this.id);
		}
		// Records whether this call pushed a wait popup.
		wData.put("WAIT_YN", wait ? "Y" : "N");
		wData.put("PARAMETER", decodeMap(param));
		
		// Without a callback the result is dropped.
		if(handler!=null){
			Message msg = new Message();
			msg.obj = wData;
			msg.what = WEB_ACTION;
			handler.sendMessage(msg);
		}
	}
	
	private SkyDataMap action() throws WebServiceCallException{
		String hostUrl = doc.git().getHttpHost();
		SkyDataMap wData = null;
		HttpURLConnection con = null;
		InputStream is = null;
		DataOutputStream wr = null;
		
		try{
			String url = hostUrl +"/" + module + "/" + id + ".sky";
			Util.log("SkyWebServiceCaller : " + url);

			con = (HttpURLConnection) new URL(url).openConnection();
			con.setInstanceFollowRedirects(false);
			con.setConnectTimeout(TIMEOUT_CONNECTION);
			con.setReadTimeout(TIMEOUT_READ);
			con.setRequestMethod("POST");
			con.setRequestProperty("User-Agent", USER_AGENT);
			String boundary = "";
			if(upfile!=null){
				Log.d(tag, "With file upload!!!!");
				boundary = "*************** JCY FILE POST **************";
				con.setChunkedStreamingMode(0);
				con.addRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary );
			}	
			// The saved cookie is attached only when Util.checkSt accepts it.
			if(Util.checkSt(cookieSt)) con.addRequestProperty("Cookie", cookieSt);
			con.addRequestProperty(MOBILE_APPLE_REQUEST_HEADER, "ANDROID");
			con.setDoOutput(true);
			con.setDoInput(true);
			
			wr = new DataOutputStream(con.getOutputStream());
			// The form body is a single field, SKY_WEB_CALL_PARAMETER=<URL-encoded trans-string>.
			if(upfile==null){
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair(ParameterName, param.toTransString()));
				wr.write(getQuery(nameValuePairs).getBytes("UTF-8"));
			}else{
				// Multipart layout: a text part holding the trans-string, then a file part with
				// the raw bytes, then the closing boundary followed by "--". The file's existence
				// is checked only after the text part is written.
				String lineEnd = "\r\n";
				String twoHyphens = "--";

				wr.writeBytes(twoHyphens + boundary + lineEnd);
				wr.writeBytes("Content-Disposition: form-data; name=\"" + ParameterName +"\"" + lineEnd);
				wr.writeBytes("Content-Type: text/plain; charset=UTF-8" +lineEnd);

				wr.writeBytes(lineEnd);
				wr.write(param.toTransString().getBytes("UTF-8"));
				wr.writeBytes(lineEnd);

				if(!upfile.exists()){
					throw new WebServiceCallException("There is no upload file : " + upfile.getAbsolutePath());
				}

				wr.writeBytes(twoHyphens + boundary + lineEnd);
				wr.write(("Content-Disposition: form-data; name=\"file\";filename=\"" + upfile.getName() +"\"" + lineEnd).getBytes("UTF-8"));
				wr.writeBytes(lineEnd);

				fileToDataOutputStream(upfile, wr);

				wr.writeBytes(lineEnd);
				wr.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			}
			
			wr.flush();
			wr.close();
			
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new WebServiceCallException();
			}
			// A new Set-Cookie value replaces the saved one for every later request; a reply
			// without one keeps the old value.
			String sCookie = con.getHeaderField("Set-Cookie");
			if(sCookie!=null) cookieSt = sCookie;
			
			is = con.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream() ; 
			int readCnt = 0 ; 
			byte[] buffer = new byte[1024] ; 
			// Reads the whole body into memory in 1 KB steps, then decodes it as UTF-8.
			while( (readCnt = is.read(buffer, 0, buffer.length))!=-1){
				baos.write(buffer, 0, readCnt);
			}
			buffer = baos.toByteArray();
			String encCharset = "UTF-8";
			String resultSt = new String ( buffer, encCharset);
			wData = new SkyDataMap();
			// A body that lacks the CHANG_MAP: prefix leaves the map empty, so the ResultCode
			// check below fails.
			wData.parseFromTransSt(resultSt.trim());
			wData = decodeMap(wData);
			
			if(!wData.checkSt("ResultCode")) throw new WebServiceCallException();
		}catch(Exception e){
			throw new WebServiceCallException(e);
		}finally{
			try{
				if(wr!=null) wr.close();
			}catch(Exception e2){
			}
			try{
				if(is!=null) is.close();
			}catch(Exception e2){
			}
		}
		return wData;
	}
	
	// copies the file into the stream and returns the byte count; a read/write error reaches the caller
	private long fileToDataOutputStream(File f, DataOutputStream dos) throws Exception{
		FileInputStream fin = null;
		long readCnt = 0;
		try{
			fin = new FileInputStream(f);
			byte[] buffer = new byte[4096]; 
			int inCnt = 0;
			while((inCnt = fin.read(buffer))!=-1){
				readCnt = readCnt + inCnt;
				dos.write(buffer , 0 , inCnt);
			}
		}catch(Exception e){
			throw e;
		}finally{
			if(fin!=null){
				fin.close();
			}
		}
		return readCnt;
	}
	
	/**
	 * When both fields are non-blank, the decrypted map from Util.decAria replaces the input.
	 * Otherwise the same map comes back unchanged.
	 */
	private SkyDataMap decodeMap(SkyDataMap dMap){
		SkyDataMap deencodedParam = null;
		if(dMap.checkSt("__TOKEN_JCY") 
				&& dMap.checkSt("__DATA_JCY")){
			String token = dMap.getAsString("__TOKEN_JCY");
			deencodedParam = Util.decAria(dMap.getAsString("__DATA_JCY"), token);
			return deencodedParam;
		}else{
			return dMap;
		}
	}
	
	/**
	 * Reads the whole file into an array sized by its length; any error gives null.
	 */
	private byte[] getBytesFromFile(File f){
		byte[] resultByte = null;
		BufferedInputStream fis = null;
		try{
			resultByte = new byte[(int)f.length()];
			fis = new BufferedInputStream(new FileInputStream(f));
	        DataInputStream dis = new DataInputStream(fis);
	        dis.readFully(resultByte);  // read from file
		}catch(Exception e){
			resultByte = null;
		}finally{
			try{
				if(fis!=null) fis.close();
			}catch(Exception e){}
		}
		return resultByte;
	}
	
	/**
	 * Joins pairs as name=value separated by "&", both URL-encoded as UTF-8. One pair gives
	 * "SKY_WEB_CALL_PARAMETER=..." with no "&".
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (NameValuePair pair : params)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }
	    return result.toString();
	}
	
	/**
	 * Merges by name: a cookie whose name is already present replaces the old entry, moving it to
	 * the end of the list, and blank names are skipped.
	 */
	private void generateCookie(CookieStore cookie){
		if(cookie==null) return;
		List<Cookie> list = cookie.getCookies();
		if(list==null || list.size()==0) return;
		
		for(int i=0; i<list.size(); i++){
			String cookieName = list.get(i).getName();
			if(cookieName==null || cookieName.trim().equals("")) continue;
			int haveCookie = haveCookie(cookieName);
			if(haveCookie==-1) CookieList.add(list.get(i));
			else{
				CookieList.remove(haveCookie);
				CookieList.add(list.get(i));
			}
		}
	}
	
	/**
	 * Returns the index of the first cookie with this exact name, or -1 if there is none.
	 */
	private int haveCookie(String cookieName){
		if(CookieList == null) return -1;
		for(int i=0; i<CookieList.size(); i++){
			String tmpName = CookieList.get(i).getName();
			if(cookieName.equals(tmpName)){
				return i;
			}
		}
		return -1;
	}
}
