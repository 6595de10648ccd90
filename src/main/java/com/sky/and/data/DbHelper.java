package com.sky.and.data;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;

public class DbHelper extends SQLiteOpenHelper {
	private static final String tag = "DbHelper";
	private static DbHelper dbhelper = null;
	private static boolean initializing = false;

	public static int xmlid;
	public static Application app = null;

	/**
	 * Only the first call has any effect. getInstance returns null until this call succeeds.
	 */
	public static void setQueryDbHelper (Application app, int xml) throws Exception{
		if (dbhelper != null) {
			return ;
		}
		QueryLoader.setQueryLoader(app, xml);
		dbhelper = new DbHelper();
		DbHelper.app = app;
		DbHelper.xmlid = xml;
	}

	public static DbHelper getInstance()
	{	
		return dbhelper;
	}

	/**
	 * Opening a writable database once forces onCreate or onUpgrade to run now, at setup time.
	 */
	private DbHelper() {
		super(QueryLoader.getInstance().getApplication(), QueryLoader.getInstance().getDbFilename(), null, QueryLoader.getInstance().getDbVersion());

		SQLiteDatabase db = null;

		try {
			db = this.getWritableDatabase();				
		} catch (Exception e) {
			exceptionPush(e);
		}
		finally
		{
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * get a single row.<br>
	 * @param querycode xml "select_sql" 의 ID
	 * @return null일경우 에러 있을경우는 map
	 */
	public SkyDataMap selectForMap(String querycode)
	{		
		return selectForMap(querycode, null);
	}

	/**
	 * get a single row.<br>
	 * @param querycode xml "select_sql" 의 ID
	 * @param param query에 들어갈 parameter SkyDataMap형
	 * @return null일경우 에러 있을경우는 SkyDataMap
	 */
	public SkyDataMap selectForMap(String querycode, SkyDataMap param)
	{
		return selectForMap(querycode, param, null);
	}

	/**
	 * get a single row.<br>
	 * @param querycode xml "select_sql" 의 ID
	 * @param param query에 들어갈 parameter SkyDataMap형
	 * @param db 자신이 오픈한 트렌젝션에서 사용
	 * @return null일경우 에러 있을경우는 SkyDataMap
	 */
	public synchronized SkyDataMap selectForMap(String querycode, SkyDataMap param, SQLiteDatabase db)
	{
		SkyDataMap processSql = this.prepareProcess(QueryLoader.getInstance().getQuery(querycode));
		Cursor cursor = null;

		if (processSql != null) {
			boolean needClose = false;
			if (db == null) {
				// Only a connection opened here is closed here. A db passed in by the caller stays
				// open for its transaction.
				db = getReadableDatabase();
				needClose = true;
			}
			try {
				if (param != null) {
					Object[] bindParam = createParams((String[])processSql.get("PR_TOKEN"), param);
					cursor = db.rawQuery(processSql.getAsString("PR_SQL"), toStringA(bindParam));
				}
				else
				{
					cursor = db.rawQuery(processSql.getAsString("PR_SQL"), new String[]{});
				}

				String[] cols = cursor.getColumnNames();
				int col = cols.length;

				// Only the first row is read, and every column is returned as a string.
				if (cursor.moveToNext()) {
					SkyDataMap retRow = new SkyDataMap();
					for (int i = 0; i < col; i++) {
						retRow.put(cols[i], cursor.getString(i));
					}
					return retRow;
				}
			} catch (Exception e) {
				exceptionPush(e);

			} finally {				
				if (cursor != null)	cursor.close();
				if (db != null && needClose == true)	db.close();
			}
		}
		return null;	
	}

	/**
	 * return list of SkyDataMaps.(select)
	 * 복수개의  결과 나올경우 List에 담아서 return합니다.(여러행 보여지는 select문)
	 * @param querycode xml "select_sql" 의 ID
	 * @return skyData list
	 */
	public SkyDataList selectForList(String querycode)
	{		
		return selectForList(querycode, null);
	}

	/**
	 * return list of SkyDataMaps.(select)
	 * 복수개의  결과 나올경우 List에 담아서 return합니다.(여러행 보여지는 select문)
	 * @param querycode xml "select_sql" 의 ID
	 * @param param SkyDataMap형 param
	 * @return skyData list
	 */
	public SkyDataList selectForList(String querycode, SkyDataMap param)
	{
		return selectForList(querycode, param, null);
	}

	/**
	 * return list of SkyDataMaps.(select)
	 * 복수개의  결과 나올경우 List에 담아서 return합니다.(여러행 보여지는 select문)
	 * @param querycode xml "select_sql" 의 ID
	 * @param param SkyDataMap형 param
	 * @param db 자신이 오픈한 트렌젝션에서 사용
	 * @return skyData list
	 */
	public synchronized SkyDataList selectForList(String querycode, SkyDataMap param, SQLiteDatabase db)
	{
		String query_raw = QueryLoader.getInstance().getQuery(querycode);
		SkyDataMap processSql = this.prepareProcess(query_raw);		
		Cursor cursor = null;

		if (processSql != null) {
			boolean needClose = false;
			if (db == null) {
				db = getReadableDatabase();
				needClose = true;
			}
			SkyDataList retList = new SkyDataList();
			try {
				if (param == null) {
					param = new SkyDataMap();
				}
				if (param instanceof SkyDataMap) {
					Object[] bindParam = createParams((String[])processSql.get("PR_TOKEN"), param);
					cursor = db.rawQuery(processSql.getAsString("PR_SQL"), toStringA(bindParam));

					String[] cols = cursor.getColumnNames();
					int col = cols.length;

					while (cursor.moveToNext()) {
						SkyDataMap retRow = new SkyDataMap();
						for (int i = 0; i < col; i++) {
							retRow.put(cols[i], cursor.getString(i));
						}
						retList.add(retRow);						
					}
				}
			} catch (Exception e) {
				exceptionPush(e);
			}
			finally {
				if (cursor != null)	cursor.close();
				if (db != null && needClose == true)	db.close();
			}			
			// Returns an empty list when the query fails or finds no rows, but null when the SQL
			// could not be prepared.
			return retList;
		}
		else
		{
			Log.d(tag, "SQL is null : "+query_raw);
			return null;
		}		
	}

	/**
	 * simple execute
	 * 단순 실행시
	 * @param querycode xml "execute_sql" 의 ID
	 */
	public void excuteSql(String querycode)
	{
		this.excuteSql(querycode, null);
	}

	/**
	 * simple execute with params<br>
	 * param 을 넣을시 사용<br>
	 * @param querycode xml "execute_sql" 의 ID
	 * @param param sql에 bind 될 parameter 두가지 종류가 있음<br>
	 * 	1. SkyDataMap타입 : insert, update, delete 용<br>
	 * 	2. SkyDataList타입 : 배치성 작업시 들어갈 param
	 */
	public void excuteSql(String querycode, Object param)
	{
		this.excuteSql(querycode, param, false);
	}

	/**
	 * execute with parmas and log<br>
	 * log 출력 여부 및 param 을 넣을시 사용<br>
	 * @param querycode xml "execute_sql" 의 ID
	 * @param param sql에 bind 될 parameter 두가지 종류가 있음
	 * <p>
	 * 	1. SkyDataMap타입 : insert, update, delete 용<br>
	 * 	2. SkyDataList타입 : 배치성 작업시 들어갈 param<br>
	 * @param log log출력여부<br>
	 */
	public void excuteSql(String querycode, Object param, boolean log)
	{
		this.excuteSql(querycode, param, null, log);
	}

	/**
	 * execute with log<br>
	 * log 출력 여부만 넣을 시 사용<br>
	 * @param querycode xml "execute_sql" 의 ID
	 * @param log log출력여부
	 */
	public void excuteSql(String querycode, boolean log)
	{
		this.excuteSql(querycode, null, log);
	}

	/**
	 * execute with transaction, parmas and log<br>
	 * with param and transaction. transaction을 넣을시 사용<br>
	 * @param querycode xml "execute_sql" 의 ID
	 * @param param sql에 bind 될 parameter 두가지 종류가 있음<br>
	 * 1. SkyDataMap타입 : insert, update, delete 용 | 2. SkyDataList타입 : 배치성 작업시 들어갈 param<br>
	 * @param db DB connection(트렌젝션) SQLiteDatabase
	 * @param log log출력여부
	 */
	public synchronized void excuteSql(String querycode, Object param, SQLiteDatabase db, boolean log)
	{
		if (log) {
			Log.d(tag, "excuteSql : "+querycode);
		}
		String sql_raw = QueryLoader.getInstance().getQuery(querycode);
		if (log) {
			Log.d(tag, "SQL : "+sql_raw);
		}
		SkyDataMap processSql = this.prepareProcess(sql_raw);
		if (processSql != null) {
			boolean needClose = false;
			if (db == null) {
				db = this.getWritableDatabase();
				needClose = true;
			}

			// compileStatement runs outside the try, so an SQL error here throws to the caller,
			// and a db opened above is not closed.
			SQLiteStatement stmt = db.compileStatement(processSql.getAsString("PR_SQL"));

			try {
				if(param == null) {
					param = new SkyDataMap();
				}

				if (param instanceof SkyDataMap) {
					Object[] params = createParams((String[])processSql.get("PR_TOKEN"), (SkyDataMap)param);
					this.bindParams(stmt, params);
					stmt.execute();
				}
				else if (param instanceof SkyDataList){
					Object[] args = createParams((String[])processSql.get("PR_TOKEN"), (SkyDataList)param);
					for (int i = 0; i < args.length; i++) {
						Object[] o = (Object[])args[i];
						stmt.clearBindings();
						this.bindParams(stmt, o);
						stmt.execute();
					}
				}				
			} catch (Exception e) {
				this.exceptionPush(e);
			}
			finally {
				if (stmt != null) {
					stmt.clearBindings();
					stmt.close();
				}

				if (db != null && needClose == true) {
					db.close();
				}
			}			
		}
		else
		{
			Log.d(tag, "SQL is null : "+sql_raw);
		}
	}

	private void bindParams(SQLiteStatement stmt, Object[] params)
	{
		int nBindPos = 1;
		// SQLite bind positions start at 1, while the params array starts at 0.
		for (int j = nBindPos; j <= params.length; j++) {
			if (params[j - nBindPos] == null) {
				stmt.bindNull(j);
			}
			else if (params[j - nBindPos] instanceof String) {
				// Blank or whitespace-only strings are stored as NULL, not as empty text.
				if (((String)params[j - nBindPos]).trim().equals("")) {
					stmt.bindNull(j);
				}
				else
				{
					stmt.bindString(j, (String) params[j - nBindPos]);
				}
			}
			else if (params[j - nBindPos] instanceof Integer) {
				stmt.bindLong(j, (Integer) params[j - nBindPos]);
			}
			else if (params[j - nBindPos] instanceof Float) {
				stmt.bindDouble(j, (Float) params[j - nBindPos]);
			}
			else if (params[j - nBindPos] instanceof byte[]) {
				stmt.bindBlob(j, (byte[]) params[j - nBindPos]);
			}
			else
			{
				stmt.bindString(j, params[j - nBindPos].toString());
			}
		}
	}

	private String[] toStringA(Object[] o)
	{
		if (o == null) {
			return null;
		}

		int len = o.length;
		String[] s = new String[len];
		for (int i = 0; i < len; i++) {
			s[i] = o[i] == null ? null : o[i].toString();
		}

		return s;
	}

	private Object[] createParams(String[] tokens, SkyDataList param)
	{
		int len = param.size();
		Object[] resultList = new Object[len]; 
		for (int i = 0; i < len; i++) {
			resultList[i] = createParams(tokens, param.get(i));
		}
		return resultList;
	}

	private Object[] createParams(String[] tokens, SkyDataMap param)
	{
		int len = tokens.length;
		String[] result = new String[len];
		for (int i = 0; i < len; i++) {
			// Every bound value becomes a String, so only the null and String branches of
			// bindParams are ever reached from here.
			result[i] = param.getAsString(tokens[i]);
		}
		return result;
	}

	private SkyDataMap prepareProcess(String sql)
	{
		SkyDataMap retMap = new SkyDataMap();
		java.util.ArrayList<String> tokenList = new java.util.ArrayList<String>();
		String rawQuery = sql;
		String rawQueryWZ = sql;/* rawQueryWZ : query with #token# replaced by ? */
		int k = 0;
		while (rawQuery.indexOf("#") != -1) {
			int iStartToken = rawQuery.indexOf("#");
			String str = rawQuery.substring(iStartToken+1).trim();
			// An unpaired # makes the whole query unusable, and callers then treat it as having no
			// SQL.
			if (str.indexOf("#") == -1) return null;
			int iEndToken = str.indexOf("#");
			String token = str.substring(0, iEndToken);
			// k is an offset into the original sql. Example: "a=#x# b" gives iStartToken 2 and
			// iEndToken 1, so k moves 5 characters to just past the closing #. The trim on the
			// line above can make this drift if spaces follow a #.
			k += (iStartToken + iEndToken + 2);
			rawQuery = sql.substring(k);
			// replaceFirst reads the token as a regex, so tokens holding regex characters may not
			// match. Placeholders are swapped in order, one per token.
			rawQueryWZ = rawQueryWZ.replaceFirst("#"+token+"#", "?");
			tokenList.add(token);
		}
		String[] strTmpToken = new String[tokenList.size()];
		for (int i = 0; i < strTmpToken.length; i++) {
			strTmpToken[i] = tokenList.get(i);
		}
		// PR_TOKEN keeps the token names in placeholder order, one per ?, and createParams binds
		// by that order.
		retMap.put("PR_SQL", rawQueryWZ);
		retMap.put("PR_TOKEN", strTmpToken);
		return retMap;
	}

	public void reInitalize() {
		SQLiteDatabase db = getWritableDatabase();
		// One transaction: a failing statement rolls the whole rebuild back.
		db.beginTransaction();
		try {
			reInitalizeWithdb(db);
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			exceptionPush(e);
		}
		finally 
		{
			db.endTransaction();
			if (db != null) {
				db.close();				
			}
		}
	}

	private void reInitalizeWithdb(SQLiteDatabase db)
	{
		java.util.ArrayList<SkyDataMap> alDropsql = QueryLoader.getInstance().getDropSqlList();
		if (alDropsql != null && alDropsql.size() != 0) {
			Log.d(tag, "DRop sql size : "+alDropsql.size());
			for (int i = 0; i < alDropsql.size(); i++) {
				/* If you want recover data , select before drop */
				SkyDataMap map = alDropsql.get(i);
				SkyDataList beforeDataList = null;
				Log.d(tag, map.toString());
				Log.d(tag, "selecting with :"+map.getAsString("select"));
				// When a select query is configured, the old rows are read before the drop so they
				// can be inserted again after the create.
				if (map.checkSt("select")) {
					beforeDataList = selectForList(map.getAsString("select"),null, db);
				}
				Log.d(tag, "droping with :"+map.getAsString("query"));
				db.execSQL(map.getAsString("query"));
				Log.d(tag, "creating with :"+map.getAsString("create"));
				if (map.checkSt("create")) {
					// create and insert hold query ids looked up through QueryLoader, while query
					// holds raw SQL run directly.
					excuteSql(map.getAsString("create"), null, db, false);	
				}
				
				Log.d(tag, "inserting with :"+map.getAsString("insert"));
				if (map.checkSt("insert") && beforeDataList != null) {					
					for (int t = 0; t < beforeDataList.size(); t++) {
						excuteSql(map.getAsString("insert"), beforeDataList.get(t), db, false);
					}
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		 clearDatabase(db);
	}

	public void clearDatabase()
	{
		// The initializing flag stops clearDatabase and onUpgrade from reentering while one of
		// them is rebuilding the schema.
		if(initializing == true) 
			return;
		
		initializing = true;
		SQLiteDatabase db = null;
		
		try {			
			db = this.getWritableDatabase();
			// One transaction: a failing statement rolls the whole clear back.
			db.beginTransaction();
			clearDatabase(db);
			db.setTransactionSuccessful();
		}
		catch (Exception e) {
			exceptionPush(e);
		}
		finally 
		{
			if (db != null) {
				if (db.inTransaction()) db.endTransaction();
				db.close();
			}
			initializing = false;
		}
	}
	
	private void clearDatabase(SQLiteDatabase db)
	{
		/* drop set 지우고 */
		java.util.ArrayList<SkyDataMap> drpList = QueryLoader.getInstance().getDropSqlList();
		for (int i = 0; i < drpList.size(); i++) {
			SkyDataMap drpSql = drpList.get(i);
			db.execSQL(drpSql.getAsString("query"));
		}

		/* create set 만들고 */
		java.util.ArrayList<SkyDataMap> crtList = QueryLoader.getInstance().getCreateTableSqlList();
		Log.d(tag, "DbHelper on create !!! : Create Table Queryies");
		// Initial data is loaded only when there are create statements.
		if (crtList != null &&crtList.size() != 0) {
			for (int i = 0; i < crtList.size(); i++) {
				SkyDataMap crtSql = crtList.get(i);
				db.execSQL(crtSql.getAsString("query"));
			}

			/* insert and update & delete set 만들고 */
			java.util.ArrayList<SkyDataMap> inList = QueryLoader.getInstance().getInitInputSqlList();
			Log.d(tag, "DbHelper on create !!! : Init input Table Queryies");
			if (inList != null&& inList.size() != 0) {
				for (int i = 0; i < inList.size(); i++) {
					SkyDataMap inSql = inList.get(i);
					db.execSQL(inSql.getAsString("query"));
				}
			}
		}
	}

	/**
	 * Writes the exception and its stack trace to the log.
	 */
	public void exceptionPush(Exception r)
	{
		StackTraceElement[] ste = r.getStackTrace();
		StringBuffer str = new StringBuffer();
		for (int i = 0; i < ste.length; i++) {
			str.append(ste[i].toString() + "\n");
		}
		Log.e(tag, r + "\n" + str);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(tag, "OnUpgrade : old:"+oldVersion+",new:"+newVersion);
		if(initializing == true) 
			return;

		initializing = true;
		reInitalizeWithdb(db);
		initializing = false;
	}
}
