/*
 * Draws progress as a pie: a grey full disc with a blue wedge that grows clockwise from the top.
 * The wedge angle is animated without attaching the animation to any view. updateProgress starts
 * an AlphaAnimation whose alpha is angle/360, and getCurrentAngle samples that alpha at the
 * current time and turns it back into degrees. The drawing is cached in mBitmap and rebuilt
 * whenever the sampled angle changes. onDraw keeps rebuilding while the animation runs, and each
 * rebuild posts another invalidate.
 */
package com.zalbevo.webimageview.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;

/**
 * 进度圈
 */
public class ProgressSpin extends BaseProgress {

	private final Paint mPaintForeground = new Paint();
	private final Paint mPaintBackground = new Paint();
	private int mColorForeground = 0xff0000ff;
	private int mColorBackground = 0xffcccccc;

	private Bitmap mBitmap;
	private AlphaAnimation mAnimation;
	private int mLastAngle;

	public ProgressSpin(Context context) {
		super(context, null);
		// PaintForeground
		mPaintForeground.setColor(mColorForeground);
		mPaintForeground.setAntiAlias(true);
		// PaintBackground
		mPaintBackground.setColor(mColorBackground);
		mPaintBackground.setAntiAlias(true);
		// init
		mLastAngle = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The first draw only builds the bitmap; the invalidate posted by updateBitmap draws it on
		// the next pass.
		if (null == mBitmap) {
			updateBitmap();
		} else {
			canvas.drawBitmap(mBitmap, 0, 0, null);
			if (null != mAnimation && !mAnimation.hasEnded()) {
				// 在动画期间会一直刷新Bitmap
				// 直到动画停止
				updateBitmap();
			}
		}
	}

	private void updateBitmap() {
		int currentAngle = getCurrentAngle();

		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		// Before layout the size is 0, so no bitmap is created and nothing is drawn yet.
		if (rect.width() <= 0 || rect.height() <= 0) { return; }

		boolean needRepaint = false;
		if (null == mBitmap) {
			needRepaint = true;
			// 申请Bitmap
			mBitmap = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
			// 画图片的铺满背景
			Canvas canvas = new Canvas(mBitmap);
			// A start angle of -90 is the top of the circle; the sweep goes clockwise from there.
			canvas.drawArc(rect, -90, 360, true, mPaintBackground);
		}
		// A new bitmap is allocated for every angle change rather than redrawing into the old one.
		if (mLastAngle != currentAngle) {
			needRepaint = true;
			// 申请Bitmap
			mBitmap = Bitmap.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
			// 画图片的铺满背景
			Canvas canvas = new Canvas(mBitmap);
			canvas.drawArc(rect, -90, 360, true, mPaintBackground);
			// 如果角度小于3则画一条线提前显示
			if (currentAngle < 3) {
				canvas.drawLine(rect.width() / 2, rect.height() / 2, rect.width() / 2, 0, mPaintForeground);
			}
			// 画进度线
			canvas.drawArc(rect, -90, currentAngle, true, mPaintForeground);
			mLastAngle = currentAngle;
		}
		// 刷新界面
		if (needRepaint) {
			this.postInvalidate();
		}
	}

	@Override
	public void updateProgress(int process) {
		// Integer arithmetic, so a process of 25 gives 360*25/100 = 90 degrees.
		int startAngle = 0, angle = 360 * process / 100;
		// Starting from the angle now shown keeps the wedge from jumping back to 0 when progress
		// arrives mid-animation.
		if (mAnimation != null && true == mAnimation.hasStarted()) {
			startAngle = getCurrentAngle();
			mAnimation.cancel();
		}
		mAnimation = generateAnimation(startAngle, angle);
		mAnimation.start();
		// 刷新
		updateBitmap();
	}

	private AlphaAnimation generateAnimation(int fromAngle, int toAngle) {
		// Degrees map onto the 0 to 1 alpha range, so 90 degrees becomes 0.25.
		float fromAlpha = fromAngle / (float)360;
		float toAlpha = toAngle / (float)360;
		AlphaAnimation re = new AlphaAnimation(fromAlpha, toAlpha);
		re.setInterpolator(new AccelerateInterpolator());
		re.setDuration(300);
		return re;
	}

	@Override
	protected Rect updateDisplayRect(int spaceWidth, int spaceHeight) {
		Rect re = new Rect();
		// With at least 100 by 100 of space, a 30-pixel box sits near the bottom right: 200 by 150
		// gives left 145, top 105, right 175, bottom 135. From 30 up it is centered, so 50 by 40
		// gives (10,5)-(40,35). Below 30 it becomes a centered square with the shorter side.
		if (spaceWidth >= 100 && spaceHeight >= 100) {
			re.left = spaceWidth - 55;
			re.right = spaceWidth - 25;
			re.top = spaceHeight - 45;
			re.bottom = spaceHeight - 15;
		} else if (spaceWidth >= 30 && spaceHeight >= 30) {
			re.left = (spaceWidth - 30) / 2;
			re.top = (spaceHeight - 30) / 2;
			re.right = re.left + 30;
			re.bottom = re.top + 30;
		} else {
			int min = Math.min(spaceWidth, spaceHeight);
			re.left = (spaceWidth - min) / 2;
			re.top = (spaceHeight - min) / 2;
			re.right = re.left + min;
			re.bottom = re.top + min;
		}
		return re;
	}
	
	/**
	 * 获取当前Angle
	 */
	private int getCurrentAngle() {
		int re;
		if (null == mAnimation) {
			re = 0;
		} else {
			Transformation transformation = new Transformation();
			mAnimation.getTransformation(System.currentTimeMillis(), transformation);
			float a = transformation.getAlpha();
			re = (int) (a * 360);
		}
		return re;
	}
}
