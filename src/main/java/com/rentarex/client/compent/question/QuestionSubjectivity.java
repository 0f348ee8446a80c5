/*
 * Free-text question. The first rebuild inflates the layout. Each rebuild styles the index and
 * description, shows the correct answer and the user's earlier answer, or in edit mode hides both
 * and shows an EditText seeded with mEditAnswer. Typed text is committed to mEditAnswer, and the
 * listener notified, on focus loss, on an IME done or search action, and on a global layout while
 * focused when the visible frame is narrow. Each commit fires only when the text differs from
 * mEditAnswer, so repeated triggers do not notify twice.
 */
package com.rentarex.client.compent.question;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.rentarex.client.compent.ItemTextView;
import com.rentarex.client.ui.compent.items.R;

public class QuestionSubjectivity extends Question implements View.OnFocusChangeListener, TextView.OnEditorActionListener,ViewTreeObserver.OnGlobalLayoutListener {
    private ItemTextView mIndexVeiw;
    private ItemTextView mQuestionView;
    private EditText mAnswerEdit;
    private ItemTextView mAnswerView;
    private ItemTextView mErrorAnswerView;
    
    public QuestionSubjectivity(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void rebuildView() {
        if(null == mIndexVeiw) {
            View questionItem = View.inflate(getContext(), R.layout.item_question_answers, null);
            mIndexVeiw = (ItemTextView) questionItem.findViewById(R.id.number_title);
            mQuestionView = (ItemTextView) questionItem.findViewById(R.id.question);
            mAnswerView = (ItemTextView) questionItem.findViewById(R.id.answer);
            mErrorAnswerView = (ItemTextView) questionItem.findViewById(R.id.error_answer);
            mAnswerEdit = (EditText) questionItem.findViewById(R.id.answer_edit);

            // Registered once; this focus listener also adds and removes the global layout
            // listener.
            mAnswerEdit.setOnFocusChangeListener(this);

            addView(questionItem, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        if(true == mIsPreview) {
            mIndexVeiw.setType(1);
            mQuestionView.setType(1);

            mQuestionView.setMaxLines(3);
            mQuestionView.setEllipsize(TextUtils.TruncateAt.END);

            mIndexVeiw.setTouchEnable(false);
            mQuestionView.setTouchEnable(false);
            mAnswerView.setTouchEnable(false);
            mErrorAnswerView.setTouchEnable(false);

        } else {
            mIndexVeiw.setType(2);
            mQuestionView.setType(2);

            mQuestionView.setMaxLines(Integer.MAX_VALUE);
        }

        // 题序设置
        if (QUESTION_INDEX_NO_INDEX == mIndex) {
            mIndexVeiw.setVisibility(View.GONE);
        } else {
            mIndexVeiw.setVisibility(View.VISIBLE);
            mIndexVeiw.setText(String.valueOf(mIndex) + ". ");
        }

        // 题目内容设置
        String desc = mData.optString("desc");
        if(true == TextUtils.isEmpty(desc.trim())) {
            // An empty description sets the index to type 1.
            mIndexVeiw.setType(1);
            mQuestionView.setVisibility(View.GONE);
        } else {
            mQuestionView.setVisibility(View.VISIBLE);
            mQuestionView.setText(desc);
        }

        // 正确答案设置
        if(true == mShowAnswer && true != mIsPreview) {
            mAnswerView.setVisibility(View.VISIBLE);
            // A blank correct answer shows placeholder text instead of an empty line.
            if(null == mAnswer || true == TextUtils.isEmpty(mAnswer.trim())) {
                mAnswerView.setText("正确答案: 暂无");
            } else {
                mAnswerView.setText("正确答案: " + mAnswer);
            }
        } else {
            mAnswerView.setVisibility(View.GONE);
        }

        // 错误答案设置
        if(true == mShowErrorAnswer && true != mIsPreview && null != mErrorAnswer && false == TextUtils.isEmpty(mErrorAnswer.trim())) {
            mErrorAnswerView.setVisibility(View.VISIBLE);
            mErrorAnswerView.setText("我的答案: " + mErrorAnswer);
        } else {
            mErrorAnswerView.setVisibility(View.GONE);
        }

        // 答案编辑设置
        if(true == mEnableEdit && true != mIsPreview) {
            mAnswerView.setVisibility(View.GONE);
            mErrorAnswerView.setVisibility(View.GONE);
            mAnswerEdit.setVisibility(View.VISIBLE);
            mAnswerEdit.setText(mEditAnswer);
            mAnswerEdit.setOnEditorActionListener(this);
        } else {
            mAnswerEdit.setVisibility(View.GONE);
        }
    }


    @Override
    public String getAnswer() {
        // Returns the raw text; getDecorAnswer trims it. mAnswerEdit exists only after the first
        // rebuild.
        return mAnswerEdit.getText().toString();

    }

    @Override
    public String getDecorAnswer() {
        return getAnswer().trim();
    }

    /**
     * The removal method was renamed in JELLY_BEAN, so the older name is used below that level.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(true == hasFocus) {					  
            mAnswerEdit.getViewTreeObserver().addOnGlobalLayoutListener(this);  
        }  
        else {
            if(Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT) {
                mAnswerEdit.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                mAnswerEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }

        // Commits on focus loss only, after the layout listener has been removed.
        if(hasFocus == false && false == mAnswerEdit.getText().toString().equals(mEditAnswer)) {
            mEditAnswer = mAnswerEdit.getText().toString();
            if(null != mQuestionAnswerChangeLinstener) {
                mQuestionAnswerChangeLinstener.onQuestionAnswerChnaged(this);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other IME actions do not commit.
        if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            if(false == mAnswerEdit.getText().toString().equals(mEditAnswer)) {
                mEditAnswer = mAnswerEdit.getText().toString();
                if(null != mQuestionAnswerChangeLinstener) {
                    mQuestionAnswerChangeLinstener.onQuestionAnswerChnaged(this);
                }
            }
        }
        // Returning false leaves the action to the default handling.
        return false;
    } 

    /**
     * Commits when the visible frame is narrow. Example: 1080x1920 gives 0.5625, below 0.9, so it
     * commits; 1080x1000 gives 1.08, so it does not.
     */
    @Override
    public void onGlobalLayout() { 
        final Rect r = new Rect();  
        this.getRootView().getWindowVisibleDisplayFrame(r);  

        final float rate = r.width() * 1.0f / r.height();  

        if (rate < 0.9f) {  
            if(false == mAnswerEdit.getText().toString().equals(mEditAnswer)) {
                mEditAnswer = mAnswerEdit.getText().toString();
                if(null != mQuestionAnswerChangeLinstener) {
                    mQuestionAnswerChangeLinstener.onQuestionAnswerChnaged(this);
                }
            }
        } 
    }

}
