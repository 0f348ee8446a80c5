/*
 * Drives a linear change from a start value to an end value over a duration. It reposts one
 * runnable to a main-looper handler and reports each step through the callback. The last update
 * before animationStop always carries exactly the end value.
 */
package com.rentarex.client.ui.compent;

import android.content.Context;
import android.os.Handler;

public class SampleAnimation {
	public interface AnimationCallback{
		void animationStart();
		void animationUpdate(float value);
		void animationStop();
	}
	private float mStartValue;
	private float mEndValue;
	private long mDurationMs;
	private AnimationCallback mCallback;
	public SampleAnimation(Context ctx,float startValue, float endValue, long durationMs, AnimationCallback cb){
		mStartValue = startValue;
		mEndValue = endValue;
		mDurationMs = durationMs;
		mCallback = cb;
		mHandler = new Handler(ctx.getMainLooper());
	}

	Handler mHandler;
	public void start(){
		// When the values are equal or the duration is zero, animationStart is skipped and the end
		// value is reported at once.
		if (mStartValue == mEndValue || 0 == mDurationMs){
			mCallback.animationUpdate(mEndValue);
			mCallback.animationStop();
			return;
		}
		final long startTime = System.currentTimeMillis();
		final float duratonValue = mEndValue - mStartValue;
		mCallback.animationStart();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = now - startTime;
				// Progress grows with elapsed time: for a range of 10 over 1000 ms, 250 ms in
				// gives 2.5. Once its magnitude reaches the range, the end value is sent and
				// reposting stops.
				float currentDurationVaule = duratonValue * currentMs / mDurationMs;
				if (Math.abs(duratonValue) > Math.abs(currentDurationVaule)) {
					mCallback.animationUpdate(mStartValue + currentDurationVaule);
					mHandler.post(this);
				}
				else {
					mCallback.animationUpdate(mEndValue);
					mCallback.animationStop();
				}
			}
		});
	}


}
