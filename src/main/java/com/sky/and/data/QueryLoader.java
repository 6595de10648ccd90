/*
 * Builds a single shared set of database queries from an Android XML resource. setQueryLoader
 * parses it once and getInstance returns the result, or null before any load succeeds. load walks
 * the pull-parser events. A queries start tag sets the db name and version. Any other start tag
 * opens a map of its attributes, text fills that map's "query", and the end tag files the map by
 * tag name and clears it.
 */
package com.sky.and.data;

import android.app.Application;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the query xml once: a "queries" element (name = db file, version) holding "drop", "create",
 * "init" and "query" (with id) elements. Each element becomes a map of its attributes plus its text
 * as "query".
 */
public class QueryLoader {
	/**
	 * Assigned only after load returns, so a parse that throws leaves it null and a later call can
	 * try again.
	 */
	private static QueryLoader loader = null;

	private Application app = null;
	private String dbFilename = null;
	private int dbVersion = 1;
	/**
	 * Maps each query id to its SQL text; a repeated id keeps the later element's text.
	 */
	private HashMap<String, String> queries = new HashMap<String, String>();
	private ArrayList<SkyDataMap> dropList = new ArrayList<SkyDataMap>();
	private ArrayList<SkyDataMap> createList = new ArrayList<SkyDataMap>();
	private ArrayList<SkyDataMap> initList = new ArrayList<SkyDataMap>();

	public static void setQueryLoader(Application app, int xmlId) throws Exception {
		// Only the first successful load counts; later calls are ignored even with a different
		// xmlId.
		if (loader != null) {
			return ;
		}
		QueryLoader ql = new QueryLoader();
		ql.app = app;
		ql.load(app.getResources().getXml(xmlId));
		loader = ql;
	}

	public static QueryLoader getInstance() {
		return loader;
	}

	private void load(XmlResourceParser xpp) throws Exception {
		SkyDataMap cur = null;
		try {
			int event = xpp.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("queries".equals(xpp.getName())) {
						dbFilename = xpp.getAttributeValue(null, "name");
						// A queries element without a version attribute makes parseInt throw,
						// failing the whole load.
						dbVersion = Integer.parseInt(xpp.getAttributeValue(null, "version"));
					}
					else
					{
						// Every non-queries element gets a map, but one whose tag is not drop,
						// create, init or query is dropped at its end tag.
						cur = new SkyDataMap();
						for (int i = 0; i < xpp.getAttributeCount(); i++) {
							cur.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
						}
					}
				}
				else if (event == XmlPullParser.TEXT && cur != null) {
					// Whitespace is trimmed, so "\n  SELECT 1\n" is kept as "SELECT 1".
					cur.put("query", xpp.getText().trim());
				}
				else if (event == XmlPullParser.END_TAG && cur != null) {
					String name = xpp.getName();
					if ("drop".equals(name)) {
						dropList.add(cur);
					}
					else if ("create".equals(name)) {
						createList.add(cur);
					}
					else if ("init".equals(name)) {
						initList.add(cur);
					}
					else if ("query".equals(name)) {
						queries.put(cur.getAsString("id"), cur.getAsString("query"));
					}
					// Cleared so text between elements and the closing queries tag do not touch a
					// map already filed.
					cur = null;
				}
				event = xpp.next();
			}
		}
		finally
		{
			// Runs even when parsing fails, so the resource parser is always released.
			xpp.close();
		}
	}

	public Application getApplication() {
		return app;
	}

	public String getDbFilename() {
		return dbFilename;
	}

	public int getDbVersion() {
		return dbVersion;
	}

	/** null when the xml has no query of that id */
	public String getQuery(String id) {
		return queries.get(id);
	}

	public ArrayList<SkyDataMap> getDropSqlList() {
		return dropList;
	}

	public ArrayList<SkyDataMap> getCreateTableSqlList() {
		return createList;
	}

	public ArrayList<SkyDataMap> getInitInputSqlList() {
		return initList;
	}
}
