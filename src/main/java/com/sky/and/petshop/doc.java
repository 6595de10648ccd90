package com.sky.and.petshop;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataList;
import com.sky.and.data.SkyDataMap;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.petshop.Base.R;
import com.sky.and.util.ChangImgLoader;
import com.sky.and.util.DefaultChangImgHandler;
import com.sky.and.util.Util;

import java.util.ArrayList;
import java.util.UUID;

/** Application Cache Handler Class(Singleton Pattern) */
public class doc {
	/** => Value for Tag of Log */
	public String tag = null;
	
	/** => Application Context data block => All Data Handing in here.! */
	private static Application application = null;
	
	/** => My User Sequence value.. */
	private String my_usr_seq = null;
	
	/** => Ad push flag cache */
	private String adYn = null;
	private int minage = -1;

	/** => HTTP host for server url */
	private String httphost = null;
	
	/** => Readed Broad Sequence */
	private ArrayList<String> redbrdseq = null;
	
	/** => App main menu list data block */
	private SkyDataList __menuinfo = null;
	
	/** => Board Knds data block.. */
	private SkyDataMap __brdknds = null;

	/** => App flag map.. by intent to app setting view */
	private SkyDataMap appflgmap = null;
	
	/** => Application Package name data block */
	private String pkgname = null;
	
	/** => My information data block */
	private SkyDataMap myinfo;
	
	/** => My Version code */
	private int version;
	
	/** => Current Lacation data block */
	private Location cloc;
	
	/** => Flag is need Profile image reload */
	public boolean isNeedPrfReload;
	
	/** => static handler object of doc */
	private static doc me;
	
	/** check board read.. remembers the sequence on first read */
	public boolean isReadedBrd(String seq) {
		if(seq == null)
			return false;
		
		String prseq = null;
		for(int i = 0 ; i  < redbrdseq.size() ; i++){
			prseq = redbrdseq.get(i);
			if(seq.equals(prseq))
				return true;
		}
		// Side effect: the first query for a sequence records it, so the first call returns false
		// and every later call for the same sequence returns true. Duplicates are never added
		// because the lookup runs first.
		redbrdseq.add(seq);
		return false;
	}
	
	/** get Label String on Menu Intent Class */
	public SkyDataMap getMemnuIntentAsSkyDataMap(String mnu_cls) {
		SkyDataList smenulist = getMainMenus();
		Util.log("mainmenulist : " + smenulist);
		if (smenulist == null || smenulist.size() == 0)
			return null;
		SkyDataMap sdmm = null;
		String mnu_etc = null;
		for (int i = 0; i < smenulist.size(); i++) {
			sdmm = smenulist.get(i);
			if (Util.checkSt(mnu_cls) && sdmm.isEqual("MNU_CLS", mnu_cls)) {
				boolean existTitle = false;
				if (sdmm.checkSt("MNU_ETC")) {
					// MNU_ETC holds "key=value" pairs separated by "|", e.g. "TITLE=Setup|A=1"
					// adds TITLE and A to the menu map. A pair without "=" gets an empty value.
					// The cached menu map itself is changed.
					String[] tmpstm = sdmm.getAsString("MNU_ETC").split("\\|");
					String[] itmpstm = null;
					for (int i2 = 0; i2 < tmpstm.length; i2++) {
						itmpstm = tmpstm[i2].split("=");
						String key = itmpstm[0];
						String val = itmpstm.length > 1?itmpstm[1]:"";
						sdmm.put(key, val);
						if("TITLE".equals(key))
							existTitle = true;
					}
				}
				// MNU_NM is the fallback title when MNU_ETC gives no TITLE.
				if(!existTitle){
					sdmm.put("TITLE", Util.getString(sdmm.getAsString("MNU_NM")));
				}
				return sdmm;
			}
		}
		return null;
	}
	
	// Application Package name get
	public String getPkgName() {
		if (pkgname == null) {
			pkgname = application.getPackageName();
		}
		return pkgname;
	}
	
