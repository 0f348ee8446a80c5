/*
 * Wraps android.util.Log under one fixed tag; verbose, info, debug and warning messages are
 * printed only while DEBUG is true, while errors are always printed.
 */
package com.pelrarel.statistics.common;

public class Log {

	/**
	 * Public and mutable, checked on every call, so changing it at runtime takes effect
	 * immediately.
	 */
	public static boolean DEBUG = true;

	private static final String LOGTAG = "lib_statistics";

	/**
	 * log.Verbose
	 * 
	 * @param text
	 */
	public static void v(String text) {
		if (DEBUG)
			android.util.Log.v(LOGTAG, text);
	}

	/**
	 * log.Information
	 * 
	 * @param text
	 */
	public static void i(String text) {
		if (DEBUG)
			android.util.Log.i(LOGTAG, text);
	}

	/**
	 * log.Debug
	 * 
	 * @param text
	 */
	public static void d(String text) {
		if (DEBUG)
			android.util.Log.d(LOGTAG, text);
	}

	/**
	 * log.Warning
	 * 
	 * @param text
	 */
	public static void w(String text) {
		if (DEBUG)
			android.util.Log.w(LOGTAG, text);
	}

	/**
	 * log.Error
	 * 
	 * @param text
	 */
	public static void e(String text) {
		// No DEBUG check, unlike the other levels.
		android.util.Log.e(LOGTAG, text);
	}

}
