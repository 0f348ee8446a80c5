package com.rentarex.client.model;

import com.rentarex.client.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	// role definitions
	public static final int USER_ROLE_TEACHER = 0x01;
	public static final int USER_ROLE_STUDENT = 0x02;
	public static final int USER_ROLE_PARENT = 0x03;
	public static final int USER_ROLE_GUEST = 0x04;

	/**
	 * Raw JSON the fields were read from; toString returns it. Editing a public field does not
	 * update mData.
	 */
	JSONObject mData;
	public int role = USER_ROLE_GUEST;
	public String email = "";
	public String name = "";
	public String userName = "";

	public User() {
		try {
			// Matches the field defaults: role 4 is USER_ROLE_GUEST and the strings are empty.
			mData = new JSONObject(
					"{\"role\": 4, \"username\": \"\", \"name\": \"\", \"email\": \"\"}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a role mismatch, logs and returns null rather than throwing. The same holds for the other
	 * to* methods.
	 */
	public Guest toGuest() {
		Guest guest = null;
		if (USER_ROLE_GUEST == role) {
			guest = (Guest) this;
		} else {
			Log.e("can't translate user role from " + role + " to Guest");
		}
		return guest;
	}

	public Student toStudent() {
		Student student = null;
		if (USER_ROLE_STUDENT == role) {
			student = (Student) this;
		} else {
			Log.e("can't translate user role from " + role + " to Student");
		}
		return student;
	}

	public Teacher toTeacher() {
		Teacher teacher = null;
		if (USER_ROLE_TEACHER == role) {
			teacher = (Teacher) this;
		} else {
			Log.e("can't translate user role from " + role + " to Teacher");
		}
		return teacher;
	}

	public Parent toParent() {
		Parent parent = null;
		if (USER_ROLE_PARENT == role) {
			parent = (Parent) this;
		} else {
			Log.e("can't translate user role from " + role + " to Parent");
		}
		return parent;
	}

	@Override
	public String toString() {
		return mData.toString();
	}

	/**
	 * parse a user from its JSON string, null if the string can't be parsed
	 */
	public static User fromString(String rawData) {
		User user = null;
		try {
			JSONObject jobj = new JSONObject(rawData);
			user = User.parseUser(jobj);
		} catch (Exception e) {
			// Catches every exception, so malformed JSON gives null here. parseUser itself never
			// returns null.
			Log.e("load user from string: " + rawData);
		}
		return user;
	}

	/**
	 * If a subclass parseData throws, the result is a Guest with guest defaults, and mData stays the
	 * default object.
	 */
	public static User parseUser(JSONObject result) {
		User user = new Guest();
		try {
			int role = result.getInt("role");
			switch (role) {
			case USER_ROLE_TEACHER:
				Teacher teacher = new Teacher();
				teacher.parseData(result);
				user = teacher;
				break;
			case USER_ROLE_STUDENT:
				Student student = new Student();
				student.parseData(result);
				user = student;
				break;
			case USER_ROLE_PARENT:
				Parent parent = new Parent();
				parent.parseData(result);
				user = parent;
				break;
			case USER_ROLE_GUEST:
				Guest guest = new Guest();
				user = guest;
				break;
			}
			// Runs after the switch, so an unknown role still gets the base fields on the default
			// Guest. A missing key stops here and leaves the later fields at their defaults.
			user.mData = result;
			user.role = role;
			user.userName = result.getString("username");
			user.name = result.getString("name");
			user.email = result.getString("email");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
}