	/** Check putid is must registed to webserver. */
	public boolean checkPutId(String server_putid) {
		Log.d(tag, "public boolean checkPutId(String put_id)");

		// check server
		Log.d(tag, "server putid : " + server_putid);
		if (!Util.checkSt(server_putid)) {
			Log.d(tag, "server put_id is invalid!!!");
			return false;
		}

		// check local
		SkyDataMap sdm = DbHelper.getInstance().selectForMap("selectPutId");
		Log.d(tag, "local putid : " + sdm);
		// No local row means no id has been registered on this device yet.
		if (sdm == null) {
			Log.d(tag, "local put_id is invalid!!!");
			return false;
		}
		// A local id that differs from the server's is deleted, so the next registration fetches
		// and stores a new token.
		if (sdm.isEqual("PUT_ID", server_putid)) {
			Log.d(tag, "Putid is valid and same!!!");
			return true;
		} else {
			DbHelper.getInstance().excuteSql("deletePutId");
			return false;
		}
	}
	
	/** doc singleton function */
	public static doc git() {
		// Lazy creation without synchronization; callers are expected to use it from one thread,
		// since the background task also calls it.
		if(me == null)
			me = new doc();
		return me;
	}
	/** Private Constructor Function of doc */
	private doc() {
		this.tag = this.getClass().getName();
		this.my_usr_seq = null;
		this.adYn = null;
		this.httphost = null;
		this.redbrdseq = new ArrayList<>();
		this.__menuinfo = null;
		this.__brdknds = null;
		this.appflgmap = null;
		this.pkgname = null;
		this.myinfo = null;
		this.isNeedPrfReload = true;
		this.version = 0;
	}
	
	/**
	 * Application Instance Setting by Application Instance.
	 * 
	 * @param app android.app.Application object instance
	 */
	public static void setApplication(Application app) {
		application = app;
		// Replaces the singleton, so any state cached before the application was set is discarded.
		me = new doc();
	}

	/**
	 * return Application Context Instance.
	 * @return android.app.Application object instance.
	 */
	public static Application getApplication() {
		return application;
	}

	/** Get Current Location Data Block */
	public SkyDataMap getCurrentLocation() {
		SkyDataMap sdm = new SkyDataMap();
		if (cloc == null) {
			// default location when no GPS fix is set
			sdm.put("LONG", "127.02668359374994");
			sdm.put("LATI", "37.5018425");
			sdm.put("GPS_YN", "N");
			return sdm;
		}
		sdm.put("LONG", cloc.getLongitude());
		sdm.put("LATI", cloc.getLatitude());
		sdm.put("GPS_YN", "Y");
		return sdm;
	}
	/** Set Current Location Data Block */
	public void setCurrentLocation(Location cloc) {
		this.cloc = cloc;
	}
	
	/** Set Board Kinds */
	public void setBrdKnds(SkyDataList sdl) {
		// save to local DB
		SQLiteDatabase sdb = DbHelper.getInstance().getWritableDatabase();
		try {
			DbHelper.getInstance().excuteSql("deleteBrdKnds", null, sdb, false);
			for (int i = 0; i < sdl.size(); i++) {
				DbHelper.getInstance().excuteSql("insertBrdKnds", sdl.getAsMap(i), sdb, false);
			}
		} catch (Exception e) {
		} finally {
			if (sdb != null)
				sdb.close();
		}
		// The in-memory map is rebuilt from the list even if the DB write failed, keyed by
		// BRD_KND_CD.
		if (__brdknds == null)
			__brdknds = new SkyDataMap();
		else
			__brdknds.clear();
		for (int i = 0; i < sdl.size(); i++) {
			__brdknds.put(sdl.get(i).getAsString("BRD_KND_CD"), sdl.get(i));
		}
	}
	/** get Board KINDS */
	public SkyDataMap getBrdKnd(String knd_cd) {
		// Filled from the DB on first use. If the query returns null, the empty map stays cached
		// and later lookups return nothing until setBrdKnds is called.
		if (__brdknds == null) {
			__brdknds = new SkyDataMap();
			// add all
			SkyDataList sdl = DbHelper.getInstance().selectForList("getBrdKnds");
			if(sdl == null)
				return null;
			for (int i = 0; i < sdl.size(); i++) {
				__brdknds.put(sdl.get(i).getAsString("BRD_KND_CD"), sdl.get(i));
			}
		}
		return __brdknds.getAsSkyMap(knd_cd);
	}
	/** function for set main menu data */
	public void setMainMenus(SkyDataList sdl) {
		// save to local DB
		SQLiteDatabase sdb = DbHelper.getInstance().getWritableDatabase();
		try {
			DbHelper.getInstance().excuteSql("deleteMainMenu", null, sdb, false);
			for (int i = 0; i < sdl.size(); i++) {
				DbHelper.getInstance().excuteSql("insertMainMenu", sdl.getAsMap(i), sdb, false);
				Util.log("insertMainMenu : " + sdl.getAsMap(i));
			}
		} catch (Exception e) {
		} finally {
			if (sdb != null)
				sdb.close();
		}
		
		__menuinfo = genMainMenu(sdl);
	}

