/*
 * Shows one exercise item from a JSON object: the item body, a type label, the explanations,
 * knowledge-point rows and a book logo, plus a button for more practice. Callers pass data in
 * through setItemData, setErrorAnswer and enableMoreExercise. Each value is stored in a field
 * first, because the view may not exist yet. buildView applies everything once both data and view
 * are present, and mHasBuildView records that, so later setters can update the widgets directly.
 * Tapping a knowledge-point row opens its detail screen, and tapping the button opens more
 * exercises depending on the user's role.
 */
package com.rentarex.client.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.ActivityRegister;
import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.compent.ActivityExecrise;
import com.rentarex.client.compent.DialogKnowledgePoint;
import com.rentarex.client.compent.FragmentProgressable;
import com.rentarex.client.model.User;
import com.rentarex.client.net.HttpRequest;
import com.rentarex.client.ui.compent.KnowledgePoints;
import com.rentarex.client.ui.compent.items.ItemView;
import com.rentarex.client.ui.compent.items.util.Util;
import com.pelrarel.statistics.Statistics;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentItem extends FragmentProgressable implements
		View.OnClickListener {

	private Button mBtnMoreExercise;

	/**
	 * Defaults to true, so the button shows unless a caller hides it; buildView reads it on every
	 * build.
	 */
	private boolean mEnableMoreExercise = true;

	private ItemView mItemView;

	private String mItemId;

	/**
	 * Held until the view is built; buildView passes it to mItemView, so it can be set before the
	 * item data arrives.
	 */
	private JSONArray mErrorAnswer;

	/**
	 * False until buildView finishes. It stays false if parsing throws partway, so setters only
	 * touch widgets after a complete build.
	 */
	private boolean mHasBuildView;

	/**
	 * Kept so onCreateView can rebuild from it when the view is created after the data arrived.
	 */
	private JSONObject mItemData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item, container,
				false);
		mItemView = (ItemView) rootView.findViewById(R.id.itemview);
		mBtnMoreExercise = (Button) rootView
				.findViewById(R.id.btn_more_exercise);
		mBtnMoreExercise.setOnClickListener(this);
		// A freshly inflated view has no content yet, so the flag is cleared even if an earlier
		// view had been built.
		mHasBuildView = false;
		if (mItemData != null) {
			try {
				buildView(mItemData, rootView);
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "出了一点问题，请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
		return rootView;
	}

	/**
	 * Dereferences mItemView, so it may only be called after onCreateView has run.
	 */
	public void resetDatas() {
		mErrorAnswer = null;
		mItemView.resetData();
	}

	public void setItemData(JSONObject item) {
		mItemData = item;
		mItemId = item.optString("id");
		try {
			// Before onCreateView, mItemView is null and buildView does nothing; onCreateView then
			// builds from the stored mItemData.
			buildView(item, getView());
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "出了一点问题，请稍后再试",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setErrorAnswer(JSONArray errorAnswer) {
		mErrorAnswer = errorAnswer;
		if (mErrorAnswer != null && true == mHasBuildView) {
			mItemView.setErrorAnswer(errorAnswer);
		}
	}

	public void enableMoreExercise(boolean enable) {
		mEnableMoreExercise = enable;
		if (true == mHasBuildView) {
			mBtnMoreExercise.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mItemView != null) {
			mItemView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mItemView != null) {
			mItemView.onResume();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more_exercise:
			// A student opens the exercise screen and a guest gets the register prompt; any other role
			// does nothing.
			switch (Qishi.instance(getActivity()).getMe().role) {
			case User.USER_ROLE_STUDENT:
				Intent intent = new Intent(getActivity(),
						ActivityExecrise.class);
				intent.putExtra("id", mItemId);
				startActivity(intent);
				break;
			case User.USER_ROLE_GUEST:
				showNeedRegiest();
				break;
			}
			break;

		default:
			// Knowledge-point rows are created in buildView with this fragment as listener and
			// their tag id stored as the view tag.
			if (v instanceof KnowledgePoints) {
				Statistics.event("show_item_kp");
				String tagId = (String) v.getTag();
				Intent intent = new Intent(getActivity(),
						DialogKnowledgePoint.class);
				intent.putExtra("id", tagId);
				startActivity(intent);
			}
			break;
		}
	}

	private void showNeedRegiest() {
		new AlertDialog.Builder(getActivity())
				.setTitle("提示").setMessage("只有注册用户才能使用此功能，是否现在注册？")
				.setPositiveButton("注册", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(),
								ActivityRegister.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Throws JSONException if type, subtype, qs or tag_paths is missing or of the wrong type; both
	 * callers catch it and show a short error toast.
	 */
	private void buildView(JSONObject item, View root) throws JSONException {
		if (mItemView != null) {
			mItemView.setData(item);
			if (mErrorAnswer != null) {
				mItemView.setErrorAnswer(mErrorAnswer);
			}

			int type = item.getInt("type");
			int subtype = item.getInt("subtype");

			TextView typeView = (TextView) root.findViewById(R.id.item_type);
			typeView.setText(Util.type2Str(type, subtype));

			// Example with type 2, item exp "A" and question exps "x", "", "y": the result is
			// "A<br><b>1</b>. x<br><b>3</b>. y<br>". Numbers follow the question index, so skipped
			// questions leave gaps. Type 1 gets no numbers.
			StringBuilder exp = new StringBuilder();
			String exp_ = item.optString("exp", "");
			if (exp_.length() > 0) {
				exp.append(exp_);
				exp.append("<br>");
			}
			JSONArray questions = item.getJSONArray("qs");
			int i;
			for (i = 0; i < questions.length(); i++) {
				JSONObject question = questions.getJSONObject(i);
				exp_ = question.optString("exp", "");
				if (exp_.length() > 0) {
					if (1 != type) {
						exp.append("<b>");
						exp.append(i + 1);
						exp.append("</b>. ");
					}
					exp.append(exp_);
					exp.append("<br>");
				}
			}

			TextView et = (TextView) root.findViewById(R.id.item_exp);
			if (exp.length() == 0) {
				et.setText("暂无");
			} else {
				String e = exp.toString();
				// drop the trailing "<br>"
				et.setText(Html.fromHtml(e.substring(0, e.length() - 4)));
			}

			LinearLayout kps = (LinearLayout) root
					.findViewById(R.id.knowledgepoint_list);
			TextView konwledgepoint_none = (TextView) root
					.findViewById(R.id.item_knowledgepoint_none);
			JSONArray tags = item.getJSONArray("tag_paths");
			if (tags.length() == 0) {
				kps.setVisibility(View.GONE);
				konwledgepoint_none.setVisibility(View.VISIBLE);
			} else {
				kps.setVisibility(View.VISIBLE);
				konwledgepoint_none.setVisibility(View.GONE);
				List<TagData> tagDatas = new LinkedList<TagData>();
				// Each entry is a path of nodes. The node names are joined for display, and tagId
				// ends up as the _id of the last node. An empty path keeps the id "".
				for (i = 0; i < tags.length(); ++i) {
					JSONArray tag = tags.getJSONArray(i);
					String tagId = "";
					List<String> tagStrings = new LinkedList<String>();
					for (int j = 0; j < tag.length(); ++j) {
						JSONObject tagName = tag.getJSONObject(j);
						tagStrings.add(tagName.getString("name"));
						tagId = tagName.getString("_id");
					}
					tagDatas.add(new TagData(tagId, tagStrings));
				}
				Collections.sort(tagDatas);
				// Cleared before adding, so a rebuild does not duplicate rows.
				kps.removeAllViews();
				for (TagData tagData : tagDatas) {
					KnowledgePoints kp = new KnowledgePoints(getActivity(),
							null);
					kp.setLines(1);
					kp.setData(tagData.tagStrings);
					kp.setClickable(true);
					kp.setTag(tagData.tagId);
					kp.setSoundEffectsEnabled(true);
					kp.setOnClickListener(this);
					kps.addView(kp);
				}
			}

			JSONArray books = item.optJSONArray("books");
			if (books != null && books.length() > 0) {
				// Only the first book's logo is shown.
				final String logoName = books.optJSONObject(0).optString("logo");
				final ImageView iv = (ImageView) root
						.findViewById(R.id.channel_image_view);
				Bitmap channelBitmap = Qishi
						.instance(getActivity()).getCache()
						.getBitmap(logoName);
				// On a cache miss the logo is fetched off the main thread and cached on success. A
				// null result leaves the image view unchanged.
				if (channelBitmap == null) {
					new AsyncTask<String, Integer, Bitmap>() {

						@Override
						protected Bitmap doInBackground(String... params) {
							String iconUrl = "http://study.example/data/img/"
									+ logoName;
							HttpRequest request = new HttpRequest(
									getActivity(), iconUrl);
							return request.excuteForBitmap();
						}

						@Override
						protected void onPostExecute(Bitmap bmp) {
							super.onPostExecute(bmp);
							if (bmp != null) {
								iv.setImageBitmap(bmp);
								Qishi.instance(iv.getContext()).getCache()
										.put(logoName, bmp);
							}
						}
					}.execute("");
				} else {
					iv.setImageBitmap(channelBitmap);
				}
			}

			if (true == mEnableMoreExercise) {
				mBtnMoreExercise.setVisibility(View.VISIBLE);
			} else {
				mBtnMoreExercise.setVisibility(View.GONE);
			}

			mHasBuildView = true;
		}
	}

	/**
	 * The raw Comparable forces a cast in compareTo, so it may only be compared with other
	 * TagData.
	 */
	private class TagData implements Comparable {

		public String tagId;

		List<String> tagStrings;

		public TagData(String tagId, List<String> tagStrings) {
			this.tagId = tagId;
			this.tagStrings = tagStrings;
		}

		// orders by the code points of the joined tag path names
		@Override
		public int compareTo(Object another) {
			String myString = getCompareString(tagStrings);
			String anotherString = getCompareString(((TagData) another).tagStrings);
			// Compares position by position and returns at the first differing code point, so "ab"
			// against "ac" gives -1.
			for (int charIndex = 0; charIndex < myString.length(); ++charIndex) {
				int code = myString.codePointAt(charIndex);
				if (charIndex >= anotherString.length()) {
					return 1;
				}
				int anotherCode = anotherString.codePointAt(charIndex);
				if (code < anotherCode) {
					return -1;
				} else if (code > anotherCode) {
					return 1;
				}
			}
			// Reached when every character of this string matches the other's, e.g. "ab" against
			// "abc"; this then sorts first. Equal strings compare as equal.
			return myString.length() == anotherString.length() ? 0 : -1;
		}

		/**
		 * Names are joined with no separator, so the paths ["ab","c"] and ["a","bc"] compare as
		 * equal.
		 */
		private String getCompareString(List<String> strings) {
			StringBuilder sb = new StringBuilder();
			for (String string : strings) {
				sb.append(string);
			}
			return sb.toString();
		}

	}

}
