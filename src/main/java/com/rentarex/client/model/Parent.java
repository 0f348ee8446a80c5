/*
 * Parent-role user whose parseData fills the children map from the "children" JSON object, keyed
 * by child username.
 */
package com.rentarex.client.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Parent extends User {

	/**
	 * key is the child username value is the name
	 */
	public Map<String, String> children = new HashMap<String, String>();

	/**
	 * Throws JSONException if "children" is missing, which makes parseUser return its default
	 * Guest instead.
	 */
	void parseData(JSONObject data) throws JSONException {
		JSONObject children_ = data.getJSONObject("children");
		Iterator<?> itr = children_.keys();
		while (itr.hasNext()) {
			String childUserName = (String) itr.next();
			String childName = children_.getString(childUserName);
			children.put(childUserName, childName);
		}
	}

}
