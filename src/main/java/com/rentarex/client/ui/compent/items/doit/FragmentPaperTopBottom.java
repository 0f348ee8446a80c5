/*
 * Shows an item as a top area above a scrolling list of its questions; the top area holds optional
 * audio, the stem text and images. buildView lays out the stem as ItemTextViews and gives each one
 * a range of question indexes (targetStart to targetEnd), counted in order through the stem.
 * Clicking a span opens a dialog activity for that question, and the result is written back to the
 * question, decorated into the stem and sent to the PaperDoListener. Answers changed directly in a
 * question or through setEditAnswer take the same path through setTouchAnswer, which marks the
 * stem views whose range holds that index.
 */
package com.rentarex.client.ui.compent.items.doit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.compent.DialogQuestionDo;
import com.rentarex.client.compent.DialogQuestionSubjectiveDo;
import com.rentarex.client.compent.ItemTextView;
import com.rentarex.client.compent.WebAudioPlayer;
import com.rentarex.client.compent.question.Question;
import com.rentarex.client.compent.question.QuestionSubjectivity;
import com.rentarex.client.ui.compent.items.R;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPaperTopBottom extends FragmentPaperDo
		implements ItemTextView.ClickableSpanLinstener , Question.QuestionAnswerChangeLinstener {
	/**
	 * Request code passed to startActivityForResult when a question dialog is opened.
	 */
	private final static int REQUEST_CODE_QUESTION_DO = 13;
	private TextView mInfoLeft;
    private TextView mInfoCenter;
    private TextView mInfoRight;
	private LinearLayout mTopContent;
	private LinearLayout mBottomContent;
	private ScrollView mBottomSrollView;
	private WebAudioPlayer mWebAudioPlayer;
	
	/**
	 * Stem views in build order, each with its own question range; setTouchAnswer searches them,
	 * and buildView clears them when it runs again.
	 */
	private List<ItemTextView> mItemTextViews = new LinkedList<ItemTextView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_paper_top_bottom, container,
				false);

        mInfoLeft = (TextView)rootView.findViewById(R.id.info_left);
        mInfoCenter = (TextView)rootView.findViewById(R.id.info_center);
        mInfoRight = (TextView)rootView.findViewById(R.id.info_right);

		mBottomSrollView = (ScrollView) rootView.findViewById(R.id.bottom);
		mTopContent = (LinearLayout) rootView.findViewById(R.id.top_content);
		mBottomContent = (LinearLayout) rootView.findViewById(R.id.bottom_content);
		mWebAudioPlayer = (WebAudioPlayer) rootView.findViewById(R.id.web_audio_player);
		
		try {
			buildView();
			// Set only when buildView finishes; if it throws, the flag stays false and the replay
			// below just stashes the answers again.
			mHasCreateView = true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "显示题目错误", Toast.LENGTH_SHORT).show();
		}
		if( mSavedEditAnswers != null ) {
			setEditAnswer(mSavedEditAnswers);
		}
		updateInfo(mInfoLeftStr,mInfoCenterStr,mInfoRightStr);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Ties the audio player to the fragment's lifecycle: it is resumed here and paused in
		// onPause.
		mWebAudioPlayer.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mWebAudioPlayer.pause();
	}

 

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void buildView() throws Exception {
		JSONObject item = mData.optJSONObject("item_data");
		String stemStr;
		int targetCnt = 0;
		mItemTextViews.clear();
		

		// audio
		String audioUrl = item.optString("audio");
		// The player is shown only when an audio name is present, with dragging and pausing turned
		// off.
		if (null != audioUrl && 0 != audioUrl.length()) {
			mWebAudioPlayer.setVisibility(View.VISIBLE);
			mWebAudioPlayer.setAudioUrl("http://media.example/data/audio/"  + audioUrl);
			mWebAudioPlayer.setEnableDrap(false);
			mWebAudioPlayer.setEnablePause(false);
		}

		stemStr = item.optString("stem");
		// With no stem and exactly one question, that question's desc becomes the stem. The desc
		// is then blanked in mData before the question views are built from the same objects
		// below.
		if( true == TextUtils.isEmpty(stemStr) ) {
			JSONArray qs = item.getJSONArray("qs");
        	if(  1 == qs.length() ) {
        		stemStr = qs.optJSONObject(0).optString("desc");
        		qs.optJSONObject(0).put("desc","");
        	}
		}
		// Each "[[rwn]]" segment becomes one row. The line text takes the spare width (width 0,
		// weight 1), and the number, wrapped in <u> with padding spaces, sits at its own width on
		// the right.
		if (stemStr.contains("[[rwn]]")) {
			// each segment is "line[[rwn]]number[[/rwn]]"
			stemStr = stemStr.replace("<br>", "");			
			int startIndex = 0;
			while(true) {
				// Example: "ab[[rwn]]1[[/rwn]]cd[[rwn]]2[[/rwn]]" yields rows ("ab","1") and
				// ("cd","2"). startIndex skips the 8 characters of "[[/rwn]]", and text after the
				// last closing tag is not shown.
				int endIndex = stemStr.indexOf("[[/rwn]]" ,startIndex );
				if(-1 == endIndex ){
					break;
				}
				String tmpstr = stemStr.substring(startIndex, endIndex);
				String strs[] = tmpstr.split("\\[\\[rwn\\]\\]");
				String lineStr = strs[0];
				String numStr = strs[1];				 
				startIndex = endIndex + 8;
				
				LinearLayout wraper = new LinearLayout(getActivity());
				wraper.setGravity(Gravity.CENTER_VERTICAL);
				
				
				// line
				final ItemTextView line_view = new ItemTextView(getActivity());
				line_view.setClickableSpanLinstener(this);
				// Each stem view starts with an empty range (end = start - 1) at the running
				// count, and after setText the count moves past whatever targetEnd then holds. For
				// example, with targetCnt 2, start is 2 and end is 1; if end reads 3 after
				// setText, targetCnt becomes 4, and if it is still 1, targetCnt stays 2.
				line_view.targetEnd =targetCnt - 1 ;
				line_view.targetStart = targetCnt;
				mItemTextViews.add(line_view);
				line_view.setType(0);
				line_view.setText(lineStr);
				targetCnt = line_view.targetEnd +1;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.width = 0;
				params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				params.weight = 1.0f;
				wraper.addView(line_view, params);
				
				// num
				final ItemTextView num_view = new ItemTextView(getActivity());
				num_view.setClickableSpanLinstener(this);
				num_view.targetEnd = targetCnt - 1 ;
				num_view.targetStart = targetCnt;
				mItemTextViews.add(num_view);
				num_view.setType(0);
				num_view.setText("<u>　" + numStr + "　　</u>");
				targetCnt = num_view.targetEnd +1;
				wraper.addView(num_view, LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				mTopContent.addView(wraper, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		} else {
			if (stemStr.length() > 0) {
				// Without markers the stem is split on newlines into one view per line, with
				// bottom padding on all but the last.
				String stems[] = stemStr.split("\n");
				for (int i = 0; i < stems.length; ++i) {
					String stem = stems[i];
					final ItemTextView stem_view = new ItemTextView(
							getActivity());
					stem_view.setClickableSpanLinstener(this);
					stem_view.targetEnd = targetCnt - 1 ;
					stem_view.targetStart = targetCnt;
					mItemTextViews.add(stem_view);
					stem_view.setType(0);
					stem_view.setText(stem);
					targetCnt = stem_view.targetEnd +1;												

					if (i < stems.length - 1) {
						stem_view.setPadding(
								0,
								0,
								0,
								(int) this
										.getResources()
										.getDimension(
												R.dimen.item_stem_section_padding_bottom));
					}

					mTopContent.addView(stem_view, LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

				}
			}
		}
		// Images go under the stem in the top area.
		addImageView(item, mTopContent);
		
		Question firstQuestionView = null;
		Question lastQuestionView = null;
		mQuestions.clear();
		mBottomContent.removeAllViews();
		JSONArray questions = item.getJSONArray("qs");
		int questionsCount = questions.length();
        for (int i = 0; i < questionsCount; ++i) {
            JSONObject questionData = questions.optJSONObject(i);
            String contextStr = questionData.optString("context");
            if( false == TextUtils.isEmpty(contextStr)) {
				ItemTextView context_view = new ItemTextView(getActivity());
				context_view.setType(2);
				context_view.setText(contextStr);
				mBottomContent.addView(context_view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			}
            Question question = Question.createQuestionView(getActivity(), questionData);
            question.enableEdit(true);
            question.showAnswer(false);
            question.showErrorAnswer(false);
            // The tag is the question's position, read back as the target in
            // onQuestionAnswerChnaged.
            question.setTag(Integer.valueOf(i));            
            if(1 < questionsCount) {
		    	question.setIndex(i+1);
		    }
		    if(1 < questionsCount && i<questionsCount-1 ) {	 
		    	question.setPadding(0,0,0,(int)getActivity().getResources().getDimension(R.dimen.item_question_padding_bottom));
			}
		    
            question.setData(questionData);
            mQuestions.add(question);
            mBottomContent.addView(question);	

            question.setQuestionAnswerChangeLinstener(this);
            // From Honeycomb on, each question's forward, down and right focus point to the next
            // question's id, chaining the questions in list order.
            if(android.os.Build.VERSION_CODES.HONEYCOMB  <= android.os.Build.VERSION.SDK_INT ) {
            	if( lastQuestionView != null ) {
            		lastQuestionView.setNextFocusForwardId(question.getId());
    				lastQuestionView.setNextFocusDownId(question.getId());
    				lastQuestionView.setNextFocusRightId(question.getId());
            	}
            	lastQuestionView = question;
            }
            if(firstQuestionView == null) {
            	firstQuestionView = question;
            }
        }
        // Initial focus goes to the first question.
        firstQuestionView.requestFocus();
        // When the stem counts more than one target and that count differs from the number of
        // questions, span listeners are removed from every stem view, so clicks no longer open
        // dialogs. For example, 3 targets for 2 questions turns them off, while counts of 0 or 1
        // leave them on.
        if( targetCnt > 1 && targetCnt != mQuestions.size() ) {
        	for(ItemTextView itv : mItemTextViews) {
        		itv.setClickableSpanLinstener(null);
        	}
        }
	}
	@Override
	public void updateInfo(String left, String center, String right) {
		mInfoLeftStr = left;
		mInfoCenterStr = center;
		mInfoRightStr = right;
		if( mInfoLeft != null ) {
			mInfoLeft.setText(left);
			mInfoCenter.setText(center);
			mInfoRight.setText(right);
		}
	}
	@Override
	public void onClickableSpanClick(int target, String prefix, float screenX, float screenY) {
		// An in-range target opens the subjective dialog for QuestionSubjectivity and the general
		// one otherwise. The intent carries the question JSON, current answer, span prefix and tap
		// position, plus the target so onActivityResult can find the question; an out-of-range
		// target only shows a toast.
		if(target>=0 && target < mQuestions.size()) {
			String questionData = mQuestions.get(target).getData().toString();
			String questionAnswer = mQuestions.get(target).getAnswer();
			Intent intent = new Intent();
			if(mQuestions.get(target) instanceof QuestionSubjectivity) {
				intent.setClass(getActivity(), DialogQuestionSubjectiveDo.class);
			} else {
				intent.setClass(getActivity(), DialogQuestionDo.class);
			}
			intent.putExtra("target", target);
			intent.putExtra("prefix", prefix);
			intent.putExtra("questionData", questionData);
			intent.putExtra("questionAnswer", questionAnswer);
			intent.putExtra("screenX", screenX);
			intent.putExtra("screenY", screenY);
			startActivityForResult(intent,REQUEST_CODE_QUESTION_DO);
		} else {
			Toast.makeText(getActivity(), "题目与问题数目不相同", Toast.LENGTH_LONG).show();
		}	
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result applies the answer, and target defaults to 0 if absent. The question
		// is updated first, so getDecorAnswer below reads the new answer, and then the bottom list
		// scrolls to it.
		if(Activity.RESULT_OK == resultCode ) {
			String questionAnswer = data.getStringExtra("questionAnswer");
			int target = data.getIntExtra("target", 0);	
			Question question = mQuestions.get(target);
			question.setEditAnswer(questionAnswer);
			mBottomSrollView.smoothScrollTo(0, question.getTop());
			setTouchAnswer(target,mQuestions.get(target).getDecorAnswer());	      		
    		if( mPaperDoListener != null ) {
    			mPaperDoListener.onAnswerChange(this, target);
    		}    		   		
		}
	}
	@Override
	public void onQuestionAnswerChnaged(Question question) {
		JSONArray ja = new JSONArray();

		for (int i = 0; i < mQuestions.size(); ++i) {
			Question cq = mQuestions.get(i);
			String ca = cq.getAnswer();
			ja.put(ca);
		}
		int target = (Integer) question.getTag();		
		// The stem decoration is refreshed for the changed question before the listener hears of
		// it.
		setTouchAnswer(target,question.getDecorAnswer());
		if( mPaperDoListener != null ) {
			mPaperDoListener.onAnswerChange(this, target);
		}
	}

	@Override
	public void setEditAnswer(JSONArray ans) {
		super.setEditAnswer(ans);
		// After the base class applies the answers, each index that has a question view gets its
		// stem decoration. Before onCreateView mQuestions is empty, so nothing is decorated until
		// the replay.
		for (int i = 0; i < ans.length(); ++i) {
			if(i < mQuestions.size()) {
				setTouchAnswer(i,mQuestions.get(i).getDecorAnswer());					
			}			
		}
	}
   	/**
   	 * Updates every stem view whose range holds target, so one question may be marked in several
   	 * views. Views with an empty range never match, and each matching view also requests focus.
   	 */
   	private void setTouchAnswer(int target,String decorAnswer) {
   		for(ItemTextView itv : mItemTextViews) {
			if( target >= itv.targetStart && target <= itv.targetEnd  ) {
	    		itv.setDecorAnswer(target,decorAnswer);
	    		itv.requestFocus();
	    	}
		}
   	}
}
