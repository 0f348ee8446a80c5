/*
 * Keeps the crop rectangle in image coordinates. mDrawRect is kept in view coordinates by mapping
 * it through a copy of the view's image matrix. getHit turns a touch into edge or move flags.
 * handleMotion changes the image rectangle by a view-space delta, clamps it to the image and maps
 * it again. draw paints a state-list frame at mDrawRect, pressed while a mode is active. setup
 * must run before any other call because the other methods read the fields it sets.
 */
package com.rentarex.client.ocr.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.rentarex.client.R;

/**
 * The crop rectangle over a CropImageView. It is kept in image coordinates (mCropRect) and shown
 * through mMatrix, the view's image matrix, as mDrawRect in view coordinates.
 */
public class HighlightView {
  enum ModifyMode { None, Move, Grow }

  // hit flags; edges combine at the corners
  static final int GROW_NONE = 1;
  static final int GROW_LEFT_EDGE = 2;
  static final int GROW_RIGHT_EDGE = 4;
  static final int GROW_TOP_EDGE = 8;
  static final int GROW_BOTTOM_EDGE = 16;
  /**
   * GROW_NONE and MOVE never combine with the edge bits; getHit returns either one of them alone
   * or a mix of edges.
   */
  static final int MOVE = 32;

  /**
   * In image units, since it is compared with mCropRect's size.
   */
  private static final float MIN_SIZE = 25f;
  private static final int[] STATE_ACTIVE = { android.R.attr.state_pressed };
  private static final int[] STATE_IDLE = {};

  private final View mView;
  private final Drawable mFrame;
  private final float mHitRadius;
  private Rect mImageRect;
  private ModifyMode mMode = ModifyMode.None;

  Matrix mMatrix;
  RectF mCropRect;
  Rect mDrawRect;
  /**
   * Once set by stopCrop, draw paints nothing; nothing here clears it.
   */
  boolean mCropStoped;

  public HighlightView(View view) {
    mView = view;
    mFrame = view.getResources().getDrawable(R.drawable.camera_crop_selector).mutate();
    mHitRadius = view.getResources().getDimension(R.dimen.crop_image_select_radius);
  }

  /** Neither a circle nor a fixed aspect ratio is ever asked for. */
  public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
    // The matrix is copied, but cropRect is kept as given, so handleMotion also changes the
    // caller's RectF.
    mMatrix = new Matrix(m);
    mImageRect = imageRect;
    mCropRect = cropRect;
    mDrawRect = computeLayout();
  }

  private Rect computeLayout() {
    RectF r = new RectF(mCropRect);
    mMatrix.mapRect(r);
    // Rounded to whole pixels for drawing and hit tests.
    return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
  }

  public void invalidate() {
    mDrawRect = computeLayout();
    mView.invalidate();
  }

  public void setMode(ModifyMode mode) {
    if (mode != mMode) {
      mMode = mode;
      mView.invalidate();
    }
  }

  public void stopCrop() {
    mCropStoped = true;
    mView.invalidate();
  }

  /** Which edges of the drawn rectangle lie within the hit radius of (x, y), in view coordinates. */
  public int getHit(float x, float y) {
    Rect r = mDrawRect;
    // Bands one hit radius wide on each side, so an edge only counts near its own span; with top
    // 100 and radius 20, y 85 is in the band and y 75 is not.
    boolean withinY = y >= r.top - mHitRadius && y < r.bottom + mHitRadius;
    boolean withinX = x >= r.left - mHitRadius && x < r.right + mHitRadius;
    int edge = 0;
    // Edges are tested on their own, so a touch near a corner sets two bits, for example left and
    // top give 2 | 8 = 10.
    if (withinY && Math.abs(x - r.left) < mHitRadius) {
      edge |= GROW_LEFT_EDGE;
    }
    if (withinY && Math.abs(x - r.right) < mHitRadius) {
      edge |= GROW_RIGHT_EDGE;
    }
    if (withinX && Math.abs(y - r.top) < mHitRadius) {
      edge |= GROW_TOP_EDGE;
    }
    if (withinX && Math.abs(y - r.bottom) < mHitRadius) {
      edge |= GROW_BOTTOM_EDGE;
    }
    // A move needs a touch inside the rectangle and not near any edge.
    if (edge == 0 && r.contains((int) x, (int) y)) {
      edge = MOVE;
    }
    // An edge hit always wins over a move.
    return edge == 0 ? GROW_NONE : edge;
  }

  public void handleMotion(int edge, float dx, float dy) {
    handleMotion(edge, dx, dy, false);
  }

  /**
   * Moves the rectangle or the hit edges by a screen delta already turned to the image's axes.
   * swapped: the image is shown at 90 or 270 degrees, so the drawn width spans the image height.
   */
  public void handleMotion(int edge, float dx, float dy, boolean swapped) {
    if (edge == GROW_NONE) {
      return;
    }
    // View-space delta to image units: a crop 400 image pixels wide drawn 200 pixels wide gives
    // factor 2, so dx 10 becomes 20.
    dx *= mCropRect.width() / (swapped ? mDrawRect.height() : mDrawRect.width());
    dy *= mCropRect.height() / (swapped ? mDrawRect.width() : mDrawRect.height());
    RectF r = new RectF(mCropRect);
    if (edge == MOVE) {
      r.offset(dx, dy);
      // Shifts the moved rectangle back inside the image; with r.left at -5 and image left 0, it
      // moves right by 5 and keeps its size.
      r.offset(Math.max(0, mImageRect.left - r.left) + Math.min(0, mImageRect.right - r.right),
          Math.max(0, mImageRect.top - r.top) + Math.min(0, mImageRect.bottom - r.bottom));
    } else {
      if ((edge & GROW_LEFT_EDGE) != 0) {
        // Each moved edge is clamped to the image border separately, so growing never leaves the
        // image.
        r.left = Math.max(mImageRect.left, r.left + dx);
      }
      if ((edge & GROW_RIGHT_EDGE) != 0) {
        r.right = Math.min(mImageRect.right, r.right + dx);
      }
      if ((edge & GROW_TOP_EDGE) != 0) {
        r.top = Math.max(mImageRect.top, r.top + dy);
      }
      if ((edge & GROW_BOTTOM_EDGE) != 0) {
        r.bottom = Math.min(mImageRect.bottom, r.bottom + dy);
      }
      if (r.width() < MIN_SIZE || r.height() < MIN_SIZE) {
        // A rectangle that would be smaller than MIN_SIZE drops the whole motion and leaves the
        // crop unchanged.
        return;
      }
    }
    mCropRect.set(r);
    invalidate();
  }

  /** In image pixels. */
  public Rect getCropRect() {
    // Truncated toward zero, not rounded.
    return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right, (int) mCropRect.bottom);
  }

  public Rect getCropRectInScreen() {
    int[] location = new int[2];
    mView.getLocationOnScreen(location);
    Rect r = new Rect(mDrawRect);
    // View-relative draw rectangle shifted by the view's position on screen.
    r.offset(location[0], location[1]);
    return r;
  }

  public void draw(Canvas canvas) {
    if (mCropStoped) {
      return;
    }
    // The pressed state draws the frame's active look while moving or growing.
    mFrame.setState(mMode == ModifyMode.None ? STATE_IDLE : STATE_ACTIVE);
    mFrame.setBounds(mDrawRect);
    mFrame.draw(canvas);
  }
}
