/*
 * ImageView in matrix mode that builds its image matrix from two parts. The base matrix rotates
 * the bitmap by RotateBitmap's angle and fits it centred in the view; it is rebuilt whenever the
 * bitmap is set or the view is laid out. The supplementary matrix holds only scales and
 * translations from zoom and pan. The image matrix is always the base matrix followed by the
 * supplementary matrix. After zooming, center pulls the image back so it covers the view or sits
 * centred in it.
 */
package com.rentarex.client.ocr.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a rotated bitmap fitted into the view (base matrix) under the user's zoom and pan
 * (supplementary matrix). The image matrix is always base followed by supplementary.
 */
public class ImageViewTouchBase extends ImageView {
  /**
   * Each zoomIn multiplies the scale by 1.25 and each zoomOut divides it by 1.25.
   */
  private static final float ZOOM_STEP = 1.25f;

  protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null);
  private final Matrix mBaseMatrix = new Matrix();
  private final Matrix mSuppMatrix = new Matrix();
  private final Matrix mDisplayMatrix = new Matrix();
  /**
   * Scratch buffer reused by getScale.
   */
  private final float[] mValues = new float[9];

  public ImageViewTouchBase(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Without MATRIX scale type ImageView would ignore setImageMatrix.
    setScaleType(ScaleType.MATRIX);
  }

  public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
    mBitmapDisplayed.setBitmap(bitmap);
    // A new bitmap always starts unrotated.
    mBitmapDisplayed.setRotation(0);
    setImageBitmap(bitmap);
    // Passing false keeps the current zoom and pan over the new bitmap.
    if (resetSupp) {
      mSuppMatrix.reset();
    }
    updateBaseMatrix();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // the rotation may have changed since the last layout
    updateBaseMatrix();
  }

  /** Rotates the bitmap about its centre, then scales it to fit and centres it in the view. */
  private void updateBaseMatrix() {
    Bitmap bitmap = mBitmapDisplayed.getBitmap();
    mBaseMatrix.reset();
    // Before the first layout the size is 0, so the base stays identity until onLayout calls this
    // again.
    if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
      mBaseMatrix.setRotate(mBitmapDisplayed.getRotation(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
      RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
      mBaseMatrix.mapRect(bounds);
      // A 400x200 bitmap rotated 90 degrees has 200x400 bounds; in a 600x600 view the scale is
      // min(3, 1.5) = 1.5.
      float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
      // Moving the rotated bounds' centre to the origin first makes the scale keep it centred, and
      // the last translate puts it at the view's centre.
      mBaseMatrix.postTranslate(-bounds.centerX(), -bounds.centerY());
      mBaseMatrix.postScale(scale, scale);
      mBaseMatrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
    }
    setImageMatrix(getImageViewMatrix());
  }

  private Matrix getImageViewMatrix() {
    mDisplayMatrix.set(mBaseMatrix);
    mDisplayMatrix.postConcat(mSuppMatrix);
    return mDisplayMatrix;
  }

  /** The user's zoom; 1 is the fitted size. */
  public float getScale() {
    mSuppMatrix.getValues(mValues);
    // The supplementary matrix only gets uniform scales and translations, so MSCALE_X is the whole
    // zoom.
    return mValues[Matrix.MSCALE_X];
  }

  /** Zooms about a point given in view coordinates. */
  protected void zoomTo(float scale, float centerX, float centerY) {
    // Scale is relative: going from 2 to 3 applies a further factor of 1.5.
    float delta = scale / getScale();
    mSuppMatrix.postScale(delta, delta, centerX, centerY);
    setImageMatrix(getImageViewMatrix());
    // Re-centred after each step so zooming out never leaves a gap at an edge.
    center(true, true);
  }

  /** Zooms step by step, once per animation frame, over durationMs. */
  protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
    final float oldScale = getScale();
    final long startTime = System.currentTimeMillis();
    postOnAnimation(new Runnable() {
      @Override
      public void run() {
        // Clamped so the last frame lands exactly on the target scale: from 1 to 2 over 300 ms,
        // the frame at 150 ms sets 1.5.
        float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
        zoomTo(oldScale + (scale - oldScale) * currentMs / durationMs, centerX, centerY);
        // Reposts itself each frame until the duration has passed.
        if (currentMs < durationMs) {
          postOnAnimation(this);
        }
      }
    });
  }

  protected void zoomTo(float scale, float durationMs) {
    zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
  }

  protected void zoomIn() {
    zoomTo(getScale() * ZOOM_STEP, getWidth() / 2f, getHeight() / 2f);
  }

  protected void zoomOut() {
    // Never zooms out below the fitted size 1.
    zoomTo(Math.max(1f, getScale() / ZOOM_STEP), getWidth() / 2f, getHeight() / 2f);
  }

  protected void postTranslate(float deltaX, float deltaY) {
    // Changes the matrix only; callers must apply it with setImageMatrix, as panBy does.
    mSuppMatrix.postTranslate(deltaX, deltaY);
  }

  protected void panBy(float deltaX, float deltaY) {
    postTranslate(deltaX, deltaY);
    setImageMatrix(getImageViewMatrix());
  }

  /**
   * Centres the image along each requested axis where it is smaller than the view, and otherwise
   * closes any gap between its edge and the view's edge.
   */
  protected void center(boolean horizontal, boolean vertical) {
    // With no bitmap there is nothing to measure.
    Bitmap bitmap = mBitmapDisplayed.getBitmap();
    if (bitmap == null) {
      return;
    }
    RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
    getImageViewMatrix().mapRect(rect);
    float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
    float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
    postTranslate(deltaX, deltaY);
    setImageMatrix(getImageViewMatrix());
  }

  /**
   * Image 300 wide in a 600 view starting at 50 gives (600 - 300) / 2 - 50 = 100. Image 800 wide
   * starting at 20 gives -20. Image 800 wide ending at 550 gives 600 - 550 = 50.
   */
  private static float centerDelta(float start, float end, int size) {
    if (end - start < size) {
      return (size - (end - start)) / 2 - start;
    } else if (start > 0) {
      return -start;
    } else if (end < size) {
      return size - end;
    }
    return 0;
  }
}
