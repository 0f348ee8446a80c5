package com.rentarex.client.net.log;

/**
 * 对系统的日志打印类的包装
 *
 */
public class Log {

	/**
	 * 打印日志的标签
	 */
	private static final String LOGTAG = "lib_http";
	// 是否打印日志
	public static boolean	DEBUG	= true;

	/**
	 * 输出详细信息
	 * 
	 * @param msg
	 *            日志信息
	 */
	public static void v(String msg) {
		if (DEBUG) android.util.Log.v(LOGTAG, msg);
	}

	/**
	 * 输出通用信息
	 * 
	 * @param msg
	 */
	public static void i(String msg) {
		if (DEBUG) android.util.Log.i(LOGTAG, msg);
	}

	/**
	 * 输出调试信息
	 * 
	 * @param msg
	 */
	public static void d(String msg) {
		if (DEBUG) android.util.Log.d(LOGTAG, msg);
	}

	/**
	 * 输出警告信息
	 * 
	 * @param msg
	 */
	public static void w(String msg) {
		if (DEBUG) android.util.Log.w(LOGTAG, msg);
	}

	/**
	 * 输出错误信息
	 * 
	 * @param msg
	 */
	public static void e(String msg) {
		// Errors are written even when DEBUG is false; every other level is dropped then.
		android.util.Log.e(LOGTAG, msg);
	}
}
