package com.sky.and.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/** The HTTP connection of one web call. */
public class WebConnection {
	private HttpURLConnection con;

	public WebConnection(String url) throws IOException {
		con = (HttpURLConnection)new URL(url).openConnection();
	}

	public void setInstanceFollowRedirects(boolean follow) {
		con.setInstanceFollowRedirects(follow);
	}

	public void setConnectTimeout(int timeout) {
		con.setConnectTimeout(timeout);
	}

	public void setReadTimeout(int timeout) {
		con.setReadTimeout(timeout);
	}

	public void setRequestMethod(String method) throws ProtocolException {
		con.setRequestMethod(method);
	}

	public void setRequestProperty(String key, String value) {
		con.setRequestProperty(key, value);
	}

	public void addRequestProperty(String key, String value) {
		con.addRequestProperty(key, value);
	}

	public void setChunkedStreamingMode(int chunklen) {
		con.setChunkedStreamingMode(chunklen);
	}

	public void setDoOutput(boolean dooutput) {
		con.setDoOutput(dooutput);
	}

	public void setDoInput(boolean doinput) {
		con.setDoInput(doinput);
	}

	public OutputStream getOutputStream() throws IOException {
		return con.getOutputStream();
	}

	public int getResponseCode() throws IOException {
		return con.getResponseCode();
	}

	public String getHeaderField(String name) {
		return con.getHeaderField(name);
	}

	public InputStream getInputStream() throws IOException {
		return con.getInputStream();
	}
}
