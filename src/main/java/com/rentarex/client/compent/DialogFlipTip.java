/*
 * Activity that shows the flip-tip layout with no title bar over a transparent window background,
 * and finishes on the first tap.
 */
package com.rentarex.client.compent;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.rentarex.client.R;

/**
 * One-time tip that pages are turned by swiping; a tap closes it.
 */
public class DialogFlipTip extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_flip_tip);
		// The whole container is the tap target, so a tap anywhere on the layout closes the tip.
		findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
