/*
 * Shows a review of a paper one question at a time: onCreate asks the API for the paper, onResut
 * flattens its grouped items into one list, and each flip fetches a single item and swaps in a new
 * FragmentItem to show it. The request methods set mCurrentItem and mCurrentSlipType before each
 * item request, and the response reads them when it arrives. The progress view and
 * setEnableFlipDetect are switched around every request. A failed request closes the activity
 * after a toast.
 */
package com.rentarex.client.compent;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.FragmentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPaperReview extends FlipActivity implements BaseApi.ApiCallback {

	/**
	 * Tags passed with each API request and switched on in onResut to tell a paper response from
	 * an item response.
	 */
	private final static int API_TAG_GET_PAPER = 0;
	private final static int API_TAG_GET_ITEM = 1;

	/**
	 * Set before each item request and read by the item response to pick the fragment animation;
	 * NONE matches no case there, so the first item appears without a custom animation.
	 */
	private final static int SLIP_STYLE_NONE = 1;
	private final static int SLIP_STYLE_LEFT = 2;
	private final static int SLIP_STYLE_RIGHT = 3;

	private TextView mTextInfo;

	private int mCurrentItem;

	private int mCurrentSlipType;

	/**
	 * Flat list of every item in the paper, built by prepareData; mCurrentItem indexes it.
	 */
	private JSONArray mItemDatas;

	private FragmentItem mItemFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_component_paper_review);
		mTextInfo = (TextView) findViewById(R.id.text_info);

		// Only the fragment present in the layout at start; each item response replaces this
		// reference with a new FragmentItem.
		mItemFragment = (FragmentItem) getSupportFragmentManager().findFragmentById(R.id.item_content);

		String id = getIntent().getStringExtra("id");
		String name = getIntent().getStringExtra("name");
		setTitle(name);
		showBackButton(true);
		// Raised above its siblings so the progress view is drawn over the content while loading.
		findViewById(R.id.paper_review_process).bringToFront();
		// mItemDatas stays null until the paper response, and onFlipNext and onFlipLast read its
		// length, so flipping is disabled until then.
		setEnableFlipDetect(false);
		showProcess();

		Qishi.instance(this).getApi().getPaper(id, this, API_TAG_GET_PAPER);

		// getPreferences is scoped to this activity, so the tip dialog opens only on the first
		// visit to this screen; commit writes the flag before onCreate returns.
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		final String TIP = "has_show_flip_tip";
		if (pref.getBoolean(TIP, false) == false) {
			Intent intent = new Intent(this, DialogFlipTip.class);
			startActivity(intent);
			pref.edit().putBoolean(TIP, true).commit();
		}
	}

	@Override
	public void onResut(boolean successed, String errorInfo, JSONObject data, Object tag) {
		// Every response, including failures, hides the progress view and re-enables flipping
		// before its own handling.
		showContent();
		setEnableFlipDetect(true);
		switch ((Integer) tag) {
		case API_TAG_GET_PAPER:
			if (true == successed) {
				try {
					// A missing "items" array is null and fails on length, and a malformed one
					// throws in prepareData; the catch below reports either and closes the
					// activity.
					prepareData(data.optJSONArray("items"));
					mCurrentItem = 0;
					showCurrent();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "没有获取到练习数据", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		case API_TAG_GET_ITEM:

			if (true == successed) {
				// mCurrentItem was already moved by showNext or showLast before the request, so
				// this reads the entry being shown; its item_id is copied into the response as
				// "id".
				String id = mItemDatas.optJSONObject(mCurrentItem).optString("item_id");
				try {
					data.put("id", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				// Next slides the new item in from the right and the old one out to the left; Last
				// does the opposite.
				switch (mCurrentSlipType) {
				case SLIP_STYLE_LEFT:
					ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
					break;
				case SLIP_STYLE_RIGHT:
					ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
					break;
				}

				mItemFragment = new FragmentItem();
				// commitAllowingStateLoss lets the swap happen even if the response arrives after
				// the activity state has been saved, where commit would throw.
				ft.replace(R.id.fragment_contenter, mItemFragment).commitAllowingStateLoss();

				mItemFragment.setItemData(data);
				
				// 错题错误答案显示
				JSONArray answers = mItemDatas.optJSONObject(mCurrentItem).optJSONArray("__answers");
				// Only entries that carry an "__answers" array pass it to the fragment.
				if (answers != null) {
					mItemFragment.setErrorAnswer(answers);
				}

				updateInfo();
			} else {
				Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;
		}
	}

	@Override
	protected void onFlipNext() {
		// Bounds check before showNext: with 5 items, index 4 shows the last-item toast instead of
		// advancing.
		if ((mCurrentItem) < mItemDatas.length() - 1) {
			showNext();
		} else {
			showUniqueToast("已经是最后一题");
		}
	}

	@Override
	protected void onFlipLast() {
		// At index 0 the first-item toast is shown and the index is left unchanged.
		if ((mCurrentItem) > 0) {
			showLast();
		} else {
			showUniqueToast("已经是第一题");
		}

	}

	/**
	 * Groups is an array of arrays; items are appended in group order, so [[a,b],[c]] becomes
	 * [a,b,c]. getJSONArray and getJSONObject throw on an entry of the wrong type, which onResut
	 * catches.
	 */
	private void prepareData(JSONArray groups) throws JSONException {
		mItemDatas = new JSONArray();
		for (int k = 0; k < groups.length(); k++) {
			JSONArray group = groups.getJSONArray(k);

			for (int i = 0; i < group.length(); i++) {
				JSONObject item = group.getJSONObject(i);
				mItemDatas.put(item);
			}
		}

	}

	/**
	 * Requests the item at mCurrentItem with no slide animation; called only once the paper has
	 * loaded.
	 */
	private void showCurrent() {
		JSONObject data = mItemDatas.optJSONObject(mCurrentItem);
		if (data != null) {
			String id = data.optString("item_id");
			if (id != null) {
				setEnableFlipDetect(false);
				showProcess();
				mCurrentSlipType = SLIP_STYLE_NONE;
				Qishi.instance(this).getApi().getItem(id, this, API_TAG_GET_ITEM);

			}
		}
	}

	private void showNext() {
		// The index advances before the request so the response handler reads the new entry;
		// onFlipNext has already checked that it stays in range.
		if (++mCurrentItem <= mItemDatas.length() - 1) {
			JSONObject data = mItemDatas.optJSONObject(mCurrentItem);
			if (data != null) {
				String id = data.optString("item_id");
				if (id != null) {
					setEnableFlipDetect(false);
					showProcess();
					mCurrentSlipType = SLIP_STYLE_LEFT;
					Qishi.instance(this).getApi().getItem(id, this, API_TAG_GET_ITEM);

				}
			}
		}
	}

	private void showLast() {
		// Mirrors showNext: the index moves back first, and onFlipLast has already checked that it
		// stays at 0 or above.
		if (--mCurrentItem >= 0) {
			JSONObject data = mItemDatas.optJSONObject(mCurrentItem);
			if (data != null) {
				String id = data.optString("item_id");
				if (id != null) {
					setEnableFlipDetect(false);
					showProcess();
					mCurrentSlipType = SLIP_STYLE_RIGHT;
					Qishi.instance(this).getApi().getItem(id, this, API_TAG_GET_ITEM);

				}
			}
		}
	}

	private void updateInfo() {
		// One-based position over the total, e.g. index 2 of 10 items shows 3/10.
		String info = (mCurrentItem + 1) + "/" + mItemDatas.length();
		mTextInfo.setText(info);
	}

	private void showProcess() {
		findViewById(R.id.paper_review_process).setVisibility(View.VISIBLE);
	}

	private void showContent() {
		findViewById(R.id.paper_review_process).setVisibility(View.GONE);
	}

}
