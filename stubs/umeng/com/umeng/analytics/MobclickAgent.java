// Stand-in for the Umeng analytics SDK's MobclickAgent: records nothing, sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Umeng's own onResume starts session timing.
	 */
	public static void onResume(Context ctx) {
	}

	public static void onPause(Context ctx) {
	}

	public static void updateOnlineConfig(Context ctx) {
	}
}
