/*
 * Choice question built on Options. The first rebuild inflates the layout. Every rebuild styles
 * the index and description for preview or normal mode. It then passes the correct, wrong and
 * edited answers to Options as indexes, which parseAnswer converts from strings. Taps in Options
 * come back through onOptionSelect to the question's change listener. The getters read the
 * selection from Options and need at least one rebuild first.
 */
package com.rentarex.client.compent.question;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.rentarex.client.compent.ItemTextView;
import com.rentarex.client.ui.compent.items.R;

public class QuestionImpersonality extends Question implements Options.OptionSelectListener {
    private ItemTextView mIndexVeiw;
    private ItemTextView mQuestionView;
    private Options mOptionView;

    public QuestionImpersonality(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getAnswer() {
        int answer = mOptionView.getAnswer();
        // Returns the selected index as text, e.g. "2", or "" when nothing is selected.
        return (Options.SELECT_NONE == mOptionView.getAnswer() ? "" : String.valueOf(answer));
    }

    @Override
    public String getDecorAnswer() {
        int answer = mOptionView.getAnswer();
        // Returns that option's raw text from "opts", without the "A. " prefix.
        return (Options.SELECT_NONE == mOptionView.getAnswer() ? "" : mData.optJSONArray("opts").optString(answer));
    }

    @Override
    public void rebuildView() {
        // The layout is inflated only on the first rebuild, and later rebuilds reuse the same
        // views.
        if(null == mIndexVeiw) {
            View questionItem = View.inflate(getContext(), R.layout.item_question_options, null);
            mIndexVeiw = (ItemTextView) questionItem.findViewById(R.id.number_title);
            mQuestionView = (ItemTextView) questionItem.findViewById(R.id.question);
            mOptionView = (Options) questionItem.findViewById(R.id.options);
            addView(questionItem, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }

        // With Options' data cleared, the setters below only store state, since Options.buildView
        // does nothing without data; the single rebuild happens at setData at the end.
        mOptionView.setData(null);
        mOptionView.setPreview(mIsPreview);

        if(true == mIsPreview) {
            mIndexVeiw.setType(1);
            mQuestionView.setType(1);

            mQuestionView.setMaxLines(3);
            mQuestionView.setEllipsize(TextUtils.TruncateAt.END);

            mIndexVeiw.setTouchEnable(false);
            mQuestionView.setTouchEnable(false);

        } else {
            mIndexVeiw.setType(2);
            mQuestionView.setType(2);

            mQuestionView.setMaxLines(Integer.MAX_VALUE);

            mIndexVeiw.setTouchEnable(true);
            mQuestionView.setTouchEnable(true);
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
            // An empty description switches the index to type 2 even in preview.
            mIndexVeiw.setType(2);
            mQuestionView.setVisibility(View.GONE);
        } else {
            mQuestionView.setVisibility(View.VISIBLE);
            mQuestionView.setText(desc);
        }

        // 正确答案设置
        if(true == mShowAnswer && true != mIsPreview) {
            // Order matters: in edit mode the step below calls setAnswer again with the edited
            // answer, so Options shows the user's choice instead of the correct one.
            mOptionView.setAnswer(parseAnswer(mAnswer));
        } else {
            mOptionView.setAnswer(Options.SELECT_NONE);
        }

        // 错误答案设置
        if(true == mShowErrorAnswer && true != mIsPreview) {
            mOptionView.setErrorAnswer(parseAnswer(mErrorAnswer));
        } else {
            mOptionView.setErrorAnswer(Options.SELECT_NONE);
        }

        // 编辑答案设置
        if(true == mEnableEdit && true != mIsPreview) {
            mOptionView.enableSetAnswer(true);
            mOptionView.setAnswer(parseAnswer(mEditAnswer));
        } else {
            mOptionView.enableSetAnswer(false);
        }

        // 选项尺寸
        switch (mQuestionSize) {
            case LARGE:
                mOptionView.setOptionSize(Options.OptionSize.LARGE);
                break;
            case MEDIUM:
                mOptionView.setOptionSize(Options.OptionSize.MEDIUM);
                break;
            case SMALL:
                mOptionView.setOptionSize(Options.OptionSize.SMALL);
                break;
            default:
                break;
        }

        // 放在最后
        mOptionView.setData(mData.optJSONArray("opts"));

        mOptionView.setOptionSelectListener(this);
    }

    /**
     * Example: "2" gives 2, "c" or "C" gives 2, and "", "AB" or a digit string too large for int
     * gives -1.
     */
    private int parseAnswer(String answer) {
        int answerInt = -1;

        if(false != TextUtils.isEmpty(answer)) {
        } else if(false != TextUtils.isDigitsOnly(answer)) {
            try {
                answerInt = Integer.parseInt(answer);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if(1 == answer.length()) {
            char ch = answer.charAt(0);
            if(ch >= 'a' && ch <= 'z') {
                answerInt = ch - 'a';
            } else if(ch >= 'A' && ch <= 'Z') {
                answerInt = ch - 'A';
            }
        }

        return answerInt;
    }

    /**
     * The index is not passed on; the listener reads it back through getAnswer.
     */
    @Override
    public void onOptionSelect(int option) {
        if(null != mQuestionAnswerChangeLinstener) {
            mQuestionAnswerChangeLinstener.onQuestionAnswerChnaged(this);
        }
    }
}
