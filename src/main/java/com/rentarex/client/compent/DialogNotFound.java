/*
 * Shows the dialog_not_found layout as a title-less, transparent dialog-style activity whose OK
 * button closes it; from Honeycomb on, a touch outside the window is set not to finish it.
 */
package com.rentarex.client.compent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.rentarex.client.R;

public class DialogNotFound extends Activity {

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		if ( Build.VERSION_CODES.HONEYCOMB <=  Build.VERSION.SDK_INT){
			this.setFinishOnTouchOutside(false);
		}
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_not_found);
		
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
	}
}
