/*
 * Activity that only runs the base setup when created and overrides focus changes with an empty
 * body; it declares a property-name constant plus checkbox and preferences fields.
 */
package com.brisanix.dbpreferences;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

public class TestActivity extends Activity {
	protected static final String PROPERTY_NAME = "just_a_name";
	private CheckBox checkBox;
	private DatabaseBasedSharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}
}
