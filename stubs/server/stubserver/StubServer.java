// Stand-in for the app's own server (the HttpHost the app's web calls and pictures go to): answers from a JSON data file kept in memory.
package stubserver;

import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.util.Util;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * Data file (JSON): users (list of user maps with USR_SEQ, USR_FLG, USR_ID, NICK, ...; sent as myinfo),
 * devices (list of DEV_ID + USR_SEQ), codes (list of common code maps with NUM_ETC), appinfo (map),
 * tabs (map of call id to a map with TITLE, inittabidx, tablist), pictures (prf and img: maps of
 * sequence to base64 bytes or a file path relative to the data file).
 */
public class StubServer {

	private static final String ParameterName = "SKY_WEB_CALL_PARAMETER";

	private NanoHTTPD http;
	private Map<String, SkyDataMap> users = new LinkedHashMap<String, SkyDataMap>();
	private Map<String, String> devices = new HashMap<String, String>();
	private SkyDataList codes = new SkyDataList();
	private SkyDataMap appinfo = new SkyDataMap();
	private SkyDataMap tabs = new SkyDataMap();
	private Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private Map<String, byte[]> files = new HashMap<String, byte[]>();
	private Map<String, String> fileNames = new HashMap<String, String>();
	private Map<String, SkyDataMap> lastParams = new HashMap<String, SkyDataMap>();
	private int fileSeq = 0;

	public static StubServer start(int port, File data) throws Exception{
		StubServer server = new StubServer();
		server.load(data);
		server.http = new NanoHTTPD("127.0.0.1", port){
			@Override
			public Response serve(IHTTPSession ex){
				try{
					return server.handle(ex);
				}catch(IOException e){
					return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
				}
			}
		};
		server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return server;
	}

	public String url(){
		return "http://127.0.0.1:" + http.getListeningPort();
	}

	public void stop(){
		http.stop();
	}

	/** The decoded parameters of the last call to this id, or null. */
	public synchronized SkyDataMap lastParam(String id){
		return lastParams.get(id);
	}

	/** The bytes of an uploaded file by its MOV_FILE_SEQ, or null. */
	public synchronized byte[] file(String seq){
		return files.get(seq);
	}

	/** The file name that an upload gave (UTF-8), by its MOV_FILE_SEQ, or null. */
	public synchronized String fileName(String seq){
		return fileNames.get(seq);
	}

