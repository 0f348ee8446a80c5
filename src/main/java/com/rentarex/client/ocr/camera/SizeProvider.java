/*
 * Hands out the camera's supported picture sizes from largest pixel area to smallest, one per
 * call, and then null. For 640x480, 1920x1080 and 1280x720, the calls return 1920x1080, 1280x720,
 * 640x480, then null.
 */
package com.rentarex.client.ocr.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;

import java.util.Arrays;
import java.util.Comparator;

public class SizeProvider {
  Context mContext;
  private Size[] mSizes;
  private int mCurIndex;
  
  public SizeProvider(Context ctx, Camera camera) {
    mContext = ctx;
    Size[] sizes = camera.getParameters().getSupportedPictureSizes().toArray(new Size[0]);
    Arrays.sort(sizes, new Comparator<Camera.Size>() {
      @Override
      public int compare(Size lhs, Size rhs) {
        return lhs.width * lhs.height > rhs.width * rhs.height ? 1
            : (lhs.width * lhs.height < rhs.width * rhs.height ? -1 : 0);
      }
    });
    mSizes = sizes;
    // The array is sorted ascending by area, so the index starts at the end to serve the largest
    // first.
    mCurIndex = mSizes.length - 1;
  }
  
  public Size getNext() {
    return (mCurIndex < 0) ? null : mSizes[mCurIndex--];
  }
}
