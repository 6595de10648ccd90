package com.sky.and.petshop;

import android.app.Application;

import com.sky.and.data.DbHelper;
import com.sky.and.net.SkyWebServiceCaller;
import com.sky.and.petshop.Base.R;

/** The app's start: hands the application to doc, the web caller and the local database. */
public class PetshopApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		doc.setApplication(this);
		SkyWebServiceCaller.setApplication(this);
		// A load failure is rethrown unchecked, so the app stops at start rather than running
		// without its queries.
		try {
			DbHelper.setQueryDbHelper(this, R.xml.query);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
