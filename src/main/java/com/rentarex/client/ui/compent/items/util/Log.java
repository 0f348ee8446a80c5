/*
 * Wraps android.util.Log under one fixed tag; verbose, info, debug and warning messages print only
 * while the public, mutable DEBUG flag is true, while errors always print.
 */
package com.rentarex.client.ui.compent.items.util;

public class Log {
	private static final String LOGTAG = "lib_items";

	public static boolean DEBUG = true;

	public static void v(String msg) {
		if (DEBUG) {
			android.util.Log.v(LOGTAG, msg);
		}
	}

	public static void i(String msg) {
		if (DEBUG) {
			android.util.Log.i(LOGTAG, msg);
		}
	}

	public static void d(String msg) {
		if (DEBUG) {
			android.util.Log.d(LOGTAG, msg);
		}
	}

	public static void w(String msg) {
		if (DEBUG) {
			android.util.Log.w(LOGTAG, msg);
		}
	}

	public static void e(String msg) {
		android.util.Log.e(LOGTAG, msg);
	}
}
