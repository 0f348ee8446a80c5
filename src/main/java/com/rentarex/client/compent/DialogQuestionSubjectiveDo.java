/*
 * Edits a free-text answer in a floating window that is half the screen wide and placed below a
 * point given by the caller. A prefix label comes from the "prefix" extra and the text is
 * pre-filled from "questionAnswer", and the soft keyboard is requested when the window opens.
 * Every call to finish hides the keyboard and returns RESULT_OK with the "target" number and the
 * current text, so the caller gets the edit whichever way the dialog closes.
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
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rentarex.client.ui.compent.items.R;

public class DialogQuestionSubjectiveDo extends Activity{
	
	private int mQuestionNumber;
	private TextView mPrefixView;
	private EditText mEditText;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_question_subjective_do);
		mEditText = (EditText)findViewById(R.id.text_field);
		mPrefixView = (android.widget.TextView) findViewById(R.id.prefix);
		mQuestionNumber = this.getIntent().getIntExtra("target", 0);
		
		String prefix = this.getIntent().getStringExtra("prefix");
		mPrefixView.setText(prefix);
		
		
		String questionAnswer = this.getIntent().getStringExtra("questionAnswer");
		mEditText.setText(questionAnswer);
		// Puts the cursor after the last character so that typing continues the existing answer.
		mEditText.setSelection( questionAnswer.length());
		mEditText.requestFocus();
		// Asks for the soft keyboard to be shown when this window gains focus.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		adjustBounds();
	}
	


	
	private void adjustBounds(){
		float screenX = this.getIntent().getFloatExtra("screenX", 100);
		float screenY = this.getIntent().getFloatExtra("screenY", 100);
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.0f;
		lp.gravity = Gravity.TOP|Gravity.LEFT;
		// The width is half the screen, so the x offset needs no measure pass; for example, a
		// 1080-pixel screen gives width 540, and screenX 700 then gives x = 430.
		lp.width = getScreenSize().x/2;
		lp.x = (int) Math.max(screenX-lp.width/2, 0);
		// The status bar height is subtracted and 20 pixels are added so the window sits just
		// below the given point.
		lp.y =(int) screenY - getStatusBarHeight() + 20;
		getWindow().setAttributes(lp);
		
	}
	

	/**
	 * 获取状态栏高度
	 */

	private int getStatusBarHeight() {

	       int result = 0;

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
		if (Build.VERSION_CODES.HONEYCOMB_MR2 <= Build.VERSION.SDK_INT){
			display.getSize(size);
		} else {
			size.x = display.getWidth();
			size.y = display.getHeight();
		}
		return size;
	}
		

	@Override
	public void finish() {
		// Hides the keyboard before closing so that it does not stay over the calling screen.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		
		// The result is set here, so the back key and any other path that finishes the activity
		// all report the edited text.
		Intent intent = new Intent();
		intent.putExtra("target", mQuestionNumber);
		intent.putExtra("questionAnswer", mEditText.getText().toString());
		this.setResult(RESULT_OK, intent);
		super.finish();
	}
	
	
}
