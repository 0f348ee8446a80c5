/*
 * Starts the OCR screen and checks the recognised text. Text that passes the check goes to a
 * FragmentFindAnswerSearch, and text that fails opens a failure dialog. onSaveInstanceState stores
 * a flag that onCreate reads, so a recreated activity does not launch OCR a second time and keeps
 * waiting for the first result. onActivityResult handles both request codes, covering a retry, a
 * failure passed back to the caller, and the close after the dialog.
 */
package com.rentarex.client.compent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rentarex.client.R;
import com.rentarex.client.ocr.ActivityOcr;
import com.rentarex.client.ui.FragmentFindAnswerSearch;
import com.rentarex.client.util.Log;
import com.rentarex.client.util.Util;
import com.pelrarel.statistics.Statistics;

public class ActivityFindAnswer extends BaseActivity {

	public static final int REQUEST_CODE_RECOGNISE = 12680;

	public static final int REQUEST_CODE_OCR_FAILED = 12681;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.empty);

		setTitle("查找答案");
		showBackButton(true);

		// After a rotation, for example, the saved bundle holds true, so OCR is not started again
		// and its pending result still reaches onActivityResult.
		if (savedInstanceState == null || savedInstanceState.getBoolean("hasSaveInstanceState", false) == false) {
			Log.e("start find answer & recognise");

			Intent intent = new Intent(this, ActivityOcr.class);
			startActivityForResult(intent, REQUEST_CODE_RECOGNISE);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("hasSaveInstanceState", true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_RECOGNISE:
			if (RESULT_OK == resultCode) {
				String result = data.getStringExtra("result");

				Log.v("get recognise result: " + result);

				if (true == Util.checkRecogniseResult(result)) {
					Log.v("pass recognise result check, to search");
					Fragment fragment = new FragmentFindAnswerSearch();
					Bundle bundle = new Bundle();
					// The recognised text reaches the search fragment under the "data" argument.
					bundle.putString("data", result);
					fragment.setArguments(bundle);

					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenter, fragment, "FragmentFindAnswerSearch").commitAllowingStateLoss();
				} else {
					Log.v("failed pass recognise result check");
					Statistics.event("ocr_recognise_fail");
					Intent intent = new Intent(this, DialogOcrFailed.class);
					startActivityForResult(intent, REQUEST_CODE_OCR_FAILED);
				}

			} else if (RESULT_FIRST_USER == resultCode) {
				// the OCR screen asked for another attempt
				Log.e("restart find answer & recognise");

				Intent intent = new Intent(this, ActivityOcr.class);
				startActivityForResult(intent, REQUEST_CODE_RECOGNISE);

			} else {
				Log.e("recognise failed");
				Intent returnIntent = new Intent();
				setResult(resultCode, returnIntent);
				finish();
			}

			break;
		case REQUEST_CODE_OCR_FAILED:
			// The dialog's result code is ignored, so any way of leaving it closes this screen.
			finish();
			break;
		}
	}
}
