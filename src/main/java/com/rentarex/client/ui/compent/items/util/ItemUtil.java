/*
 * Finds the first blank entry in a JSON answer array, giving its 1-based position, or 0 if none.
 */
package com.rentarex.client.ui.compent.items.util;

import android.text.TextUtils;

import org.json.JSONArray;

public class ItemUtil {
	public static int checkAnswerComplete(JSONArray answer) {
		if (answer != null) {
			for (int i = 0; i < answer.length(); i++) {
				String str = answer.optString(i);
				if (TextUtils.isEmpty(str)) {
					return i + 1;
				}
			}
		}
		return 0;
	}
}
