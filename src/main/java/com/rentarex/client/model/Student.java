package com.rentarex.client.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Student extends User {

	/**
	 * key is the parent username value is the name
	 */
	public Map<String, String> parents = new HashMap<String, String>();

	/**
	 * key is the teacher username value is the name
	 */
	public Map<String, String> teachers = new HashMap<String, String>();

	/**
	 * Both "parents" and "teachers" objects are required. If either is missing, JSONException
	 * propagates and parseUser returns a Guest instead of this Student.
	 */
	void parseData(JSONObject data) throws JSONException {
		JSONObject parents_ = data.getJSONObject("parents");
		Iterator<?> itr = parents_.keys();
		while (itr.hasNext()) {
			String parentUserName = (String) itr.next();
			String parentName = parents_.getString(parentUserName);
			parents.put(parentUserName, parentName);
		}

		JSONObject teachers_ = data.getJSONObject("teachers");
		itr = teachers_.keys();
		while (itr.hasNext()) {
			String teacherUserName = (String) itr.next();
			String teacherName = teachers_.getString(teacherUserName);
			teachers.put(teacherUserName, teacherName);
		}
	}

	/**
	 * Removes the teacher from both the map and mData, so toString, which serializes mData, also
	 * drops that teacher.
	 */
	public void removeTeacher(String username) {
		this.teachers.remove(username);
		JSONObject teachers = mData.optJSONObject("teachers");
		if (teachers != null) {
			teachers.remove(username);
		}
	}
}
