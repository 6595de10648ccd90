/*
 * A string-keyed HashMap of loosely typed values whose accessors turn absent or unparseable
 * entries into defaults instead of throwing: "" for strings, -1 or a caller default for ints, and
 * an empty list for lists. It converts to and from two nested formats. One is a delimited
 * trans-string, where nested SkyDataMap and SkyDataList values are written and read one depth
 * level deeper, so each level uses its own separator characters. The other is org.json objects.
 * Nested values recurse through the same methods on the child map or list.
 */
package com.sky.and.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class SkyDataMap extends HashMap<String, Object> implements  SkyDataParsable{

	public SkyDataMap(){};
	
	public SkyDataMap(String key , Object value){
		super.put(key, value);
	}
	public SkyDataMap(Map<String, Object> inMap){
		super.putAll(inMap);
	}
	/**
	 * Parses at depth 0; a string not starting with CHANG_MAP: leaves the map empty.
	 */
	public SkyDataMap(String transString){
		this.parseFromTransSt(transString);
	}
	
	/**
	 * Stores the string form, so a missing source key writes "" to the target and a nested map or
	 * list becomes its toString text.
	 */
	public void copyField(String from , String to){
		this.put(to, getAsString(from));
	}
	public void copyField(String key , SkyDataMap inMap){
		if(inMap==null) return;
		this.put(key, inMap.getAsString(key));
	}
	
	/**
	 * Copies only entries whose string form differs from this map's, but copies the stored object
	 * rather than the string. A key absent here and mapped to "" in inMap counts as equal and is
	 * skipped, since getAsString reads both as "".
	 */
	public void updateMap(SkyDataMap inMap){
		if(inMap==null) return;
		for(String key : inMap.keySet()){
			if(!isEqual(key, inMap.getAsString(key))) this.put(key, inMap.get(key));
		}
	}
	
	public String getAsString(String key){
		Object obj = this.get(key);
		if( obj==null ){
			return "";
		}else{
			return obj.toString();	
		}
	}
	
	/**
	 * A plain Map is copied into a new SkyDataMap that is not stored back, so edits to the result
	 * do not reach this map; any other type gives null.
	 */
	public SkyDataMap getAsSkyMap(String key){
		Object obj = this.get(key);
		if(obj==null) return null ;
		else if(obj instanceof SkyDataMap) return (SkyDataMap)obj;
		else if(obj instanceof Map<?, ?>) return new SkyDataMap((Map<String, Object>)obj);
		else return null;
	}
	
	/**
	 * Substring match on the field's string form: field "A,B,C" with token "B" gives true. A blank
	 * token or a blank field gives false.
	 */
	public boolean hasToken(String field, String token){
		if(token==null || token.trim().equals("")) return false;
		if(!checkSt(field)) return false;
		if(getAsString(field).indexOf(token)>=0) return true;
		return false;
	}
	
	/**
	 * Never null: a missing key or a value of another type yields a new empty list that is not
	 * stored in this map.
	 */
	public SkyDataList getAsSkyList(String key){
		Object obj = this.get(key);
		if(obj instanceof SkyDataList) return (SkyDataList)obj;
		return new SkyDataList();
	}
	
	/**
	 * True when the string form has a non-whitespace character; a missing key reads as "" and
	 * fails.
	 */
	public boolean checkSt(String key){
		String st = getAsString(key);
		return (st!=null && !st.trim().equals(""));
	}
	
	/**
	 * Bounds are inclusive and whitespace counts toward the length; a missing key has length 0, so
	 * it passes when min is 0.
	 */
	public boolean checkSt(String key, int min, int max){
		String st = getAsString(key);
		if(st==null) return false;
		else if(st.length()<min) return false;
		else if(st.length()>max) return false;
		else return true;
	}
	
	/**
	 * A null reference map counts as modified; values are compared as strings, so 5 and "5" match.
	 */
	public boolean isModified(SkyDataMap oM, String key){
		if(oM==null) return true;
		return !getAsString(key).equals(oM.getAsString(key));
	}
	
	public boolean isEqual(String key, String value){
		if(value==null) return false;
		else if(value.equals(getAsString(key))){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Returns -1 for missing or non-integer values, so a stored -1 cannot be told apart from a
	 * failure; the two-argument form lets the caller pick the fallback.
	 */
	public int getAsInt(String key){
		Object obj = this.get(key);
		if(obj==null) return -1;
		try{
			return Integer.parseInt(obj.toString());
		}catch(Exception e){
			return -1;
		}
	}
	
	public int getAsInt(String key, int defaultValue){
		Object obj = this.get(key);
		if(obj==null) return defaultValue;
		try{
			return Integer.parseInt(obj.toString());
		}catch(Exception e){
			return defaultValue;
		}
	}

	/**
	 * Unlike getAsString(key), this also returns the default for blank or whitespace-only values.
	 */
	public String getAsString(String key, String defaultValue){
		Object obj = this.get(key);
		if(obj==null || obj.toString().trim().equals("")) return defaultValue;
		return obj.toString();
	}
	
	/******************************************************
	 * Parsing & making trans-string to/from SkyDataMap
	 * This trans-string has special starting token "CHANG_MAP:"
	 * entries are separated by the char (9000+depth)
	 * and key/value by the char (10000+depth)
	 ******************************************************/
	@Override
	public void parseFromTransSt(String str){
		this.parseFromTransSt(str, 0);
	}
	/**
	 * Takes entries from dMap only for keys whose value here is absent or null, so existing
	 * non-null values are kept.
	 */
	public void putAllExceptMe(SkyDataMap dMap){
		for(String key : dMap.keySet()){
			if(this.get(key)!=null) continue;
			this.put(key, dMap.get(key));
		}
	}
	public void parseFromTransSt(String str, int depth){
		if(str==null || str.trim().equals("")) return;
		if(!str.startsWith("CHANG_MAP:")) return;
		// Skips the 10-character prefix "CHANG_MAP:".
		String mapSt = str.substring(10);
		StringTokenizer mapToken = new StringTokenizer(mapSt, new String(Character.toChars(9000+depth)));
		String curPartSt;
		String key, value;
		while( mapToken.hasMoreTokens() ){
			curPartSt = mapToken.nextToken();
			// StringTokenizer drops empty tokens, so an entry with nothing after its key separator
			// gets the value "". Values are trimmed.
			StringTokenizer pairToken = new StringTokenizer(curPartSt, new String(Character.toChars(10000+depth)));
			key = pairToken.nextToken();
			if(pairToken.hasMoreTokens()){
				value = pairToken.nextToken().trim();
			}else{
				value = "";
			}
			
			// Nested payloads carry their own prefix and use depth+1 separators, so the tokenizers
			// at this level never split inside them.
			if(value.startsWith("CHANG_LIST:")){
				SkyDataList trans = new SkyDataList();
				trans.parseFromTransSt(value, depth+1);
				this.put(key, trans);
			}else if(value.startsWith("CHANG_MAP:")){
				SkyDataMap trans = new SkyDataMap();
				trans.parseFromTransSt(value, depth+1);
				this.put(key , trans);
			}else{
				this.put(key, value);	
			}
		}
	}
	
	@Override
	public String toTransString(){
		return this.toTransString(0);
	}
	
	/**
	 * For {A="1"} at depth 0 the output is "CHANG_MAP:A", then char 10000, then "1"; any further
	 * entry is preceded by char 9000. Entry order follows HashMap iteration, and null values are
	 * written as "".
	 */
	public String toTransString(int depth){
		StringBuffer transBuff = new StringBuffer("CHANG_MAP:");
		Iterator<String> keyIt = keySet().iterator();
		while (keyIt.hasNext()) {
			String curKey = keyIt.next();
			String keySt = null;
			if(this.get(curKey) instanceof SkyDataList){
				keySt = ((SkyDataList)this.get(curKey)).toTransString(depth+1);
			}else if(this.get(curKey) instanceof SkyDataMap){
				keySt = ((SkyDataMap)this.get(curKey)).toTransString(depth+1);
			}else{
				keySt = getAsString(curKey);	
			}
			transBuff.append(curKey).append(Character.toChars(10000+depth)).append(keySt);
			if(keyIt.hasNext()){
				transBuff.append(Character.toChars(9000+depth));
			}
		}
		return transBuff.toString();
	}
	
	public String toString(){
		return "JcyDataMap:"+super.toString();
	}
	
	/**
	 * Adds to the existing entries. JSON arrays go through SkyDataList.fromJson, objects become
	 * nested maps, and other values are stored exactly as JSONObject.get returns them.
	 */
	public void fromJson(JSONObject jObj){
		Iterator<String> jKeys = jObj.keys();
		while(jKeys.hasNext()){
			String key = jKeys.next();
			Object eo = null;
			try{eo = jObj.get(key); }catch(Exception e){continue;}
			if(eo instanceof JSONArray){
				SkyDataList list = new SkyDataList();
				list.fromJson((JSONArray)eo);
				this.put(key, list);
			}else if(eo instanceof JSONObject){
				SkyDataMap map = new SkyDataMap();
				map.fromJson((JSONObject)eo);
				this.put(key, map);
			}else{
				this.put(key, eo);
			}
		}
	}
	
	/**
	 * Null values become "", nested maps recurse, and each list element is converted by its own
	 * toJson. Other values are stored as String.valueOf text, so numbers come out as strings. Any
	 * exception makes the whole result null.
	 */
	public JSONObject toJson(){
		JSONObject jObj = new JSONObject();
		try{
			for(String key : keySet()){
				Object eo  = this.get(key);
				if( eo==null ){
					jObj.put(key, "");
				}else if(eo instanceof SkyDataMap){
					jObj.put(key, ((SkyDataMap)eo).toJson());
				}else if(eo instanceof SkyDataList){
					JSONArray list = new JSONArray();
					SkyDataList sList = (SkyDataList)eo;
					for(int i=0; i<sList.size(); i++ ){
						SkyDataMap mm = sList.get(i);
						list.put(mm.toJson());
					}
					jObj.put(key, list);
				}else{
					jObj.put(key, String.valueOf(eo));
				}
			}
		}catch(Exception e){
			return null;
		}
		return jObj;
	}
}
