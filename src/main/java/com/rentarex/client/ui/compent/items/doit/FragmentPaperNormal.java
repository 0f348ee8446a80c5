/*
 * Shows every question of an item in one vertical list, with no separate stem area. onCreateView
 * rebuilds mQuestions from the "qs" array in mData and tags each view with its index. It then
 * marks the view as created, replays any stashed answers and applies the stored header texts. When
 * a question reports a changed answer, its tag is forwarded to the PaperDoListener as the target
 * index.
 */
package com.rentarex.client.ui.compent.items.doit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.compent.ItemTextView;
import com.rentarex.client.compent.question.Question;
import com.rentarex.client.ui.compent.items.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPaperNormal extends FragmentPaperDo implements Question.QuestionAnswerChangeLinstener {
    private TextView mInfoLeft;
    private TextView mInfoCenter;
    private TextView mInfoRight;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_paper_single_select, container, false);
        
        mInfoLeft = (TextView)rootView.findViewById(R.id.info_left);
        mInfoCenter = (TextView)rootView.findViewById(R.id.info_center);
        mInfoRight = (TextView)rootView.findViewById(R.id.info_right);
        
        LinearLayout content = (LinearLayout) rootView.findViewById(R.id.content);
        // Clearing both lists keeps mQuestions and the displayed views in step when the view is
        // created again.
        mQuestions.clear();
        content.removeAllViews();

        JSONArray questions = null;
		try {
			questions = mData.optJSONObject("item_data").getJSONArray("qs");
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "题目数据结构不正确", Toast.LENGTH_LONG).show();
		}
        int questionsCount = questions.length();		                 	
		for (int i = 0; i < questionsCount; ++i) {
			JSONObject questionData = questions.optJSONObject(i);
			String contextStr = questionData.optString("context");
			// An optional "context" text is shown as its own view just above its question.
			if( false == TextUtils.isEmpty(contextStr)) {
				ItemTextView context_view = new ItemTextView(getActivity());
				context_view.setType(2);
				context_view.setText(contextStr);
				content.addView(context_view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			Question question = Question.createQuestionView(getActivity(), questionData);
			question.enableEdit(true);
		    question.showAnswer(false);
		    question.showErrorAnswer(false);
		    question.setQuestionAnswerChangeLinstener(this);
		    // The tag holds the position, so onQuestionAnswerChnaged can report which question
		    // changed.
		    question.setTag(Integer.valueOf(i));
		    // Numbers start at 1 and are shown only when there are at least two questions; a
		    // single question stays unnumbered.
		    if(1 < questionsCount) {
		    	question.setIndex(i+1);
		    }		    
		    // Bottom padding separates questions, so the last one, and a lone one, gets none.
		    if(1 < questionsCount && i<questionsCount-1 ) {	
		    	question.setPadding(0,0,0,(int)getActivity().getResources().getDimension(R.dimen.item_question_padding_bottom));
			}		    
		    question.setData(questionData);
		    
		    mQuestions.add(question);
			content.addView(question);
		}
		// The flag must be set before the replay below, or setEditAnswer would just stash the
		// answers again.
		mHasCreateView = true;
		if( mSavedEditAnswers != null ) {
			setEditAnswer(mSavedEditAnswers);
		}
		updateInfo(mInfoLeftStr,mInfoCenterStr,mInfoRightStr);
        return rootView;
    }
	@Override
	public void updateInfo(String left, String center, String right) {
		// The texts are always stored, and onCreateView applies them to each new view once the
		// views are found.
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
	public void onQuestionAnswerChnaged(Question question) {
		// Reports the zero-based position stored as the tag in onCreateView.
		int target = (Integer) question.getTag();            		
		if( mPaperDoListener != null ) {
			mPaperDoListener.onAnswerChange(this, target);
		}    		
	}
}
