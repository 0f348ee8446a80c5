/*
 * Serialises autofocus requests and ties the capture to a focus result. focus() only raises a
 * flag. A main-looper daemon, first run after 300 ms and then every 400 ms, turns that flag into
 * one cancelAutoFocus/autoFocus pair, and the callback clears the busy flag. take() marks a
 * capture as pending and requests focus; a successful focus, a run of failures, or an 1800 ms
 * timeout then fires _take(). _take() clears the pending flag and stops further focusing.
 * disable() stops the daemon and drops the camera and callback.
 */
package com.rentarex.client.ocr.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;

import com.rentarex.client.util.Log;

public class FocusManager {
  Camera mCamera;
  FocusCallback mCallback;
  boolean mIsFocusing;
  boolean mSupportAutoFocus;
  /**
   * This is a pending request flag, consumed by the daemon on its next tick, so several focus()
   * calls between ticks collapse into one autofocus.
   */
  boolean mShouleFocus;
  /**
   * True from take() until _take(). The timers and the focus callback check it so that only the
   * first of them captures.
   */
  boolean mIsWaitTakeing;
  /**
   * This counts consecutive autofocus failures and resets to zero on success.
   */
  int mFocusCount;
  Handler mHandler;
  boolean mEnableFocus;
  
  public FocusManager(Context ctx, Camera camera, FocusCallback cb) {
    mCamera = camera;
    mCallback = cb;
    String focusMode = mCamera.getParameters().getFocusMode();
    if (!focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)
        && !focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
      Log.e("focus error, camera not support auto focus");
      mSupportAutoFocus = false;
    } else {
      mSupportAutoFocus = true;
      mEnableFocus = true;
      mHandler = new Handler(ctx.getMainLooper());
      mHandler.postDelayed(mFocusDaemon, 300); 
    }
  }
  
  public void disable() {
    // the handler only exists when auto focus is supported
    if (mHandler != null) {
      // Only the daemon is removed. Runnables already posted by ensure_take() may still run, but
      // they find mCallback null and focusing disabled.
      mHandler.removeCallbacks(mFocusDaemon);
    }
    mCallback = null;
    mCamera = null;
    mEnableFocus = false;
  }
  
  public void take() {
    if (true == mSupportAutoFocus) {
      mIsWaitTakeing = true;
      focus();
      // Reaching here implies autofocus support, so mHandler exists for ensure_take().
      ensure_take();
    } else {
      Log.e("not support autofocus, force take without focus");
      if (mCallback != null) {
        mCallback.takePhoto();
      }
    }
  }
  
  private void _take() {
    if (mCallback != null) {
      mCallback.takePhoto();
    }
    
    // Disabling focus after the capture stops the daemon from issuing further autofocus calls.
    mEnableFocus = false;
    mIsWaitTakeing = false;
  }
  
  private void ensure_take() {
    //  ensure take. 
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (true == mIsWaitTakeing) {
          focus();
          Log.e("take photo waiting for " + 0.9 + " second, refocus");
          
          mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (true == mIsWaitTakeing) {
                Log.e("take photo waiting for " + 1.8 + " second, force take");
                if (true == mIsWaitTakeing) {
                  _take();
                }
              }
            }
          }, 900);
        }
      }
    }, 900);
  }
  
  private Runnable mFocusDaemon = new Runnable() {
    @Override
    public void run() {
      if (true == mShouleFocus && true == mEnableFocus) {
        mShouleFocus = false;
        _focus();
      }
      
      // The daemon reposts unconditionally, so it keeps ticking until disable() removes it.
      mHandler.postDelayed(mFocusDaemon, 400);
    }
  };

  public void focus() {
    Log.v("focus");
    if (mSupportAutoFocus && mEnableFocus) {
      mShouleFocus = true;
    }
  }
  
  private void _focus() {
    Log.v("_focus");
    // Skipped while an autofocus is already in flight; the callback resets mIsFocusing.
    if (mCamera != null && true != mIsFocusing && mEnableFocus) {
      mIsFocusing = true;
      try {
        mCamera.cancelAutoFocus();
      } catch (Exception e) {
        e.printStackTrace();
      }
          
      try {
        mCamera.autoFocus(mAutoFocusCallback);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  
  Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
      mIsFocusing = false;
      if (false == success) {
        Log.w("onAutoFocus failed");
        // While waiting, failures 1 to 6 each retry and raise the count to 6, and the next failure
        // forces the capture.
        if (6 == mFocusCount && true == mIsWaitTakeing) {
          _take();
        } else {
          mFocusCount++;
          // The owner is notified on every third consecutive failure (counts 3, 6, 9 ...), not on
          // each one.
          if (0 == mFocusCount % 3) {
            if (mCallback != null) {
              mCallback.focusFailed();
            }
          }
          focus();
        }
      } else {
        Log.d("onAutoFocus sucessed");
        mFocusCount = 0;
        if (true == mIsWaitTakeing) {
          _take();
        }
      }
    }
  };
  
  public interface FocusCallback {
    void takePhoto();
    void focusFailed();
  }
}
