/*
 * Builds a vertical view of one question item from JSON: an optional audio player, the stem,
 * images, then one Question view for each entry of "qs". setData and the showAnswer,
 * showErrorAnswer and setPreview setters each rebuild from the stored JSON, so flags set before
 * setData take effect on that build. Answers and error answers are kept in fields and applied
 * again after each full build. Preview mode shows a shortened item and can return early. onPause
 * and onResume forward to the audio player when one exists.
 */
package com.rentarex.client.ui.compent.items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentarex.client.compent.ItemStemView;
import com.rentarex.client.compent.ItemTextView;
import com.rentarex.client.compent.WebAudioPlayer;
import com.rentarex.client.compent.question.Question;
import com.zalbevo.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemView extends LinearLayout{
	JSONObject mItemData;
	JSONArray mAnswers;
	JSONArray mErrorAnswers;
	/**
	 * Passed to every Question on build; changing one through its setter rebuilds the whole item.
	 */
	boolean mShowAnswer = true;
	boolean mShowErrorAnswer = true;
	boolean mIsPreview = false;
	/**
	 * Set when a build reaches the end or finds no "qs"; buildView never clears it, only resetData
	 * does. While it is false, answer setters only store.
	 */
	boolean mHasBuildView = false;
	/**
	 * Question views of the last build in the order of "qs", so answer i maps to entry i.
	 */
	List<Question> mQuestions = new ArrayList<Question>();
	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Layout params are forced to full width and wrapped height; a new object is created when
		// none has been given yet.
		ViewGroup.LayoutParams p = getLayoutParams();
		if (null == p) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		p.width = ViewGroup.LayoutParams.MATCH_PARENT;
		p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		setLayoutParams(p);
		setOrientation(VERTICAL);
	}
	
	public void buildView() {
		if (null == mItemData) {
			return;
		}
		
		// Clearing first keeps a rebuild from stacking duplicate children; the audio player
		// reference is dropped together with its view.
		mQuestions.clear();

		removeAllViews();
		mWebAudioPlayer = null;
		if (!mIsPreview) {
			addWebAudioView();
		}
		
		//add stem
		String stem = mItemData.optString("stem");
		// Such stems are read as segments of the form text[[rwn]]number[[/rwn]], each becoming a
		// row with the text on the left and the underlined number on the right. Example:
		// "Hi[[rwn]]1[[/rwn]]Yo[[rwn]]2[[/rwn]]" gives rows Hi / 1 and Yo / 2.
		if (stem.contains("[[rwn]]")) {
			stem = stem.replace("<br>", "");
			int start_index = 0;
			int max_reading_lines = 4;
			int cur_lines = 0;
			do {
				// The loop ends once no closing tag remains after start_index.
				int end_index = stem.indexOf("[[/rwn]]", start_index);
				if (-1 == end_index) {
					break;
				}
				String cur_str = stem.substring(start_index, end_index);
				String[] cur_arr = cur_str.split("\\[\\[rwn\\]\\]");
				String cur_line = cur_arr[0];
				String cur_num = cur_arr[1];
				start_index = end_index + 8;//8 == "[[/rwn]]".length()

				LinearLayout wraper = new LinearLayout(getContext());
				wraper.setGravity(Gravity.CENTER_VERTICAL);
				wraper.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.item_stem_padding_bottom));
				ItemTextView line_view = new ItemTextView(getContext());
				line_view.setText(cur_line);
				// Preview rows use type 8 with touch turned off; normal rows use type 0 for the
				// text and type 3 for the number.
				if (true == mIsPreview){
					line_view.setTouchEnable(false);
					line_view.setType(8);
				}
				else {
					line_view.setType(0);
				}
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Zero width with weight 1 makes the text take all the space the number view
				// leaves.
				params.width = 0;
				params.height = LayoutParams.WRAP_CONTENT;
				params.weight = 1.0f;
				wraper.addView(line_view, params);
				
				ItemTextView num_view = new ItemTextView(getContext());
				if (true == mIsPreview){
					num_view.setTouchEnable(false);
					num_view.setType(8);
				}
				else {
					num_view.setType(3);
				}
				num_view.setText("<u>&nbsp;&nbsp;&nbsp;" + cur_num + "&nbsp;&nbsp;&nbsp;</u>");
				wraper.addView(num_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				addView(wraper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				// preview stops after a few lines without images or questions
				if (true == mIsPreview) {
					// Four rows is the limit; a stem with fewer rows falls through to images and
					// questions.
					++cur_lines;
					if (max_reading_lines == cur_lines){
						return;
					}
				}
			}while(true);
		}
		else if (!stem.equals("")){
			// A plain stem in preview is shown in at most three ellipsized lines, and the build
			// returns before images and questions.
			if (true == mIsPreview){
				ItemTextView stem_view = new ItemTextView(getContext());
				stem_view.setType(8);
				stem_view.setText(stem);
				stem_view.setTouchEnable(false);
				addView(stem_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				stem_view.setMaxLines(3);
				stem_view.setEllipsize(TextUtils.TruncateAt.END);
				return;
			}else {
				// Outside preview the stem goes into an ItemStemView with the same bottom padding
				// as the reading rows.
				ItemStemView stem_view = new ItemStemView(getContext());
				stem_view.setStemText(stem);
				stem_view.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.item_stem_padding_bottom));
				addView(stem_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		// Images come after the stem and before any questions.
		addImageView();
		
		JSONArray questions = mItemData.optJSONArray("qs");
		// Without a "qs" array the build counts as complete, but stored answers are not applied
		// again.
		if (null == questions) {
			mHasBuildView = true;
			return;
		}
		final int questionsCount = questions.length();
		for(int i = 0; i < questionsCount; ++i){
			JSONObject questionData = questions.optJSONObject(i);
			String context_str = questionData.optString("context");
			// A question's context text goes above its view; in preview it is cut to three lines
			// and the build stops there, so the question itself is not shown.
			if (!TextUtils.isEmpty(context_str)){
				ItemTextView context_view = new ItemTextView(getContext());
				context_view.setText(context_str);
				addView(context_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				if (true == mIsPreview) {
					context_view.setType(1);
					context_view.setMaxLines(3);
					context_view.setTouchEnable(false);
					return;
				}
				else {
					context_view.setType(2);
				}
			}
			Question question = Question.createQuestionView(getContext(), questionData);
			question.enableEdit(false);
			question.showAnswer(mShowAnswer);
			question.showErrorAnswer(mShowErrorAnswer);
			question.setPreview(mIsPreview);
			// Numbering and bottom padding apply only when there are several questions, and
			// padding sits between questions, not after the last. With three questions the indexes
			// run 1 to 3 and only the first two get padding.
			if (1 < questionsCount) {
				question.setIndex(i+1);
			}
			if (1 < questionsCount && i < questionsCount - 1){
				question.setPadding(0, 0, 0, 
						(int) getContext().getResources().getDimension(R.dimen.item_question_padding_bottom));
			}
			question.setData(questionData);
			mQuestions.add(question);
			addView(question);
			// preview shows only the first question
			if (true == mIsPreview) {
				return;
			}
		}
		// Stored answers are applied only now that mQuestions is full, so the count check sees
		// every question.
		mHasBuildView = true;
		if (null != mAnswers) {
			setAnswer(mAnswers);
		}
		if (null != mErrorAnswers) {
			setErrorAnswer(mErrorAnswers);
		}
	}
	
	/**
	 * Drops the data and state but keeps the child views; the next setData rebuilds them.
	 */
	public void resetData(){
		mHasBuildView = false;
		mItemData = null;
		mErrorAnswers = null;
		mAnswers = null;
		mQuestions.clear();
	}
	
	public void setData(JSONObject data) throws JSONException {
		mItemData = data;
		buildView();
	}
	
	/**
	 * Before the build, the array is only stored. After it, the length must equal the question
	 * count, otherwise a toast appears and nothing is applied; an applied array is stored too, so
	 * a rebuild applies it again. Answer i goes to question i.
	 */
	public void setAnswer(JSONArray answer){
		if (mHasBuildView){
			if (mQuestions.size() != answer.length()) {
				Toast.makeText(getContext(), "答案数目不相符", Toast.LENGTH_LONG).show();
				return;
			}
			mAnswers = answer;
			for(int i = 0; i < answer.length(); ++i){
				mQuestions.get(i).setAnswer(answer.optString(i));
				mQuestions.get(i).showAnswer(mShowAnswer);
			}
		}
		else{
			mAnswers = answer;
		}
	}
	
	/**
	 * Same rules as setAnswer, applied to the error answers and their own visibility flag.
	 */
	public void setErrorAnswer(JSONArray answer){
		if (mHasBuildView){
			if (mQuestions.size() != answer.length()) {
				Toast.makeText(getContext(), "答案数目不相同", Toast.LENGTH_LONG).show();
				return;
			}
			mErrorAnswers = answer;
			for(int i = 0; i < answer.length(); ++i){
				mQuestions.get(i).setErrorAnswer(answer.optString(i));
				mQuestions.get(i).showErrorAnswer(mShowErrorAnswer);
			}
		}
		else{
			mErrorAnswers = answer;
		}
	}
	
	/**
	 * Rebuilds the whole item so that every Question receives the new flag.
	 */
	public void showAnswer(boolean isShow){
		mShowAnswer = isShow;
		buildView();
	}
	
	public void showErrorAnswer(boolean isShow){
		mShowErrorAnswer = isShow;
		buildView();
	}
	public void setPreview(boolean isPreview){
		mIsPreview = isPreview;
		buildView();
	}
	private WebAudioPlayer mWebAudioPlayer;
	/**
	 * Does nothing when the item had no audio or was built in preview.
	 */
	public void onPause() {
		if (null != mWebAudioPlayer) {
			mWebAudioPlayer.pause();
		}
	}
	
	public void onResume() {
		if (null != mWebAudioPlayer) {
			mWebAudioPlayer.resume();
		}
	}
	
	private void addImageView(){
		// Each entry of "imgs" is a path appended to a fixed image base address; the images stack
		// vertically in one container, which is skipped when the array is missing or empty.
		if (mItemData.has("imgs")){
			JSONArray imageUrls = mItemData.optJSONArray("imgs");
			if (null != imageUrls && 0 != imageUrls.length()){
				LinearLayout contener = new LinearLayout(getContext());
				contener.setOrientation(LinearLayout.VERTICAL);
				for(int i = 0; i < imageUrls.length(); ++i){
					String url = imageUrls.optString(i);
					WebImageView wiv = new WebImageView(getContext(), null);
					contener.addView(wiv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					wiv.loadImage("http://learning.example/data/img/" + url);
				}
				addView(contener);
			}
		}
	}
	
	/**
	 * Adds the player only when "audio" is non-empty, appending that path to a fixed audio base
	 * address; the player is kept in mWebAudioPlayer for onPause and onResume.
	 */
	private void addWebAudioView() {
		String audio_url_str = mItemData.optString("audio");
		if (null != audio_url_str && 0 != audio_url_str.length()) {
			mWebAudioPlayer = (WebAudioPlayer) View.inflate(getContext(), R.layout.component_webaudioplayer, null);
			mWebAudioPlayer.setAudioUrl("http://learning.example/data/audio/" + audio_url_str);
			addView(mWebAudioPlayer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}
}
