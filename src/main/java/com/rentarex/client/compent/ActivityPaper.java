/*
 * Runs an exercise paper session. It fetches the paper through the shared API object, turns its
 * question groups into a list of page adapters, and shows one page at a time in a fragment that
 * flip gestures replace. Each flip, menu click or answer change first copies the fragment's
 * answers back into the adapter at the fragment's "index" argument, then recomputes which
 * save/submit menu to show. Save and submit turn every adapter's answer into one object keyed by
 * item id. The API reply arrives in onResut, whose tag selects the handling, and the retry
 * button's tag records which request to repeat after an error.
 */
package com.rentarex.client.compent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.compent.items.doit.FragmentPaperDo;
import com.rentarex.client.ui.compent.items.util.ItemUtil;
import com.rentarex.client.ui.compent.items.util.Util;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPaper extends FlipActivity implements BaseApi.ApiCallback, View.OnClickListener,
		BaseActivity.MenuCallback, FragmentPaperDo.PaperDoListener {

	/**
	 * The fragment currently on screen; it stays null until the paper loads, and the flip handlers
	 * check for that.
	 */
	private FragmentPaperDo mFragmentPaperDo;
	/**
	 * One entry per page; a single-select group is merged into one entry, so indexes here are page
	 * positions, not item positions.
	 */
	private LinkedList<ItemAdapter> mItems = new LinkedList<ItemAdapter>();
	/**
	 * Index into mItems of the shown page; the flip handlers keep it within 0..size-1.
	 */
	private int mCurrentItem;
	
	private String mPaperId;
	/**
	 * Set after an answer changes or a save or commit fails, cleared when a save starts; it
	 * decides whether the save menu appears.
	 */
	private boolean mEnableSave = false;
	
	/**
	 * Its tag holds the API tag of the failed request, so onClick knows which request to send
	 * again.
	 */
	private Button mBtnRetry;

	/**
	 * Request tags passed to the API and switched on in onResut and onClick.
	 */
	private final static int API_TAG_GET_PAPER = 1;
	private final static int API_TAG_COMMIT_ANSWER = 2;
	private final static int API_TAG_SAVE_ANSWER = 3;

	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_component_paper);
		
		mBtnRetry = (Button)findViewById(R.id.btn_retry);
		mBtnRetry.setOnClickListener(this);
		
		mPaperId = getIntent().getStringExtra("id");
		String name = getIntent().getStringExtra("name");
		
		if (mPaperId == null) {
    		Toast.makeText(getApplicationContext(), "没有得到正确的练习序列号", Toast.LENGTH_LONG)
				.show();
		} else {
			setTitle("练习--" + name);
			showBackButton(true);
			
			mCurrentItem = 0;
			loadPaper();
			
			// getPreferences is private to this activity, so the flip tip is shown once for this
			// screen and the flag is written at once.
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (!pref.getBoolean("has_show_flip_tip", false)) {
				Intent intent = new Intent(this, DialogFlipTip.class);
				startActivity(intent);
				pref.edit().putBoolean("has_show_flip_tip", true).commit();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnRetry) {
			// Only the load and commit tags are ever set on this button; a failed save shows a
			// toast instead.
			switch ((Integer)mBtnRetry.getTag()) {
			case API_TAG_GET_PAPER:
				loadPaper();
				break;
				
			case API_TAG_COMMIT_ANSWER:
				commitAnswer();
				break;
			}
		}
	}
	
	@Override
	protected void onFlipNext() {
		// Flips before the paper has loaded are ignored.
		if (null == mFragmentPaperDo) {
			return;
		}
		// Stores the shown page's answers before mCurrentItem moves, since showItem builds a fresh
		// fragment with no memory of edits.
		updateLocalAnswers(mFragmentPaperDo);
		
		// Example: with 5 pages and mCurrentItem 4, there is no move and only a toast is shown.
		if (mCurrentItem == mItems.size() - 1) {
			showUniqueToast("已是最后一题");
		} else {
			mCurrentItem++;
			showItem(SLIP_STYLE_LEFT);
		}
	}

	@Override
	protected void onFlipLast() {
		if (null == mFragmentPaperDo) {
			return;
		}
		updateLocalAnswers(mFragmentPaperDo);
		
		if (mCurrentItem == 0) {
			showUniqueToast("已是第一题");
		} else {
			mCurrentItem--;
			showItem(SLIP_STYLE_RIGHT);
		}
	}
	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {
		// Every reply first leaves the progress view; the error branches then switch to the error
		// view.
		showContent();
		switch ((Integer)tag) {
		case API_TAG_GET_PAPER:
			if (true == successed) {
    			try {
					// "items" is an array of groups, each an array of items; "tmp_save", which may
					// be absent, maps item ids to answer arrays stored earlier.
					prepareData(data.optJSONArray("items"), data.optJSONObject("tmp_save"));
					showItem(SLIP_STYLE_NONE);
					
					updateOperateMenuBtns();
				} catch (Exception e) {
					e.printStackTrace();
					mBtnRetry.setTag(API_TAG_GET_PAPER);
					showError("处理练习数据出现问题");
				}
			} else {
				mBtnRetry.setTag(API_TAG_GET_PAPER);
				showError(message);
			}
			
			break;
			
		case API_TAG_COMMIT_ANSWER:
			if (true == successed) {
				showUniqueToast("提交成功");
				finish();
			} else {
				// After a failed commit, save is enabled again and the menus that commitAnswer
				// emptied are restored.
				mEnableSave = true;
				updateOperateMenuBtns();
				
				mBtnRetry.setTag(API_TAG_COMMIT_ANSWER);
				showError(message);
			}
			break;
			
		case API_TAG_SAVE_ANSWER:
			if (true == successed) {
				showUniqueToast("保存成功");
			} else {
				mEnableSave = true;
				updateOperateMenuBtns();
				showUniqueToast("保存答案失败");
			}
			
			break;
		}
	}
	

	private void loadPaper() {
		showProcess(false);
		Qishi.instance(this).getApi()
				.getPaper(mPaperId, this, API_TAG_GET_PAPER);
	}
	
	private void commitAnswer() {
		JSONObject answers = getAnswerForSumbmit();
		// Empties the menu so submit cannot be pressed again while the request runs.
		updateMenuList(R.menu.menu_empty, this);
		
		// false hides the paper during the commit; saveAnswer passes true to keep it visible.
		showProcess(false);
		Qishi.instance(this).getApi()
				.commitPaperAnswer(mPaperId, answers, this, API_TAG_COMMIT_ANSWER);
	}
	
	private void saveAnswer() {
		JSONObject answers = getAnswerForSumbmit();
		
		// Save stays off until another answer changes or this save fails.
		mEnableSave = false;
		updateOperateMenuBtns();
		
		showProcess(true);
		Qishi.instance(this).getApi()
				.savePaperAnswer(mPaperId, answers, this, API_TAG_SAVE_ANSWER);
	}

	/**
	 * Builds {item_id: answer array}. A merged single-select page is split back into its
	 * sub-questions: the value at each position of the page's answer is wrapped in a one-element
	 * array under that sub-question's item_id. Example: sub-question ids a and b with answer
	 * ["A",""] give {"a":["A"],"b":[""]}.
	 */
	private JSONObject getAnswerForSumbmit() {
		JSONObject answers = new JSONObject();
		for (ItemAdapter item : mItems) {
			if (item.isDummySingleSelect()) {
				JSONArray singlleSelects = item.getItemData().optJSONObject("item_data").optJSONArray("qs");
				for (int i = 0; i < singlleSelects.length(); i++) {
					String id = singlleSelects.optJSONObject(i).optString("item_id");
					try {
						JSONArray a = new JSONArray();
						a.put(item.getAnswer().opt(i));
						answers.put(id, a);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// An item without item_id is stored under an empty-string key.
				String id = item.getItemData().optString("item_id", "");
				JSONArray answer = item.getAnswer();
				try {
					answers.put(id, answer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return answers;
	}
	
	/**
	 * Takes the index from the fragment's arguments rather than mCurrentItem, so the answer goes
	 * to the page that fragment was built for.
	 */
	private void updateLocalAnswers(FragmentPaperDo fragmentPaperDo) {
		JSONArray answers = fragmentPaperDo.getAnswers();
		mItems.get(fragmentPaperDo.getArguments().getInt("index"))
		.setAnswer(answers);
		
		updateOperateMenuBtns();
	}
	
	private static final int SLIP_STYLE_NONE = 1;
	private static final int SLIP_STYLE_LEFT = 2;
	private static final int SLIP_STYLE_RIGHT = 3;
	
	/**
	 * Replaces the fragment with a new one for mItems[mCurrentItem]; LEFT is used when moving
	 * forward, RIGHT when moving back, NONE adds no custom animation.
	 */
	private void showItem(int slipType) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		
		switch (slipType) {
		case SLIP_STYLE_LEFT:
			ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
			break;
			
		case SLIP_STYLE_RIGHT:
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
			break;
			
		}
	
		mFragmentPaperDo = FragmentPaperDo.createPaperFragment(this, mItems.get(mCurrentItem).getItemData());
		mFragmentPaperDo.setPaperDoListener(this);
		Bundle bundle = new Bundle();
		bundle.putInt("index", mCurrentItem);
		// updateLocalAnswers reads this "index" argument back.
		mFragmentPaperDo.setArguments(bundle);
		// commitAllowingStateLoss lets the replace go ahead even after the activity's state has
		// been saved, for example when a reply arrives while it is in the background.
		ft.replace(R.id.fragment_contenter, mFragmentPaperDo, "FragmentPaperSingleSelect")
		.commitAllowingStateLoss();
		
		updateInfo();
		
		// Puts the page's stored answers into the new fragment so earlier choices reappear.
		JSONArray answer = mItems.get(mCurrentItem).getAnswer();
		if (answer != null) {
			mFragmentPaperDo.setEditAnswer(answer);

			updateOperateMenuBtns();
		}
	}
	
	/**
	 * A merged page is labelled as single-select; other pages get their label from the item's type
	 * and subtype. The position is 1-based, e.g. "3/10".
	 */
	private void updateInfo() {
		String itemType;
		if (mItems.get(mCurrentItem).isDummySingleSelect()) {
			itemType = "单选";
		} else {
			JSONObject item = mItems.get(mCurrentItem).getItemData();
			itemType = Util.type2Str(
					item.optJSONObject("item_data").optInt("type"), 
					item.optJSONObject("item_data").optInt("subtype")
			);
		}
		
		if (null != mFragmentPaperDo) {
			mFragmentPaperDo.updateInfo(itemType, "", 
					(mCurrentItem + 1) + "/" +  mItems.size());
		}
	}
	
	/**
	 * A group whose first item has type 1 (also the default when type is missing) becomes one
	 * merged page; any other group becomes one page per item. For a merged page, the saved answer
	 * takes the first element of each item's saved array, in item order.
	 */
	private void prepareData(JSONArray groups, JSONObject tmpSave) throws JSONException {
		// Cleared so that a reload after retry does not add to pages from an earlier attempt.
		mItems.clear();
		for (int k = 0; k < groups.length(); k++) {
			JSONArray items = groups.getJSONArray(k);
			
			if (items.length() > 0 && 1 == items.optJSONObject(0).optJSONObject("item_data").optInt("type", 1)) {
				ItemAdapter ia = new ItemAdapter(items);
				
				if (tmpSave != null) {
					JSONArray answers = new JSONArray();
					
					for (int i = 0; i < items.length(); i++) {
						String id = items.getJSONObject(i).optString("item_id");
						
						if(tmpSave.getJSONArray(id) != null) {
							answers.put(tmpSave.getJSONArray(id).get(0));
						}
					}
						
					ia.setAnswer(answers);
				}
				
				mItems.add(ia);
			} else {
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					
					ItemAdapter ia = new ItemAdapter(item);
					
					// An item with no saved entry keeps the empty slots its constructor created.
					if (tmpSave != null && tmpSave.optJSONArray(item.optString("item_id")) != null) {
						ia.setAnswer(tmpSave.optJSONArray(item.optString("item_id", "")));
					}
					
					mItems.add(ia);
				}
			}
		}
	}
	
	/**
	 * One page: either a single item or a merged group of single-select items, plus the answer
	 * array for that page.
	 */
	private class ItemAdapter {
		private JSONObject mItemData;
		private JSONArray mAnswer = new JSONArray();
		
		private boolean mIsDummySingleSelect = false;
		
		// Merges a group of single-select items into one page
		public ItemAdapter(JSONArray items) {
			// The built item's item_data.qs holds the first question of each group item, and the
			// answer gets one empty-string slot per item.
			mIsDummySingleSelect = true;
			mItemData = new JSONObject();
			
			try {
				mItemData.put("stem", "");
				mItemData.put("item_data", new JSONObject());
				mItemData.optJSONObject("item_data").put("qs", new JSONArray());
				for (int i = 0; i < items.length(); i++) {
					JSONObject qsData = items.optJSONObject(i)
							.optJSONObject("item_data")
							.optJSONArray("qs")
							.optJSONObject(0);
					// Each sub-question takes the item's "_id" as its item_id, which
					// getAnswerForSumbmit later uses as the key.
					qsData.put("item_id", items.optJSONObject(i).optString("_id"));
					mItemData.optJSONObject("item_data")
							.optJSONArray("qs")
							.put(qsData);
					mAnswer.put("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		public ItemAdapter(JSONObject item) {
			mItemData = item;
			mIsDummySingleSelect = false;
			
			// One null slot per question in qs, so a new single item has as many answer slots as
			// questions.
			for (int i = 0; i < item
								.optJSONObject("item_data")
								.optJSONArray("qs")
								.length(); i++) {
				mAnswer.put(null);
			}
		}
		
		public JSONObject getItemData() {
			return mItemData;
		}
		
		public JSONArray getAnswer() {
			return mAnswer;
		}
		
		public void setAnswer(JSONArray answer) {
			mAnswer = answer;
		}
		
		public boolean isDummySingleSelect() {
			return mIsDummySingleSelect;
		}
	}
	
	/**
	 * Four menu variants: save and submit, save only, submit only, or none.
	 */
	private void updateOperateMenuBtns() {
		if (mEnableSave && submitEnable()) {
			updateMenuList(R.menu.menu_paper_save_submit, this);
		} else if (mEnableSave) {
			updateMenuList(R.menu.menu_paper_save, this);
		} else if (submitEnable()) {
			updateMenuList(R.menu.menu_paper_submit, this);
		} else {
			updateMenuList(R.menu.menu_empty, this);
		}
	}
	
	/**
	 * Submit is offered only when ItemUtil.checkAnswerComplete returns 0 or less for every page;
	 * with no pages it returns true.
	 */
	private boolean submitEnable() {
		for (ItemAdapter ia : mItems) {
			JSONArray answer = ia.getAnswer();
			if (ItemUtil.checkAnswerComplete(answer) > 0) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	protected boolean prepareFinish() {
		showExitAlert();
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f;
		
		// Back is consumed on ACTION_DOWN so the confirmation opens instead of the screen closing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				showExitAlert();
				f = true;
			} else {
				f = super.onKeyDown(keyCode, event);
			}
		} else {
			f = super.onKeyDown(keyCode, event);
		}
		return f;
	}

	private void showExitAlert() {
		new AlertDialog.Builder(this)
			.setTitle("提示")
			.setMessage("退出后将丢失已经做过的题目，是否真的要退出？")
			.setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton("继续做题", null)
			.show();
	}
	
	/**
	 * Shows the progress view; contentVisible chooses whether the paper stays visible with it.
	 */
	private void showProcess(boolean contentVisible) {
		if (contentVisible) {
			findViewById(R.id.paper_content).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.paper_content).setVisibility(View.GONE);
		}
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

	@Override
	public void onMenuClick(MenuItem menuItem, View view) {
		// Stores the shown page's answers first so save and submit include the latest edits.
		updateLocalAnswers(mFragmentPaperDo);
		
		switch(menuItem.getItemId()) {
		case R.id.action_paper_save:
			saveAnswer();
			break;
			
		case R.id.action_paper_submit:
			commitAnswer();
			break;
		}
	}
	
	@Override
	public void onAnswerChange(FragmentPaperDo fragmentPaperDo, int questionIndex) {
		// Any answer edit enables save; updateLocalAnswers then refreshes the menu.
		mEnableSave = true;
		updateLocalAnswers(fragmentPaperDo);
	}
}