	/** Geneate Main Menu List */
	private SkyDataList genMainMenu(SkyDataList sdlm) {
		SkyDataList sdlr = new SkyDataList();
		
		for (int i = 0; i < sdlm.size(); i++) {
			SkyDataMap sdmr = new SkyDataMap();
			sdmr.put("MNU_NM", sdlm.get(i).getAsString("MNU_NM"));
			sdmr.put("MNU_CLS", sdlm.get(i).getAsString("MNU_CLS"));
			// The PhoneChat menu entry is dropped for every user whose SEX is not "M". MENU_IDX
			// keeps the source index, so indexes can have gaps after a skip.
			if(sdmr.isEqual("MNU_CLS", "com.sky.and.mania.acts.etcs.PhoneChat") && !getMyInfo().isEqual("SEX", "M"))
				continue;
			sdmr.put("MNU_ETC", sdlm.get(i).getAsString("MNU_ETC"));
			sdmr.put("FIN_YN", sdlm.get(i).getAsString("FIN_YN"));
			sdmr.put("MENU_IDX", i);

			sdlr.add(sdmr);
		}
		return sdlr;
	}

	/** get main menu data */
	public SkyDataList getMainMenus() {
		if (__menuinfo == null) {
			SkyDataList sdlm = DbHelper.getInstance().selectForList("getMainMenu");
			// With no stored menus the cache stays null and the DB is queried again on the next
			// call.
			if(sdlm == null || sdlm.size() == 0)
				return null;
			__menuinfo = genMainMenu(sdlm);
		}

		return __menuinfo;
	}	
	/** get Base Parameter data block => usr_seq, usr_id, nick, sex, os and version inforamtion */
	public SkyDataMap getBaseParam() {
		SkyDataMap sdmb = getMyInfo();
		SkyDataMap sdm = new SkyDataMap();
		sdm.put("USR_SEQ", sdmb.getAsString("USR_SEQ"));
		sdm.put("USR_ID", sdmb.getAsString("USR_ID"));
		sdm.put("NICK", sdmb.getAsString("NICK"));
		sdm.put("SEX", sdmb.getAsString("SEX"));
		sdm.put("OS", "ANDROID");
		sdm.put("APP_VER", myVersion());
		return sdm;
	}
	/** get Device Id & Put Id Data block => dev_id and put_id */
	public SkyDataMap getDevPutId() {
		SkyDataMap sdm = new SkyDataMap();
		sdm.put("DEV_ID", getDevId());
		SkyDataMap put = DbHelper.getInstance().selectForMap("selectPutId");
		sdm.put("PUT_ID", put == null ? "" : put.getAsString("PUT_ID"));
		return sdm;
	}
	
	/** Delete : Talk Content & Talk Content Count in Local DB */
	public void deleteTlkSeq(String tlk_seq) {
		SkyDataMap sdmp = new SkyDataMap();
		sdmp.put("TLK_SEQ", tlk_seq);
		
		SQLiteDatabase sdb = DbHelper.getInstance().getWritableDatabase();
		try {
			// The count rows are deleted before the talk rows, and then cleanTlkcnt runs, all on
			// one writable database that is closed afterwards.
			DbHelper.getInstance().excuteSql("deleteTlkCnt_Tlkseq", sdmp, sdb, false);
			DbHelper.getInstance().excuteSql("deleteTlk_Tlkseq", sdmp, sdb, false);
			DbHelper.getInstance().excuteSql("cleanTlkcnt", null, sdb, false);
		} catch (Exception e) {
		} finally {
			if (sdb != null)
				sdb.close();
		}
	}

