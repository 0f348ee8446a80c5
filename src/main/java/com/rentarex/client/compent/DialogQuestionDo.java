/*
 * Lets the user answer one question in a small floating window placed below a screen point given
 * by the caller. The question view is built from the "questionData" JSON extra and pre-filled from
 * "questionAnswer", and the window is measured to its content before it is placed. As soon as the
 * question reports an answer change, the activity returns RESULT_OK with the caller's "target"
 * number and the new answer, then closes. Malformed question data returns RESULT_CANCELED instead.
 */
package com.rentarex.client.compent;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.rentarex.client.compent.question.Question;
import com.rentarex.client.ui.compent.items.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogQuestionDo extends Activity implements Question.QuestionAnswerChangeLinstener {

	
	private ViewGroup mContainerView;
	/**
	 * The index the caller passes in, echoed back in the result so the caller knows which question
	 * was answered; it defaults to 0.
	 */
	private int mQuestionNumber;
	private Question mQuestion;
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_question_do);
		mContainerView = (ViewGroup)findViewById(R.id.container);
		mQuestionNumber = this.getIntent().getIntExtra("target", 0);
		try {
			buildView(); 
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "错误的题目数据结构", Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		adjustBounds();
	}
	
	private void adjustBounds(){
		float screenX = this.getIntent().getFloatExtra("screenX", 100);
		float screenY = this.getIntent().getFloatExtra("screenY", 100);
		
		// Measures the decor view within the screen bounds so its content width is known before
		// the window is positioned.
		getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(getScreenSize().x, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(getScreenSize().y, View.MeasureSpec.AT_MOST));
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.0f;
		lp.gravity = Gravity.TOP|Gravity.LEFT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Centres the window on screenX but never lets it start left of the screen edge; for
		// example, screenX 100 with a measured width of 300 gives max(100 - 150, 0) = 0.
		lp.x = (int) Math.max(screenX-getWindow().getDecorView().getMeasuredWidth()/2, 0);
		// The status bar height is subtracted and 20 pixels are added; with a 50-pixel bar and
		// screenY 400, the window top is at 370.
		lp.y =(int) screenY - getStatusBarHeight() + 20;
		getWindow().setAttributes(lp);
		
	}
	
	private void buildView() throws JSONException{
		String questionAnswer = this.getIntent().getStringExtra("questionAnswer");
		// Malformed JSON throws JSONException here, which onCreate handles by cancelling.
		JSONObject questionData = new JSONObject(this.getIntent().getStringExtra("questionData"));
		mQuestion = Question.createQuestionView(this,questionData);
		mQuestion.enableEdit(true);
		mQuestion.showAnswer(false);
		mQuestion.showErrorAnswer(false);
		mQuestion.setEditAnswer(questionAnswer);
		mQuestion.setQuestionSize(Question.QuestionSize.MEDIUM);
		mQuestion.setData(questionData);
		mContainerView.addView(mQuestion);
		
		// The listener is attached only after the answer has been pre-filled and the view set up,
		// so the setup calls above run before any change is reported to this activity.
		mQuestion.setQuestionAnswerChangeLinstener(this);
	}
	
	/**
	 * 获取状态栏高度
	 */

	private int getStatusBarHeight() {

	       int result = 0;

	       // Looks up the platform's status_bar_height dimension by name; if no id is found, the
	       // method returns 0.
	       int resourceId = getResources().getIdentifier("status_bar_height",

	              "dimen", "android");

	       if (resourceId > 0) {

	          result = getResources().getDimensionPixelSize(resourceId);

	       }

	       return result;

    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@SuppressWarnings("deprecation")
	private Point getScreenSize(){
		WindowManager  wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point  size  = new Point();
		// Display.getSize needs API 13, so older devices fall back to getWidth and getHeight.
		if (Build.VERSION_CODES.HONEYCOMB_MR2 <= Build.VERSION.SDK_INT){
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}
		

	@Override
	public void onQuestionAnswerChnaged(Question question) {
		// The first answer change ends the dialog at once and hands back the question number and
		// the answer.
		Intent intent = new Intent();
		intent.putExtra("target", mQuestionNumber);
		intent.putExtra("questionAnswer", question.getAnswer());
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
}