	private void load(File data) throws Exception{
		SkyDataMap d = new SkyDataMap();
		d.fromJson(new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)));
		for(SkyDataMap u : d.getAsSkyList("users")) users.put(u.getAsString("USR_SEQ"), u);
		for(SkyDataMap dev : d.getAsSkyList("devices")) devices.put(dev.getAsString("DEV_ID"), dev.getAsString("USR_SEQ"));
		codes = d.getAsSkyList("codes");
		if(d.getAsSkyMap("appinfo") != null) appinfo = d.getAsSkyMap("appinfo");
		if(d.getAsSkyMap("tabs") != null) tabs = d.getAsSkyMap("tabs");
		SkyDataMap pics = d.getAsSkyMap("pictures");
		if(pics == null) return;
		for(String kind : pics.keySet()){
			SkyDataMap one = pics.getAsSkyMap(kind);
			for(String seq : one.keySet()){
				String v = one.getAsString(seq);
				File f = new File(data.getAbsoluteFile().getParentFile(), v);
				pictures.put(kind + "/" + seq, f.isFile() ? Files.readAllBytes(f.toPath()) : Base64.getDecoder().decode(v));
			}
		}
	}

	private synchronized Response handle(IHTTPSession ex) throws IOException{
		// repeated slashes read as one, as web servers do
		String path = ex.getUri().replaceAll("/{2,}", "/");
		DataInputStream in = new DataInputStream(ex.getInputStream());
		byte[] body = in.readNBytes(Integer.parseInt(ex.getHeaders().getOrDefault("content-length", "0")));
		if("chunked".equals(ex.getHeaders().get("transfer-encoding"))){
			// an upload's body comes in chunks: a line with the size in hex, the bytes and a line end; size 0 ends it
			ByteArrayOutputStream chunks = new ByteArrayOutputStream();
			for(int n; (n = Integer.parseInt(in.readLine().trim(), 16)) > 0; in.readLine()) chunks.write(in.readNBytes(n));
			in.readLine();
			body = chunks.toByteArray();
		}
		if(path.startsWith("/mobfile/")){
			byte[] pic = pictures.get(path.substring("/mobfile/".length()));
			if(pic == null){
				return NanoHTTPD.newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
			}
			String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(pic));
			return send(type != null ? type : "application/octet-stream", pic);
		}
		// POST /{module}/{id}.sky
		String call = path.substring(1).replaceAll("\\.sky$", "");
		String id = call.substring(call.lastIndexOf('/') + 1);

		String transSt = null;
		byte[] upfile = null;
		String upname = null;
		String ctype = ex.getHeaders().get("content-type");
		if(ctype != null && ctype.startsWith("multipart/form-data")){
			String boundary = ctype.substring(ctype.indexOf("boundary=") + "boundary=".length());
			String raw = "\r\n" + new String(body, StandardCharsets.ISO_8859_1);
			for(String part : raw.split(Pattern.quote("\r\n--" + boundary))){
				int he = part.indexOf("\r\n\r\n");
				if(he < 0) continue;
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, he));
				if(!m.find()) continue;
				byte[] content = part.substring(he + 4).getBytes(StandardCharsets.ISO_8859_1);
				if(m.group(1).equals(ParameterName)) transSt = new String(content, StandardCharsets.UTF_8);
				else if(m.group(1).equals("file")){
					upfile = content;
					Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(part.substring(0, he).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					if(fn.find()) upname = fn.group(1);
				}
			}
		}else{
			for(String pair : new String(body, StandardCharsets.UTF_8).split("&")){
				if(pair.startsWith(ParameterName + "=")) transSt = URLDecoder.decode(pair.substring(ParameterName.length() + 1), "UTF-8");
			}
		}
		SkyDataMap param = new SkyDataMap(transSt);
		String token = null;
		if(param.checkSt("__TOKEN_JCY") && param.checkSt("__DATA_JCY")){
			token = param.getAsString("__TOKEN_JCY");
			param = Util.decAria(param.getAsString("__DATA_JCY"), token);
		}
		lastParams.put(id, param);

		SkyDataMap res = upfile != null ? upload(upfile, upname) : answer(call, param);
		if(token != null){
			SkyDataMap enc = new SkyDataMap();
			enc.put("__TOKEN_JCY", token);
			enc.put("__DATA_JCY", Util.encAria(res, token));
			res = enc;
		}
		return send("text/plain; charset=UTF-8", res.toTransString().getBytes(StandardCharsets.UTF_8));
	}

	private SkyDataMap answer(String call, SkyDataMap p){
		SkyDataMap res = new SkyDataMap();
		SkyDataMap me = users.get(p.getAsString("USR_SEQ"));
		switch(call){
		case "mobcall/getMyInfoWithDevid":
		case "mobcall/getStartUpInfo":
			SkyDataMap devUser = users.get(devices.get(p.getAsString("DEV_ID")));
			SkyDataList coms = new SkyDataList();
			for(SkyDataMap c : codes){
				if(newer(c.getAsString("NUM_ETC"), p.getAsString("NUM_ETC"))) coms.add(c);
			}
			res.put("coms", coms);
			res.put("appinfo", appinfo);
			if(devUser == null || (call.endsWith("getStartUpInfo") && devUser != me)){
				res.put("ResultCode", "-1");
			}else{
				res.put("ResultCode", "1");
				res.put("myinfo", new SkyDataMap(devUser));
			}
			return res;
		case "mobcall/setPutId":
			SkyDataMap putUser = users.get(devices.get(p.getAsString("DEV_ID")));
			if(putUser == null) return error("-1", "등록되지 않은 기기입니다.");
			putUser.put("PUT_ID", p.getAsString("PUT_ID"));
			res.put("ResultCode", "1");
			return res;
		case "mobcall/kakaoLogin":
		case "maniam/googleLogin":
			// a Kakao account is known by its id, a Google one by its e-mail
			String key = call.endsWith("googleLogin") ? "EML" : "USR_ID";
			for(SkyDataMap u : users.values()){
				if(u.isEqual("USR_FLG", p.getAsString("USR_FLG")) && u.isEqual(key, p.getAsString(key))){
					devices.put(p.getAsString("DEV_ID"), u.getAsString("USR_SEQ"));
					res.put("ResultCode", "1");
					res.put("myinfo", new SkyDataMap(u));
					return res;
				}
			}
			res.put("ResultCode", "-1");
			return res;
		case "maniam/setDevToMe":
			if(me == null) return error("-1", "없는 사용자입니다.");
			devices.put(p.getAsString("DEV_ID"), me.getAsString("USR_SEQ"));
			res.put("ResultCode", "1");
			return res;
		case "mobcall/getHomeData":
		case "mobcall/getPetTabInfo":
			if(me == null) return error("-1", "없는 사용자입니다.");
			res.putAll(tabs.getAsSkyMap(call.substring("mobcall/".length())));
			res.put("ResultCode", "1");
			return res;
		default:
			return error("-99", "알 수 없는 요청입니다 : " + call);
		}
	}

	private SkyDataMap upload(byte[] bytes, String name){
		String seq = String.valueOf(++fileSeq);
		files.put(seq, bytes);
		fileNames.put(seq, name);
		SkyDataMap res = new SkyDataMap();
		res.put("ResultCode", "1");
		res.put("MOV_FILE_SEQ", seq);
		return res;
	}

	private static SkyDataMap error(String code, String msg){
		SkyDataMap res = new SkyDataMap();
		res.put("ResultCode", code);
		res.put("ErrSt", msg);
		return res;
	}

	/** True when the code's NUM_ETC is newer than the app's (numbers compared as numbers). */
	private static boolean newer(String num, String since){
		try{
			return Long.parseLong(num) > Long.parseLong(since);
		}catch(NumberFormatException e){
			return num.compareTo(since) > 0;
		}
	}

	private static Response send(String type, byte[] bytes){
		return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(bytes), bytes.length);
	}
}
