/*
 * A list of SkyDataMap rows with an integer result code that converts to and from JSON arrays and
 * a text form starting with "CHANG_LIST:". In the text form, rows are joined by the character at
 * code point 8000+depth, and each row is written by SkyDataMap at depth+1, so each nesting level
 * gets its own separator. Parsing splits on the separator for the same depth that was used to
 * write.
 */
package com.sky.and.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkyDataList extends ArrayList<SkyDataMap> implements SkyDataParsable{
	/**
	 * using SkyDataList.
	 * @see SkyDataMap
	 * @see SkyDataParsable
	 * 
	 */
	public SkyDataList()
	{
		super();
		resultCode = 0;
	}

	public SkyDataList(String s) {
		super();
		resultCode = 0;
		parseFromTransSt(s);
	}
	
	public SkyDataList(List<HashMap<String, Object>> list) {
		super();
		resultCode = 0;
		for (int i = 0; i < list.size(); i++) {
			this.add(new SkyDataMap(list.get(i)));
		}
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * get Field as array
	 * return field의 값들을 Object배열으로 반환
	 * @param string field명
	 * @return Object[] array
	 */
	public Object[] getFieldAsArray(String string) {
		int nListSize = size();
		Object[] rt = new Object[nListSize];
		for (int i = 0; i < nListSize; i++) {
			// Rows without the field give null entries, so the array length always equals size().
			rt[i] = get(i).get(string);
		}
		return rt;
	}

	/**
	 * 특정 인덱스의 SkyDataMap객채 반환
	 * @param i : index
	 * @return SkyDataMap
	 */
	public SkyDataMap getAsMap(int i) {
		// An out-of-range index returns null instead of throwing.
		if (i >= 0 && i < size()) {
			return get(i);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void parseFromTransSt(String transSt) {
		parseFromTransSt(transSt, 0);
	}

	public void parseFromTransSt(String transSt, int depth) {
		if (transSt == null) return;
		if (transSt.trim().equals("")) return;
		if (!transSt.startsWith("CHANG_LIST:")) return;

		// 11 is the length of "CHANG_LIST:". The prefix check runs on the untrimmed string, so
		// input with leading spaces is ignored.
		String dataSt = transSt.trim().substring(11);
		// StringTokenizer skips empty tokens, so adjacent separators produce no row.
		StringTokenizer stk = new StringTokenizer(dataSt, new String(Character.toChars(8000+depth)));


		while (stk.hasMoreTokens()) {
			String element =  stk.nextToken();

			SkyDataMap jsMap = new SkyDataMap();
			jsMap.parseFromTransSt(element, depth+1);
			add(jsMap);
		}
	}

	@Override
	public String toTransString() {
		return toTransString(0);
	}

	public String toTransString(int depth) {
		StringBuffer transString = new StringBuffer("CHANG_LIST:");

		for (int i = 0; i < size(); i++) {

			// A null row writes nothing but still gets its separator, so it vanishes when the text
			// is parsed back.
			if (getAsMap(i) != null) {
				transString.append(getAsMap(i).toTransString(depth+1));
			}

			// Separators go only between rows: three rows get two.
			if (i < size()-1) {
				char[] as = Character.toChars(8000+depth);
				transString.append(as);

			}
		}
		return transString.toString();
	}

	@Override
	public String toString() {
		StringBuffer sf = new StringBuffer("JcyDataList("+size()+"):[");
		for (int i = 0; i < size(); i++) {
			if (get(i) != null) {
				sf.append("\r\n\t"+get(i).toString());
			}
		}
		sf.append("\r\n]");
		return sf.toString();
	}

	public void fromJson(JSONArray jarray) {
		if (jarray == null) return;
		for (int i = 0; i < jarray.length(); i++) {
			Object obj = null;
			try {
				obj = jarray.get(i);
			} catch (Exception e) {
				continue;
			}			

			// Elements that are not JSONObjects (strings, numbers, booleans, null) are skipped.
			if (!(obj instanceof JSONObject)) {
				continue ;
			}

			SkyDataMap jmap = new SkyDataMap();
			jmap.fromJson((JSONObject)obj);
			this.add(jmap);			
		}
	}

	public JSONArray toJson() {
		JSONArray jarray = new JSONArray();
		try {
			for (int i = 0; i < size(); i++) {
				// A failing or null row makes the method return null, never a partial array.
				jarray.put(get(i).toJson());
			}
		}
		catch (Exception e) {
			return null;
		}

		return jarray;
	}

	private int resultCode;
}
