/*
 * Sizes itself as a square around its first child and centers that child inside it. onMeasure lets
 * the child choose its own size, adds the padding and uses the larger side for both dimensions;
 * onLayout splits the space left over equally on each side of the child.
 */
package com.rentarex.client.ui.compent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FixAspectRatioLinearlayout extends ViewGroup {

	public FixAspectRatioLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildAt(0);
		int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int selfHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		
		// UNSPECIFIED lets the child take its natural size, so the padded spec sizes act only as
		// hints.
		child.measure(MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.UNSPECIFIED),
			MeasureSpec.makeMeasureSpec(selfHeight,MeasureSpec.UNSPECIFIED));

		int width = child.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		
		// A child of 80x50 with padding 10 on all sides gives 100 and 70, so the view becomes
		// 100x100.
		int fixWidth = Math.max(width, height);
		
		setMeasuredDimension(fixWidth, fixWidth);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		
		int left = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - child.getMeasuredWidth()) / 2;
		// In that example the child is placed at left 10 and top 25, since (100 - 20 - 50) / 2 is
		// 15.
		int top = getPaddingTop() + (getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - child.getMeasuredHeight()) / 2;
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

}
