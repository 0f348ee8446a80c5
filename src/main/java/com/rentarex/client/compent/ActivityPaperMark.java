/*
 * Lets the user mark which questions of a finished paper were wrong. It fetches a digest of type
 * groups, adds a label and a number selector for each, and preselects the entries the digest lists
 * as errors. A type-1 group uses one selector kept in its own field, with a null placeholder in
 * mAnswerSelectors, while other groups keep one selector per item. Submit walks mAnswerSelectors
 * in the same order to build a nested result array and sends it; replies are handled in onResut by
 * tag.
 */
package com.rentarex.client.compent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.compent.ItemNumSelector;
import com.rentarex.client.ui.compent.items.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPaperMark extends BaseActivity implements BaseApi.ApiCallback, View.OnClickListener {
	
	private LinearLayout mContenter;
	/**
	 * One entry per type group, in digest order; null stands for the single-select group held in
	 * mSingleAnswerSelector.
	 */
	private List<ItemNumSelector[]> mAnswerSelectors = new ArrayList<ItemNumSelector[]>();
	/**
	 * Set when a type-1 group is built; commitResult reads it for each null entry.
	 */
	private ItemNumSelector mSingleAnswerSelector;
	private String mPaperId;
	
	private Button mBtnSubmit;
	private Button mBtnRetry;
	
	private final static int API_TAG_GET_PAPER_DIGEST = 1;
	private final static int API_TAG_COMMIT_RESULT = 2;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_component_paper_mark);
		
		mBtnSubmit = (Button)findViewById(R.id.btn_submit);
		mBtnRetry = (Button)findViewById(R.id.btn_retry);
		mContenter = (LinearLayout) findViewById(R.id.content);
		mBtnSubmit.setOnClickListener(this);
		mBtnRetry.setOnClickListener(this);

		mPaperId = getIntent().getStringExtra("id");
		String name = getIntent().getStringExtra("name");
		
		if (mPaperId == null) {
    		Toast.makeText(getApplicationContext(), "没有得到正确的练习序列号", Toast.LENGTH_LONG)
				.show();
		} else {
			setTitle("标错题--" + name);
			showBackButton(true);
			
			showProcess();
			Qishi.instance(this).getApi()
					.getPaperDigest(mPaperId, this, API_TAG_GET_PAPER_DIGEST);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnRetry) {
			// Stays disabled until the reply arrives, so a second tap sends no duplicate request;
			// onResut enables it again.
			mBtnRetry.setEnabled(false);
			showProcess();
			Qishi.instance(this).getApi()
					.getPaperDigest(mPaperId, this, API_TAG_GET_PAPER_DIGEST);
		} else if (v == mBtnSubmit) {
			mBtnSubmit.setEnabled(false);
			commitResult();
		}
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {
		// Every reply leaves the progress view; a failed digest load then shows the error view,
		// while a failed commit only shows a toast.
		showContent();
		
		switch ((Integer)tag) {
		case API_TAG_GET_PAPER_DIGEST:
			mBtnRetry.setEnabled(true);
			if (true == successed) {
				buildView(data.optJSONArray("digest"));
			} else {
				showError(message);
			}
			break;

		case API_TAG_COMMIT_RESULT:
			mBtnSubmit.setEnabled(true);
			if (true == successed) {
				Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, "提交失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * Adds views to mContenter without clearing it first.
	 */
	private void buildView(JSONArray data) {
		for (int i = 0; i < data.length(); i++) {
			JSONObject typeGroup = data.optJSONObject(i);
			int type = typeGroup.optInt("type");
			JSONArray itemDatas = typeGroup.optJSONArray("item_datas");
			
			// For type 1, each item is one slot of one selector, preselected when its "errs" array
			// is not empty. Example: items with errs [], [0], [] preselect slot 1.
			if (1 == type) {
				TextView tv = new TextView(this);
				tv.setText(Util.type2Str(type, 1) + ":");
				mContenter.addView(tv);
				
				List<Integer> tmp = new ArrayList<Integer>();
				for (int j = 0; j < itemDatas.length(); j++) {
					JSONArray err = itemDatas.optJSONObject(j).optJSONArray("errs");
					if (err != null && err.length() > 0) {
						tmp.add(j);
					}
				}
				Integer[] selected = tmp.toArray(new Integer[0]);
				
				mSingleAnswerSelector = new ItemNumSelector(this);
				mSingleAnswerSelector.setItemCount(itemDatas.length());
				mSingleAnswerSelector.setSelected(selected);
				mContenter.addView(mSingleAnswerSelector);
				
				// The placeholder keeps mAnswerSelectors aligned with the order of the groups.
				mAnswerSelectors.add(null);
			} else {
				ItemNumSelector selectors[] = new ItemNumSelector[itemDatas.length()];
				for (int j = 0; j < itemDatas.length(); j++) {
					JSONObject itemData = itemDatas.optJSONObject(j);
					
					TextView tv = new TextView(this);
					// A lone item gets no number in its label; otherwise items are numbered from
					// 1.
					String num = 
							itemDatas.length() == 1 ? "" : (j + 1) + "";
					
					tv.setText(Util.type2Str(type, 1) + num + ":");
					mContenter.addView(tv);
					
					List<Integer> tmp = new ArrayList<Integer>();
					
					// Here "errs" holds question indexes within the item, used as selections
					// directly, and "count" sets how many slots the selector has.
					JSONArray err = itemData.optJSONArray("errs");
					for (int k = 0; err != null && k < err.length(); k++) {
						tmp.add(err.optInt(k));
					}
					Integer[] selected = tmp.toArray(new Integer[0]);
					
					ItemNumSelector selector = new ItemNumSelector(this);
					selector.setItemCount(itemData.optInt("count"));
					selector.setSelected(selected);
					mContenter.addView(selector);
					selectors[j] = selector;
				}
				mAnswerSelectors.add(selectors);
			}
			
		}
	}

	/**
	 * One array per group, in mAnswerSelectors order. For the single-select group, each item gives
	 * [0] when selected and [] otherwise; for other groups, each item gives the selected indexes
	 * from getSelectStatus. Example: 3 items with slot 1 selected give [[],[0],[]].
	 */
	private void commitResult() {
		JSONArray result = new JSONArray();
		for (int i = 0; i < mAnswerSelectors.size(); i++) {
			ItemNumSelector[] typeGroupAnswers = mAnswerSelectors.get(i);
			
			if (typeGroupAnswers == null && mSingleAnswerSelector != null) {
				JSONArray singleResult = new JSONArray();
				
				Integer errors[] = mSingleAnswerSelector.getSelectStatus();
				
				for (int j = 0; j < mSingleAnswerSelector.getItemCount(); j++) {
					JSONArray r = new JSONArray();
					
					for (int k = 0; k < errors.length; k++) {
						if (j == errors[k]) {
							r.put(0);
							break;
						}
					}
					
					singleResult.put(r);
				}
				
				result.put(singleResult);
			} else {
				JSONArray typeResult = new JSONArray();
				
				for (int j = 0; j < typeGroupAnswers.length; j++) {
					JSONArray r = new JSONArray();
					ItemNumSelector selector = typeGroupAnswers[j];
					
					Integer errors[] = selector.getSelectStatus();
					for (int k = 0; k < errors.length; k++) {
						r.put(errors[k]);
					}
					
					typeResult.put(r);
				}
				
				result.put(typeResult);
			}
		}
		
		// mBtnSubmit stays disabled until onResut handles this reply.
		Qishi.instance(this).getApi()
				.commitPaperResult(mPaperId, result, this, API_TAG_COMMIT_RESULT);
	}
	
	/**
	 * Only the progress view is visible while the digest loads.
	 */
	private void showProcess() {
		findViewById(R.id.paper_content).setVisibility(View.GONE);
		findViewById(R.id.paper_error).setVisibility(View.GONE);
		findViewById(R.id.paper_process).setVisibility(View.VISIBLE);
	}
	
	private void showError(String errorText) {
		TextView tv = (TextView)findViewById(R.id.error_text);
		tv.setText(errorText);
		findViewById(R.id.paper_content).setVisibility(View.GONE);
		findViewById(R.id.paper_error).setVisibility(View.VISIBLE);
		findViewById(R.id.paper_process).setVisibility(View.GONE);
	}
	
	private void showContent() {
		findViewById(R.id.paper_content).setVisibility(View.VISIBLE);
		findViewById(R.id.paper_error).setVisibility(View.GONE);
		findViewById(R.id.paper_process).setVisibility(View.GONE);
	}

}
