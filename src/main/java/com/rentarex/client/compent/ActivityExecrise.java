/*
 * Shows one practice exercise related to the item id in the launching intent, takes the user's
 * answers, submits them, then shows the graded item. onCreate starts the first load through
 * doAnotherItem. Both server requests report back to the same onResut callback, which tells them
 * apart by their integer tag. An exercise reply builds a FragmentPaperDo in fragment_contenter,
 * and an answer reply replaces it with a FragmentItem. mCurrentItemId, mItemData and
 * mFragmentPaperDo carry state from one step to the next, and three panels (progress, error,
 * content) are switched by the show* helpers.
 */
package com.rentarex.client.compent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.FragmentItem;
import com.rentarex.client.ui.compent.items.doit.FragmentPaperDo;
import com.rentarex.client.ui.compent.items.util.ItemUtil;
import com.rentarex.client.ui.compent.items.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityExecrise extends BaseActivity implements BaseApi.ApiCallback, View.OnClickListener {

	/**
	 * Passed with each API request and handed back as onResut's tag, which is how that callback
	 * knows which reply it is handling.
	 */
	private static final int API_TAG_GET_EXEECISE = 0;
	private static final int API_TAG_GET_ANSWER = 1;
	private String mCurrentItemId;
	private JSONObject mItemData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_component_exercise);

		// With no id the activity finishes before any button is looked up or any request is sent.
		mCurrentItemId = getIntent().getStringExtra("id");
		if (mCurrentItemId == null) {
			Toast.makeText(this, "错误的练习题目信息", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			mBtnCommit = (Button) findViewById(R.id.btn_commit);
			mBtnDoOneMore = (Button) findViewById(R.id.btn_do_one_more);
			mBtnRetry = (Button) findViewById(R.id.btn_retry);

			mBtnCommit.setOnClickListener(this);
			mBtnDoOneMore.setOnClickListener(this);
			mBtnRetry.setOnClickListener(this);

			showBackButton(true);
			setTitle("相关练习");

			doAnotherItem();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == mBtnCommit) {
			commitAnswer();
		} else if (v == mBtnDoOneMore) {
			doAnotherItem();
		} else if (v == mBtnRetry) {
			doAnotherItem();
		}

	}

	private void commitAnswer() {

		JSONArray answers = mFragmentPaperDo.getAnswers();
		// A positive result is the number of a sub-question with no answer and goes into the
		// toast, so 3 gives "第3小题还未设置答案"; 0 or less counts as complete and submits.
		final int result = ItemUtil.checkAnswerComplete(answers);
		if (result > 0) {
			showUniqueToast("第" + result + "小题还未设置答案");
		} else {
			// Stays disabled while checking, and the answer reply then hides it.
			mBtnCommit.setEnabled(false);
			Qishi.instance(this).getApi().checkAnswer(mCurrentItemId, mFragmentPaperDo.getAnswers(), this, API_TAG_GET_ANSWER);
			showProcess();
		}
	}

	private Button mBtnDoOneMore;
	private Button mBtnCommit;
	private Button mBtnRetry;
	private FragmentPaperDo mFragmentPaperDo;

	private void doAnotherItem() {
		// Hides only the error panel, so content from an earlier exercise stays visible under the
		// progress indicator.
		showProcess();
		mBtnDoOneMore.setEnabled(false);
		Qishi.instance(this).getApi().getSimilars(mCurrentItemId, this, API_TAG_GET_EXEECISE);
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {

		// Every reply first switches to the content panel, and showError further down replaces
		// that view when something went wrong.
		showContent();
		switch ((Integer) tag) {
		case API_TAG_GET_EXEECISE:
			if (true == successed) {
				try {
					// A null data throws here and ends in the catch's error text; a missing
					// "items" array gives null, which buildViewItemExcrise ignores.
					JSONArray items = data.optJSONArray("items");
					buildViewItemExcrise(items);
				} catch (Exception e) {
					e.printStackTrace();
					showError("处理练习数据出现问题");
				}
			} else {
				mBtnRetry.setTag(API_TAG_GET_EXEECISE);
				showError(message);
			}
			// Commit is shown even after a failed load, but enabled only once an exercise is there.
			// "One more" stays hidden until an answer result arrives.
			mBtnCommit.setVisibility(View.VISIBLE);
			mBtnCommit.setEnabled(null != mFragmentPaperDo);
			mBtnDoOneMore.setVisibility(View.GONE);

			break;
		case API_TAG_GET_ANSWER:
			// Builds the graded view from mItemData and the answers still held by
			// mFragmentPaperDo.
			buidViewItemAnswer();
			mBtnCommit.setVisibility(View.GONE);
			mBtnDoOneMore.setVisibility(View.VISIBLE);
			mBtnDoOneMore.setEnabled(true);
			break;
		}

	}

	/**
	 * Only element 0 of the array is used. An empty array shows "暂无相关练习", and a null array changes
	 * nothing.
	 */
	private void buildViewItemExcrise(JSONArray data) {
		if (data != null) {
			if (data.length() == 0) {
				showError("暂无相关练习");
			} else {
				mItemData = data.optJSONObject(0).optJSONObject("item_data");
				// Replaces the requested id with the shown exercise's _id, so the next checkAnswer
				// grades this exercise and the next "one more" asks for items similar to it.
				mCurrentItemId = data.optJSONObject(0).optString("_id");

				try {
					// FragmentItem later gets this object, so it needs the id as well.
					mItemData.put("id", mCurrentItemId);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mFragmentPaperDo = FragmentPaperDo.createPaperFragment(this, data.optJSONObject(0));
				// commitAllowingStateLoss lets the swap go ahead even if the reply arrives after
				// the activity saved its state, where commit() would throw.
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenter, mFragmentPaperDo, "FragmentPaperSingleSelect").commitAllowingStateLoss();

				int type = data.optJSONObject(0).optJSONObject("item_data").optInt("type");
				int subtype = data.optJSONObject(0).optJSONObject("item_data").optInt("subtype");
				String typeStr = Util.type2Str(type, subtype);
				// Only the type label is filled in; the other two values are passed as empty
				// strings.
				mFragmentPaperDo.updateInfo(typeStr, "", "");
			}
		}
	}

	private void buidViewItemAnswer() {
		try {
			// The setters below run as soon as the replace is queued, before the transaction has
			// executed.
			FragmentItem fragment = new FragmentItem();
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_contenter, fragment).commitAllowingStateLoss();
			fragment.setItemData(mItemData);
			fragment.setErrorAnswer(mFragmentPaperDo.getAnswers());
			fragment.enableMoreExercise(false);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "出现一点问题，请稍后再试", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * The three helpers set visibility on the progress, error and content panels inside the
	 * layout.
	 */
	private void showProcess() {
		findViewById(R.id.exercise_error).setVisibility(View.GONE);
		findViewById(R.id.exercise_process).setVisibility(View.VISIBLE);
	}

	private void showError(String errorText) {
		TextView tv = (TextView) findViewById(R.id.error_text);
		tv.setText(errorText);

		findViewById(R.id.exercise_content).setVisibility(View.GONE);
		findViewById(R.id.exercise_error).setVisibility(View.VISIBLE);
		findViewById(R.id.exercise_process).setVisibility(View.GONE);

	}

	private void showContent() {
		findViewById(R.id.exercise_content).setVisibility(View.VISIBLE);
		findViewById(R.id.exercise_error).setVisibility(View.GONE);
		findViewById(R.id.exercise_process).setVisibility(View.GONE);
	}
}
