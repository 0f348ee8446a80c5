/*
 * Teacher-role user; its parseData reads nothing beyond the base fields parseUser sets.
 */
package com.rentarex.client.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师用户类
 * 
 */
public class Teacher extends User {

	void parseData(JSONObject data) throws JSONException {

	}
}
