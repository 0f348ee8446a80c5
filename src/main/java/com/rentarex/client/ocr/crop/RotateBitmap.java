/*
 * Mutable holder that pairs a bitmap, which may be null, with a rotation in degrees starting at 0.
 * ImageViewTouchBase reads both to build its base matrix.
 */
package com.rentarex.client.ocr.crop;

import android.graphics.Bitmap;

/**
 * A bitmap together with the rotation, in degrees, it is shown at.
 */
public class RotateBitmap {
  private Bitmap mBitmap;
  private int mRotation;

  public RotateBitmap(Bitmap bitmap) {
    mBitmap = bitmap;
  }

  public Bitmap getBitmap() {
    return mBitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    mBitmap = bitmap;
  }

  public int getRotation() {
    return mRotation;
  }

  public void setRotation(int rotation) {
    mRotation = rotation;
  }
}
