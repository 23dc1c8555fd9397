package com.valsarex.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON helpers for list screens.
 */
public class JSONUtils {

	/**
	 * Turns an array of objects into one Map per object (key to value, nested values as they
	 * are). A null array gives an empty list; entries that are not objects are skipped.
	 */
	public static List<Map> getlistForJson(JSONArray array) {
		List<Map> list = new ArrayList<Map>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			if (object == null) {
				continue;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.opt(key));
			}
			list.add(map);
		}
		return list;
	}
}
