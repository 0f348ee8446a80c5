/*
 * Base class for progress indicators placed inside WebImageView. When measuring, it asks the
 * subclass for a rectangle within the space it is offered, writes that rectangle into the parent's
 * LayoutParams and measures itself to the rectangle's size.
 */
package com.zalbevo.webimageview.progress;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalbevo.webimageview.WebImageView;

/**
 * 进度条基类
 *
 */
public abstract class BaseProgress extends View{

	public BaseProgress(Context context) {
		super(context);
	}

	public BaseProgress(Context context, AttributeSet attrs) {
		// Calls View's constructor directly, so the red background set in the three-argument
		// constructor is not applied on this path.
		super(context, attrs, 0);
	}

	public BaseProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(0xffff0000);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Only the sizes are used; the measure modes are ignored.
		int widthSpcaeSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpcaeSize = MeasureSpec.getSize(heightMeasureSpec);

		// 子类更新自己的展示位置
		Rect rect = updateDisplayRect(widthSpcaeSize, heightSpcaeSize);
		// 更新LayoutParams
		WebImageView.LayoutParams lp = (WebImageView.LayoutParams) getLayoutParams();
		// getLayoutParams must be a WebImageView.LayoutParams, so this view has to be a child of
		// WebImageView.
		lp.x = rect.left;
		lp.y = rect.top;
		lp.height = rect.height();
		lp.width = rect.width();
		setLayoutParams(lp);
		// 设置大小
		setMeasuredDimension(rect.width(), rect.height());
	}

	/**
	 * 更新显示位置
	 */
	protected abstract Rect updateDisplayRect(int spaceWidth, int spaceHeight);

	/**
	 * 更新进度进度展示
	 */
	public abstract void updateProgress(int process);
}
