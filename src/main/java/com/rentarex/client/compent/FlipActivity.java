/*
 * Adds horizontal swipe detection to BaseActivity. Each touch is first dispatched normally and
 * then passed to a GestureDetector, whose fling listener calls onFlipNext for a left swipe and
 * onFlipLast for a right swipe. Subclasses override those two empty hooks and can turn detection
 * off with setEnableFlipDetect.
 */
package com.rentarex.client.compent;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlipActivity extends BaseActivity {
	
	private GestureDetector mGestureDetector;
	
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    
    private boolean mEnableFlipDetect;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEnableFlipDetect = true;
		mGestureDetector = new GestureDetector(this, new SwipeDetector() );
	}
	

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Child views get the event first; the return value then comes only from the gesture
    	// detector, and it is false while detection is off.
    	super.dispatchTouchEvent(ev);
    	return true == mEnableFlipDetect ? mGestureDetector.onTouchEvent(ev) : false;
    }
    
    protected void onFlipNext() {}
	
    protected void onFlipLast() {}
    
    public void setEnableFlipDetect( boolean enable) {
    	mEnableFlipDetect = enable;
    }
	
    
    private  class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that moves more than 250 pixels vertically is not treated as horizontal and
            // is ignored.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH){
                return false;
            }
            // left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	onFlipNext();
            	return true;
            }
            // right swipe
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	onFlipLast();
            	return true;
            }
            return false;
        }
    }
}
