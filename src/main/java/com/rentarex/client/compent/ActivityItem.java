/*
 * Loads one item by the id in the intent and gives it to the FragmentItem declared in the layout.
 * A wrong-answer list from the "error_answer" extra is passed along when that extra is present.
 * Until the reply comes, a progress panel is shown. On failure an error panel with a retry button
 * appears, and retry sends the same request again.
 */
package com.rentarex.client.compent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.FragmentItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityItem extends BaseActivity implements BaseApi.ApiCallback, View.OnClickListener {

	private Button mBtnRetry;
	private String mItemId;
	private JSONArray mErrorAnswer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_component_item);

		setTitle("题目");
		showBackButton(true);

		mBtnRetry = (Button) findViewById(R.id.btn_retry);
		mBtnRetry.setOnClickListener(this);

		// The extra is a JSON object string whose "error_answer" array holds the answers. If
		// parsing fails, mErrorAnswer stays null and the item is shown without them.
		String errorAnswer = getIntent().getStringExtra("error_answer");
		if (errorAnswer != null) {
			try {
				mErrorAnswer = (new JSONObject(errorAnswer)).optJSONArray("error_answer");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		showProcess();

		mItemId = getIntent().getStringExtra("id");
		// The request carries no tag, because onResut handles only this one kind of reply.
		Qishi.instance(this).getApi().getItem(mItemId, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_retry:
			showProcess();
			Qishi.instance(this).getApi().getItem(mItemId, this);
			break;
		}

	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {
		if (true == successed) {

			try {
				// Adds the id to the reply before the fragment receives it.
				data.put("id", mItemId);
				// If no FragmentItem sits at item_content, the cast or the null fragment throws,
				// and the catch shows a generic error.
				FragmentItem fragment = (FragmentItem) getSupportFragmentManager().findFragmentById(R.id.item_content);
				fragment.setItemData(data);
				if (mErrorAnswer != null) {
					fragment.setErrorAnswer(mErrorAnswer);
				}
				showContent();
			} catch (Exception e) {
				e.printStackTrace();
				showError("出了一点小问题，请稍候再试");
			}

		} else {
			showError(message);
		}

	}

	/**
	 * Each helper makes exactly one of the three panels visible.
	 */
	private void showProcess() {
		findViewById(R.id.item_content).setVisibility(View.GONE);
		findViewById(R.id.item_error).setVisibility(View.GONE);
		findViewById(R.id.item_process).setVisibility(View.VISIBLE);
	}

	private void showError(String errorText) {
		TextView tv = (TextView) findViewById(R.id.error_text);
		tv.setText(errorText);

		findViewById(R.id.item_content).setVisibility(View.GONE);
		findViewById(R.id.item_error).setVisibility(View.VISIBLE);
		findViewById(R.id.item_process).setVisibility(View.GONE);

	}

	private void showContent() {
		findViewById(R.id.item_content).setVisibility(View.VISIBLE);
		findViewById(R.id.item_error).setVisibility(View.GONE);
		findViewById(R.id.item_process).setVisibility(View.GONE);
	}
}
