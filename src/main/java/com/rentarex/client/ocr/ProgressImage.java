/*
 * ImageView that shows recognition progress over the cropped image. It dims the part of the image
 * to the right of the progress position, draws a green line at that position, and adds a white
 * border. setProgress treats progress as a percentage and redraws through postInvalidate, so it
 * can be called from a worker thread.
 */
package com.rentarex.client.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 对图片显示进行处理，增加各种效果。
 */
public class ProgressImage extends ImageView {
	
	private int   mProgress = 0;
	private Paint mCoverPaint    = new Paint();
	private Paint mBorderPaint    = new Paint();
	private Paint mLightLinePaint    = new Paint();
	private RectF mRect          = new RectF();
	public ProgressImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mCoverPaint.setARGB(120, 30, 30, 30);
		
		mLightLinePaint.setStyle(Paint.Style.STROKE);
		mLightLinePaint.setStrokeWidth(3);
		mLightLinePaint.setColor(0xFF00EE00);

		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(2);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		
	}
	

	public void setProgress(int progress) {
		// Unchanged values are ignored, which avoids a redraw for every repeated progress report.
		if(progress != mProgress){
			mProgress = progress;
			postInvalidate();
		}
	}

	int mLightColorsIndex = 0;
	private int[] mLightColors = new int[]{
		Color.BLACK, Color.RED, Color.WHITE, Color.RED
	};

	public void showHighLightLine(){
	}

	private Runnable runable = new Runnable(){
		@Override
		public void run() {
			mLightColorsIndex++;
			if(mLightColorsIndex == mLightColors.length){
				mLightColorsIndex = 0;
			}
			postInvalidate();
			postDelayed(this, 200);
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: width 400 with progress 25 gives x=100; the cover runs from 100 to 500 and is
		// clipped at the view's edge, so only the right three quarters are dimmed.
		int progressX = getWidth() * mProgress / 100;
		mRect.set(0, 0, getWidth(), getHeight());
		mRect.offset(progressX, 0);
		canvas.drawRect(mRect, mCoverPaint);
		
		canvas.drawLine(progressX, 0, progressX, getHeight(), mLightLinePaint);

		mRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRect(mRect, mBorderPaint);
	}
}