	/** get app flag map from the Setting menu data */
	private SkyDataMap getAppflgmap() {
		if(appflgmap == null)
			appflgmap = getMemnuIntentAsSkyDataMap("com.sky.and.mania.acts.setting.Setting");
		return appflgmap;
	}

	/** get sound volume, 80 when not set */
	public int getSndVolume() {
		int vol = getMyInfo().getAsInt("SND_VOL");
		// A negative SND_VOL is treated as unset and gives the default of 80.
		if(vol < 0)
			vol = 80;
		return vol;
	}
	

	public synchronized void setMyInfo(SkyDataMap _myinfo) {
		myinfo = _myinfo; 
		// The new map is written to the DB and then reloaded from it, so the cache holds the DB
		// row rather than the passed map.
		DbHelper.getInstance().excuteSql("updateMyinfo", myinfo);
		reloadMyInfo();
		// @ Profile change event
		ChangImgLoader.getInstance().deleteCache(myinfo.getAsString("USR_SEQ"), R.string.prfUrl, DefaultChangImgHandler.getInstance());
		isNeedPrfReload = true;
	}
	
	/** get Myself data block is public parameter. */
	public synchronized SkyDataMap getMyInfo(){
		 // Lookup order is the in-memory cache, then the saved "MI" data, then the local DB. A
		 // copy is returned so callers cannot change the cache.
		 if(myinfo == null || !myinfo.checkSt("USR_SEQ"))
			myinfo = Util.getDocDatAsMap("MI");
		 if(myinfo == null || !myinfo.checkSt("USR_SEQ"))
			 myinfo = DbHelper.getInstance().selectForMap("getMyInfo");
		 // Caches the user sequence for isMe, which calls getMyInfo only while this is unset.
		 my_usr_seq = myinfo.getAsString("USR_SEQ");
		 SkyDataMap sdm = new SkyDataMap();
		 sdm.putAll(myinfo);
		 return sdm;
	}
	public boolean isMe(SkyDataMap data) {
		return isMe(data, "USR_SEQ");
	}
	public boolean isMe(SkyDataMap data, String key) {
		if(data == null) 
			return false;
		if(my_usr_seq == null)
			getMyInfo();
		return data.isEqual(key, my_usr_seq);
	}
	/** reload my information data block */
	public synchronized SkyDataMap reloadMyInfo(){
		myinfo = DbHelper.getInstance().selectForMap("getMyInfo");
		Util.saveDocDat("MI", myinfo);
		 SkyDataMap sdm = new SkyDataMap();
		 sdm.putAll(myinfo);
		 Util.log("reloadMyInfo : " + sdm);
		 return sdm;
	}
	
	/** Get Device id..(Unique)*/
	public String getDevId() {
		SkyDataMap sdm = DbHelper.getInstance().selectForMap("getUid");
		// Any stored DEV_ID lacking the "Neo_" prefix is replaced, so older id formats are
		// regenerated once and written back to the local DB.
		if(!sdm.checkSt("DEV_ID") || !sdm.getAsString("DEV_ID").startsWith("Neo_")) {
			sdm = new SkyDataMap();
	        StringBuffer sb = new StringBuffer();
	        sb.append(Settings.Secure.getString(application.getContentResolver(),
	                Settings.Secure.ANDROID_ID));
	        try {
	                final String serial = (String) Build.class.getField("SERIAL").get(null);
	                if(serial != null)
	                	sb.append(serial);
	        } catch (Exception e) {
	                // serial is optional
	        }
	        String uni_id = sb.toString();
	        Log.i(tag, sb.toString());
	        
	        // The UUID is built only from the 32-bit String hash of ANDROID_ID plus serial: high
	        // bits hold the sign-extended hash, low bits the hash shifted into the upper 32 bits,
	        // so the same inputs always give the same id. The "Neo_" prefix marks ids built this
	        // way; a stored id without it is rebuilt on the next call.
	        sdm.put("DEV_ID", "Neo_"+new UUID(uni_id.hashCode(), ((long)uni_id.hashCode() << 32)));
	        Log.i(tag, "devid : " + sdm);
	        DbHelper.getInstance().excuteSql("updateDevId", sdm, true);
		} 
		return sdm.getAsString("DEV_ID");
	}

