/*
 * Builds the statistics service endpoints by appending fixed paths to one base URL, which comes
 * from the "stat.base.url" system property or a built-in default.
 */
package com.pelrarel.statistics.common;

public class Common {		
	/**
	 * Read once at class load; every constant below is derived from it then, so setting the
	 * property later has no effect.
	 */
	private static final String API_BASE_URL = System.getProperty("stat.base.url", "http://stat.example/service");	
	public static final String API_URL_REGISTER = API_BASE_URL + "/register";
	public static final String API_URL_ACTIVITY = API_BASE_URL + "/activity";
	public static final String API_URL_EVENT = API_BASE_URL + "/event";
	public static final String API_URL_EXCEPTION = API_BASE_URL + "/exception";
	public static final String API_URL_UPDATE = API_BASE_URL + "/update";
	
	public static final String API_URL_FEEDBACK = API_BASE_URL +"/feedback";
	
}
