/*
 * Abstract base for one question view. It holds the question JSON, display flags and answer
 * strings. Each display setter stores its value and calls tryRebuildView, which runs the subclass
 * rebuildView only once setData has supplied data. setQuestionSize and the listener setter only
 * store. createQuestionView picks the concrete subclass from the data.
 */
package com.rentarex.client.compent.question;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.json.JSONObject;

public abstract class Question extends LinearLayout {
    public enum QuestionSize {LARGE, MEDIUM, SMALL}
    public interface QuestionAnswerChangeLinstener {
        public void onQuestionAnswerChnaged(Question question);
    }
    public static final int QUESTION_INDEX_NO_INDEX = -1;

    protected JSONObject mData;
    protected int mIndex = QUESTION_INDEX_NO_INDEX;
    protected boolean mEnableEdit = false;
    protected boolean mShowAnswer = true;
    protected boolean mShowErrorAnswer = false;
    protected boolean mIsPreview = false;
    protected String mEditAnswer = "";
    protected String mErrorAnswer = "";
    protected String mAnswer = "";
    protected QuestionSize mQuestionSize = QuestionSize.LARGE;
    protected QuestionAnswerChangeLinstener mQuestionAnswerChangeLinstener;

    public Question(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overwrites mAnswer with the "ans" field, replacing any earlier setAnswer; data must not be
     * null.
     */
    public void setData(JSONObject data) {
        mData = data;
        this.mAnswer = data.optString("ans");
        tryRebuildView();
    }

    public JSONObject getData() { return mData; }

    public void setQuestionSize(QuestionSize size) {
        mQuestionSize = size;
    }

    public void enableEdit(boolean enable) {
        mEnableEdit = enable;
        tryRebuildView();
    }

    public void setIndex(int index) {
        mIndex = index;
        tryRebuildView();
    }

    public void setAnswer(String answer) {
        mAnswer = answer;
        tryRebuildView();
    }
    
    public void showAnswer(boolean bShow) {
        mShowAnswer = bShow;
        tryRebuildView();
    }

    public void showErrorAnswer(boolean bShow) {
        mShowErrorAnswer = bShow;
        tryRebuildView();
    }

    public void setPreview(boolean bPreview) {
        mIsPreview = bPreview;
        tryRebuildView();
    }

    public void setErrorAnswer(String errorAnswer) {
        this.mErrorAnswer = errorAnswer;
        tryRebuildView();
    }

    public void setEditAnswer(String editAnswer) {
        this.mEditAnswer = editAnswer;
        tryRebuildView();
    }
   
    public void setQuestionAnswerChangeLinstener(QuestionAnswerChangeLinstener l) {
        this.mQuestionAnswerChangeLinstener = l;
    }

    public abstract String getAnswer();
    public abstract String getDecorAnswer();

    public abstract void rebuildView();

    /**
     * Lets setters run before setData; their values are applied by the first rebuild.
     */
    private void tryRebuildView() {
        if(null != mData) {
            rebuildView();
        }
    }

    /**
     * Example: "opts" missing or [] gives QuestionSubjectivity, and ["x","y"] gives
     * QuestionImpersonality. The view has no data yet, so the caller still has to call setData.
     */
    public static Question createQuestionView(Context ctx, JSONObject data) {
        Question question = null;
        if(null == data.optJSONArray("opts") || 0 == data.optJSONArray("opts").length()) {
            question = new QuestionSubjectivity(ctx, null);
        } else {
            question = new QuestionImpersonality(ctx, null);
        }
        return question;
    }

}