	/** Push id registration process */
	public void doPutIdProcess() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Get Registration from local DB
				String pid = "";
				boolean fromlocal = false;
				SkyDataMap sdm = DbHelper.getInstance().selectForMap("selectPutId");
				// Registration is skipped until a user with USR_SEQ of 1 or more exists, because
				// the base parameters sent to the server are taken from that user.
				if(doc.git().getMyInfo() == null || doc.git().getMyInfo().getAsInt("USR_SEQ") < 1) {
					Log.d(tag, "myinfo is not setted yet. gcm reg don't try");
					return "";
				}
					
				if (sdm != null && sdm.checkSt("PUT_ID")) {
					pid = sdm.getAsString("PUT_ID");
					fromlocal = true;
				}else{					
					sdm = null;
					try {
						pid = FirebaseInstanceId.getInstance().getToken();
					} catch (Exception e) {
						Log.d("Util", e.getMessage());
						e.printStackTrace();
					}
				}

				Log.d("doc", "Registration id : " + pid + ", formlocal : " + fromlocal);

				// Only a freshly fetched token is stored locally; a token read from the DB is
				// already stored but is still sent to the server in onPostExecute.
				if (Util.checkSt(pid) && !fromlocal) {
					sdm = doc.git().getBaseParam();
					if(sdm == null) {
						return pid;
					}
					sdm.put("PUT_ID", pid);

					// insert local DB (INFORMATION)
					DbHelper.getInstance().excuteSql("updatePutId", sdm, true);
				}
				return pid;
			}

			@Override
			protected void onPostExecute(String msg) {
				// An empty result means no user or no token, so nothing is sent to the server.
				if (msg == null || msg.trim().equals(""))
					return;
				SkyDataMap sdmp = doc.git().getBaseParam();
				// return if user data is not exist..
				if(sdmp == null) {
					return;
				}
					
				sdmp.put("PUT_ID", msg);
				sdmp.put("DEV_ID", doc.git().getDevId());

				SkyWebServiceCaller.webServiceAction(null, "mobcall", "setPutId", sdmp, false);
			}
		}.execute(null, null, null);
	}
	/** My Version code get */
	public int myVersion() {
		// Zero means not yet loaded. If the package lookup fails, it stays 0 and the lookup is
		// retried on the next call.
		if(version != 0) {
			return version;
		}
		PackageManager manager = application.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(application.getPackageName(), 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return version;
	}
	
	public boolean isAdPush() {
		if (adYn == null) {
			SkyDataMap sdm = DbHelper.getInstance().selectForMap("getUid");
			// Ad push is off only when ETC1 is set and is not "Y"; a missing row or an empty value
			// means on. The result is cached until setNullAdAAge.
			if(sdm != null && sdm.checkSt("ETC1") && !sdm.isEqual("ETC1", "Y"))
				adYn = "N";
			else
				adYn = "Y";
		}
		return adYn.equals("Y");
	}
	
	/**
	 * Clears the cached ad flag and minimum age so the next reads load them from the DB again.
	 */
	public void setNullAdAAge(){
		adYn = null;
		minage = -1;
	}
	/** Min Age checker.. */
	public int getMinAge() {
		if (minage < 0) {
			SkyDataMap sdm = DbHelper.getInstance().selectForMap("getUid");
			// Defaults to 10 when MIN_AGE is not stored; -1 marks the value as not yet loaded.
			if(sdm != null && sdm.checkSt("MIN_AGE"))
				minage = sdm.getAsInt("MIN_AGE");
			else
				minage = 10;
		}
		return minage;
	}
	
	public void setHttpHost(String httphost) {
		this.httphost = httphost;
		SkyDataMap sdm = new SkyDataMap();
		sdm.put("HTTP_URL", httphost);
		DbHelper.getInstance().excuteSql("setHttpHost", sdm);
	}
	
	public String getHttpHost() {
		// A stored HTTP_URL takes precedence over the HttpHost resource.
		if(this.httphost == null) {
			SkyDataMap sdm = DbHelper.getInstance().selectForMap("selectHttpHost");
			if(sdm.checkSt("HTTP_URL")) {
				this.httphost = sdm.getAsString("HTTP_URL");
			} else {
				this.httphost = application.getResources().getString(R.string.HttpHost);
			}
		}
		return this.httphost;
	}
	
}
