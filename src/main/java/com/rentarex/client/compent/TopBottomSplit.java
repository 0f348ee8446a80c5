/*
 * Lays out three children found by id, top, info and bottom, stacked around a split line that the
 * user drags with a handle image. The split starts at 61.8% of the height, and dragging the handle
 * moves it within limits and asks for a new layout. When the view's height shrinks, the split is
 * raised so the focused view stays in sight, and it is restored when the height grows back.
 */
package com.rentarex.client.compent;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentarex.client.ui.compent.items.R;

public class TopBottomSplit extends ViewGroup implements View.OnTouchListener {
	
	private View mTop;
	private View mBottom;
	private View mCenter;
	/**
	 * -1 means the split has not been placed yet, and onLayout then sets it from the height.
	 */
	private float mSplitY = -1;
	private ImageView mSplitControl;
	private float mOldY;
	private float mOldSplitY;
	private int mSplitControlWidth;
	private int mSplitControlHeight;
	/**
	 * Together with the next field, this records the split before the keyboard adjustment so that
	 * it can be restored once.
	 */
	private boolean mHasAdjustForKeyboard = false;
	private float mSplitYBeforShowKeyboard;

	
    public TopBottomSplit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	mTop = this.findViewById(R.id.top);
    	mBottom = this.findViewById(R.id.bottom);
    	mCenter = this.findViewById(R.id.info);
    	mSplitControl = (ImageView) this.findViewById(R.id.split_control);
    	mSplitControl.setClickable(true);
    	mSplitControl.setOnTouchListener(this);
    	// The handle starts semi-transparent at 90 of 255, becomes fully opaque while touched, and
    	// settles at 138 after release.
    	mSplitControl.getDrawable().setAlpha(90);
    	
    	// Moves the handle to the end of the child order so that it draws over the panes it
    	// overlaps.
    	mSplitControl.bringToFront();
    	
    	// The handle is measured once, limited to 1000 pixels each way, and its size is kept for
    	// layout and for the drag limits.
    	mSplitControl.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
    	mSplitControlWidth = mSplitControl.getMeasuredWidth();
    	mSplitControlHeight = mSplitControl.getMeasuredHeight();
    }
	
	
	
/**
     * Measure this ViewGroup and its child
     *
     * @param widthMeasureSpec  width param from parent
     * @param heightMeasureSpec height param from parent
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int selfWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingRight() - getPaddingLeft();
        int selfHeight = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();
        View child;

        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each visible child gets exactly the full inner width and may take up to the full
                // inner height.
                child.measure(
                        MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.AT_MOST));
            }
        }

        setMeasuredDimension(resolveSize(selfWidth, widthMeasureSpec),
                resolveSize(selfHeight, heightMeasureSpec));
    }

    /**
     * Lay out the split control and the top, center and bottom children
     * around the current split position
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int width = r - l;
    	int height = b - t;
    	if (-1 == mSplitY){
    		// The first layout puts the split at 0.618 of the height; for example, a height of
    		// 1000 gives 618.
    		mSplitY = height*0.618f;
    	}
    	
    	// The handle's x is 61.8% of the width left beside it, and it is centred vertically on the
    	// split line.
    	final int split_controll_x = (int) ((width-mSplitControlWidth)*0.618);
    	mSplitControl.layout(split_controll_x, (int)mSplitY-mSplitControlHeight/2,
    					    split_controll_x+mSplitControlWidth, (int)mSplitY+mSplitControlHeight/2);
    	mTop.layout(0, 0, width, (int)mSplitY);
    	// The info pane sits directly below the split at its measured height, and the bottom pane
    	// takes the rest down to the view's bottom edge.
    	mCenter.layout(0, (int)mSplitY, width, (int)mSplitY+mCenter.getMeasuredHeight());
    	mBottom.layout(0, (int)mSplitY+mCenter.getMeasuredHeight(), width, height);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			mSplitControl.getDrawable().setAlpha(255);
			mOldSplitY = mSplitY;
			mOldY = event.getRawY();
		} else if ( event.getAction() == MotionEvent.ACTION_MOVE){
			// The drag uses raw screen coordinates measured from the down position, because the
			// handle itself moves with each layout. For example, a split of 600 and a 50-pixel
			// downward move give 650, clamped to between the handle height and the view height
			// minus the handle height.
			mSplitY = mOldSplitY + event.getRawY() - mOldY;
			final int minSplitY = mSplitControlHeight;
			final int maxSplitY = getHeight() - mSplitControlHeight;
			if (mSplitY < minSplitY) {
				mSplitY = minSplitY;
			}else if (mSplitY > maxSplitY){
				mSplitY = maxSplitY;
			}
			requestLayout();
		} else if (event.getAction() == MotionEvent.ACTION_UP){
			mSplitControl.getDrawable().setAlpha(138);
		}
		// Every event is consumed so that the handle keeps receiving the moves of the drag.
		return true;
	}
    
    
    @Override
    protected void onSizeChanged (int  w, int h, int oldw, int oldh){
    	// The first size change, where oldh is 0, is skipped; after that, a taller view counts as
    	// the keyboard hiding and a shorter or equal one as the keyboard showing.
    	if (oldh > 0 ){
    		if (h> oldh){
    			softkeyboardHidened(h);
    		} else {
    			softkeyboardShowed(h);
    		}
    	}
    }
    
    private void  softkeyboardShowed(int height){
		final View view = findFocus();
		// With nothing focused there is no field to keep in sight.
		if (null == view) {
			return;
		}
		Rect  r = new Rect();
		view.getLocalVisibleRect(r);
		// For example, a height of 800 and a visible bottom of 60 give 730; the split only ever
		// moves up here, never down.
		final int shouldY = height - r.bottom-10;
		if (shouldY < mSplitY){
			mHasAdjustForKeyboard = true;
			this.mSplitYBeforShowKeyboard = mSplitY;
			mSplitY = shouldY;
			requestLayout();
		}
	}
    
    private void softkeyboardHidened(int height){
    	// Restores the split only if the keyboard moved it, and clears the flag so that a second
    	// growth changes nothing.
    	if (true == mHasAdjustForKeyboard){
    		mHasAdjustForKeyboard = false;
    		mSplitY = mSplitYBeforShowKeyboard;
    		requestLayout();
    	}
    }
}
