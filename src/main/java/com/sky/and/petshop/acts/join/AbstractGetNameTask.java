package com.sky.and.petshop.acts.join;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.sky.and.data.SkyDataMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글에서 정보얻기
 *
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
	
	/**
	 * TAG is used for exception logs; tag is used for the debug logs.
	 */
	private static final String TAG = "TokenInfoTask";
	protected JoinSelect mActivity;
	protected String mScope;
	protected String mEmail;

	
	private static final String NAME_KEY = "given_name";
	


	private String tag="AbstractGetNameTask";
	
	/**
	 * "name" is stored as the account email.
	 */
	AbstractGetNameTask(JoinSelect activity, String name, String scope) {
	    this.mActivity = activity;
	    this.mScope = scope;
	    this.mEmail = name;
	}
	
	/**
	 * Executes the asynchronous job. This runs when you call execute()
	 * on the AsyncTask instance.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// Errors are only logged; the activity gets no callback on failure or when no token is
		// available.
		try {
		  fetchNameFromProfileServer();
		} catch (IOException ex) {
	      onError("Following Error occured, please try again. " + ex.getMessage(), ex);
		} catch (JSONException e) {
	      onError("Bad response: " + e.getMessage(), e);
	    }
	    return null;
	}
	
	protected void onError(String msg, Exception e) {
	    if (e != null) {
	    	Log.e(TAG, "Exception: ", e);
	    }
	    
	    Log.d(tag, msg);
	
	}
	
	/**
	 * Gets an authentication token; returns null if none is available.
	 */
	protected abstract String fetchToken() throws IOException;
	
	/**
	 * Contacts the user info server to get the profile of the user and passes the
	 * extracted data to the activity. In order to authenticate with the user info server
	 * the method first fetches an access token.
	 * 
	 * @throws IOException if communication with user info server failed.
	 * @throws JSONException if the response from the server could not be parsed.
	 */
	private void fetchNameFromProfileServer() throws IOException, JSONException {
	    String token = fetchToken();
	    
	    if (token == null) {
	      // no token available
	      return;
	    }
	
	    
	    // The token goes in the query string of the userinfo endpoint.
	    URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + token);
	    HttpURLConnection con = (HttpURLConnection) url.openConnection();
	    int sc = con.getResponseCode();
	    if (sc == HttpURLConnection.HTTP_OK) {
	      InputStream is = con.getInputStream();
	      String nameJson=readResponse(is);
	      Log.d(tag , nameJson);
	      SkyDataMap info=extractData(nameJson);

	      // This runs on the background thread, not in onPostExecute, so the callback must not
	      // touch views directly.
	      mActivity.callBackGoogleData(info);
	      is.close();
	      return;
	    } else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
	      // A 401 means the token was rejected; it is invalidated so the next fetch gets a new one
	      // instead of a cached one.
	      GoogleAuthUtil.invalidateToken(mActivity, token);
	      onError("Server auth error, please try again.", null);
	      Log.i(TAG, "Server auth error: " + readResponse(con.getErrorStream()));
	      return;
	    } else {
	      onError("Server returned the following error code: " + sc, null);
	      return;
	    }
	}
	
	

	/**
	 * Reads the response from the input stream and returns it as a string.
	 */
	private static String readResponse(InputStream is) throws IOException {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    byte[] data = new byte[2048];
	    int len = 0;
	    // read returns -1 at end of stream; a 0-length read simply loops again.
	    while ((len = is.read(data, 0, data.length)) >= 0) {
	      bos.write(data, 0, len);
	    }
	    return new String(bos.toByteArray(), "UTF-8");
	}
	
	/**
	 * Parses the response and returns the user's id and gender.
	 * @throws JSONException if the response is not JSON or if the id does not exist in response. 
	 */
	private SkyDataMap extractData(String nameJson) throws JSONException {
		Log.d(tag, nameJson);
	    JSONObject profile = new JSONObject(nameJson);
	    SkyDataMap ret=new SkyDataMap();
	    //이메일 아이디
	    ret.put("EML", profile.getString("id"));
	    //성별 (없으면 생략)
	    try{ret.put("SEX", profile.getString("gender").equals("male") ? "M" : "F");}catch(Exception e){};
	    return ret;
	}

}
