package com.sky.and.petshop;

import android.os.Handler;
import android.os.Looper;

import com.sky.and.data.DbHelper;
import com.sky.and.data.SkyDataMap;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Handles each push FCMService receives: keeps it as an alarm and tells the current screen. */
public class PushProcessor {
	private static PushProcessor me;

	public static PushProcessor git() {
		if(me == null)
			me = new PushProcessor();
		return me;
	}

	private PushProcessor() {
	}

	/**
	 * The insert runs on the caller's thread; only the screen work is posted to the main thread.
	 */
	public void processLogics(final SkyDataMap data, SkyDataMap notification) {
		// stored as ActAlmList reads it back; a DATA map from skydata is kept as its trans string
		Date now = new Date();
		SkyDataMap alm = new SkyDataMap();
		alm.put("REL_SEQ", data.getAsString("REL_SEQ"));
		alm.put("CNT", data.getAsString("CNT"));
		alm.put("IMG_SEQ", data.getAsString("IMG_SEQ"));
		if(data.get("DATA") instanceof SkyDataMap)
			alm.put("DATA", ((SkyDataMap)data.get("DATA")).toTransString());
		else
			alm.put("DATA", data.getAsString("DATA"));
		// Day and 24-hour time go into separate columns, both taken from the same now.
		alm.put("REG_DTM_DAY", new SimpleDateFormat("yyyy.MM.dd").format(now));
		alm.put("REG_DTM_TIME", new SimpleDateFormat("HH:mm").format(now));
		DbHelper.getInstance().excuteSql("insertBasAlm", alm);

		// Activities are touched only on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				CommonActivity act = CommonActivity.getCurrentActivity();
				// No screen is showing, so the push is only stored.
				if(act == null)
					return;
				act.genBadge();
				// Every screen refreshes its badge, but only the one whose page key matches
				// handles the push itself.
				if(act.isThisPage(data.getAsString("PAGE_KEY")))
					act.doPushProcessByAct(data);
			}
		});
	}
}
