/*
 * Base for a fragment that shows one paper item's questions and collects the user's answers.
 * createPaperFragment picks a concrete subclass from the item JSON and gives it a copy of that
 * JSON in mData. The subclass builds its views, fills mQuestions in display order and sets
 * mHasCreateView. setEditAnswer may be called before or after that point, and early answers wait
 * in mSavedEditAnswers until the view exists. getAnswers reads back one entry per question, and
 * PaperDoListener reports which question index changed.
 */
package com.rentarex.client.ui.compent.items.doit;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentarex.client.compent.FragmentProgressable;
import com.rentarex.client.compent.question.Question;
import com.rentarex.client.compent.question.QuestionImpersonality;
import com.zalbevo.webimageview.WebImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FragmentPaperDo extends FragmentProgressable {
	/**
	 * Question views in display order; a position here is the same target index passed to the
	 * listener and used to match answer arrays.
	 */
	List<Question> mQuestions = new ArrayList<Question>();
    public static interface PaperDoListener {  
        void onAnswerChange(FragmentPaperDo fpd, int target);  
    }  
    public JSONObject mData;
    PaperDoListener mPaperDoListener;      
    JSONArray mSavedEditAnswers;
    boolean mHasCreateView = false;
    String mInfoLeftStr = "";
    String mInfoCenterStr = "";
    String mInfoRightStr = "";
    
    
    abstract public void updateInfo(String left, String center, String right);
    /**
     * Adds nothing when itemData has no "imgs" key or the array is empty; otherwise it appends one
     * vertical container holding a WebImageView per entry, each loading the fixed media prefix
     * plus the entry string.
     */
    void addImageView(JSONObject itemData, ViewGroup rootView) throws JSONException {
		if (itemData.has("imgs")) {
			final JSONArray images = itemData.getJSONArray("imgs");
			if (images.length() == 0)
				return;

			LinearLayout contener = new LinearLayout(getActivity());
			contener.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0; i < images.length(); i++) {
				String url = images.getString(i);
				WebImageView web_image_view = new WebImageView(getActivity(), null);
				contener.addView(web_image_view, LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);				
				web_image_view.loadImage("http://media.example/data/img/" + url);
			}
			rootView.addView(contener);
		}
	} 
	public void setEditAnswer(JSONArray ans) {
		// Before onCreateView has run there are no question views, so the answers are kept and
		// replayed by the subclass once its views exist; a later call replaces an earlier stashed
		// array.
		if( false == mHasCreateView ) {
			mSavedEditAnswers = ans;
		} else {
			// Answers map to questions by position, so on a length mismatch none of them is
			// applied and only a toast is shown.
			if( ans.length() != mQuestions.size() ) {
				Toast.makeText(getActivity(), "题目与答案数目不一致", Toast.LENGTH_LONG).show();
			} else {
				for(int i=0;i<ans.length();++i) {
				    // A JSON null clears that question's answer to an empty string.
				    if( ans.isNull(i) ) {
				    	mQuestions.get(i).setEditAnswer("");
				    } else {
				    	mQuestions.get(i).setEditAnswer(ans.optString(i));
				    }
				}
			}			
		}
	}  
    public JSONArray getAnswers() {
		JSONArray ja = new JSONArray();

		for (int i = 0; i < mQuestions.size(); ++i) {
			Question cq = mQuestions.get(i);
			String ca = cq.getAnswer();
			// Unanswered questions still get a null slot, so each position lines up with
			// mQuestions.
			if( true == TextUtils.isEmpty(ca)) {
				ja.put(null);
			} else if(cq instanceof QuestionImpersonality) {
				ja.put(Integer.valueOf(ca));
			}
            else {
				ja.put(ca);
			}
		}
		return ja;
	}  
    public void setPaperDoListener(PaperDoListener l) {
    	mPaperDoListener = l;
    }
	public static FragmentPaperDo createPaperFragment(Context context,
			JSONObject paperData) {
		FragmentPaperDo fragmentPaper;
		// Picks FragmentPaperNormal only when the item has no stem, no audio and more than one
		// question. For example, empty stem and audio with 3 questions gives Normal, while 1
		// question, or any stem or audio, gives FragmentPaperTopBottom.
		if( true == TextUtils.isEmpty(paperData.optJSONObject("item_data")
	    		.optString("stem"))
				&& TextUtils.isEmpty(paperData.optJSONObject("item_data")
			    		.optString("audio"))
				&& 1 < paperData.optJSONObject("item_data")
			    		.optJSONArray("qs").length()) {
			fragmentPaper = new FragmentPaperNormal();
			try {
				// Copying through toString keeps the caller's JSON apart from mData, which
				// FragmentPaperTopBottom edits when it moves a lone question's desc into the stem.
				fragmentPaper.mData = new JSONObject(paperData.toString());
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
		} else {
			fragmentPaper = new FragmentPaperTopBottom();
			try {
				fragmentPaper.mData = new JSONObject(paperData.toString());
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
		}
		return fragmentPaper;
	}
}
