/*
 * Crop editor for a photo: it shows a copy scaled by mSampleRatio with a HighlightView rectangle
 * on top. Touches drag or resize the rectangle; the motion is remapped through the current
 * 0/90/180/270 rotation, and the view pans and zooms to keep the rectangle in sight. rotate()
 * animates the displayed rotation. getCroppedBitmap() maps the rectangle back to the
 * full-resolution bitmap, pads the size towards multiples of 4, applies the rotation, detaches the
 * view and recycles both bitmaps. setImage() must come first, since it creates mHighlightView.
 */
package com.rentarex.client.ocr.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.rentarex.client.util.Log;

public class CropImageView extends ImageViewTouchBase {
  /**
   * The display copy is 0.4 of the original, so a 2000x1500 photo is shown as 800x600 and crop
   * coordinates are divided by 0.4 to get back.
   */
  float mSampleRatio = 0.4f;
  
  private Bitmap mBitmapUnSampled;
  private Bitmap mBitmap;
  /**
   * This flag blocks a second rotate() and all touch editing while a rotation animation runs.
   */
  private boolean mIsRotating = false;
  
  public interface CropCallback {
    void zoomReseted();
  }
  
  public CropImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setImage(Bitmap bmp) {
    mBitmapUnSampled = bmp;
    mBitmap = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * mSampleRatio), (int)(bmp.getHeight() * mSampleRatio), false);
    
    setImageBitmapResetBase(mBitmap, true);

    int width = mBitmap.getWidth();  
    int height = mBitmap.getHeight();
    
    Rect imageRect = new Rect(0, 0, width, height);

    // make the default size 4/5 of the width and 2/5 of the height
    int cropWidth = width * 4 / 5;
    // For an 800x600 copy this gives 640x240, centred at (80,180) to (720,420).
    int cropHeight = height * 2 / 5;

    int x = (width - cropWidth) / 2;
    int y = (height - cropHeight) / 2;

    RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

    mHighlightView = new HighlightView(this);
    mHighlightView.setup(getImageMatrix(), imageRect, cropRect, false, false);
  }
  
  public void rotate(final int rotation) {
    if (true == mIsRotating) {
      return;
    }
    
    mIsRotating = true;
    
    // The animation adds rotation * elapsed / 300 to the start angle over 300 ms. For a rotation
    // of 90, at 150 ms it shows start + 45.
    final int startRoutation = mBitmapDisplayed.getRotation();
    final long startTime = System.currentTimeMillis();
    
    post(new Runnable() {
      @Override
      public void run() {
        long now = System.currentTimeMillis();
        float currentMs = Math.min(300, now - startTime);
        int currentRotation = (int) (rotation * currentMs / 300f);
        mBitmapDisplayed.setRotation(startRoutation + currentRotation);
        
        // It reposts itself each frame until the animated offset reaches 90 degrees in either
        // direction, then snaps to the exact target, so integer truncation leaves no error.
        if (Math.abs(currentRotation) < 90) {
          post(this);
          requestLayout();
        } else if (true == mIsRotating) {
          mIsRotating = false;
          mBitmapDisplayed.setRotation(startRoutation + rotation);
          requestLayout();
        }
        
      }
    });
  }
  
  /**
   * Only the scaled copy is recycled here; the full-resolution bitmap is left alone.
   */
  public void destroy() {
    ((ViewGroup)getParent()).removeView(this);
    mBitmap.recycle();
    mBitmap = null;
  }
  
  public Bitmap getCroppedBitmap() throws OutOfMemoryError {
    int originalWidth = mBitmapUnSampled.getWidth();
    int originalHeight = mBitmapUnSampled.getHeight();
    
    Rect r = mHighlightView.getCropRect();
    // The crop rectangle is scaled back to original pixels. With the default rectangle above,
    // (80,180,720,420) becomes (200,450,1800,1050).
    r.set((int) (r.left / mSampleRatio), (int) (r.top / mSampleRatio), (int) (r.right / mSampleRatio), (int) (r.bottom / mSampleRatio));
    
    // Rounding can push the right or bottom edge past the original bitmap, so it is clamped to the
    // bitmap's size.
    if (r.left + r.width() > mBitmapUnSampled.getWidth()) {
      r.right = mBitmapUnSampled.getWidth();
    }
    if (r.top + r.height() > mBitmapUnSampled.getHeight()) {
      r.bottom = mBitmapUnSampled.getHeight();
    }
    
    int width = r.width();
    int height = r.height();
    
    int rotate = mBitmapDisplayed.getRotation();
    
    // A remainder of 2 or 3 rounds up to the next multiple of 4 (1602 becomes 1604), stepping back
    // 4 if that would run past the bitmap (1600); a remainder of 1 is kept.
    if (1 < width % 4) {
      width += 4 - width % 4;
      if (r.left + width > originalWidth) {
        width -= 4;
      }
    }
    if (1 < height % 4) {
      height += 4 - height % 4;
      if (r.top + height > originalHeight) {
        height -= 4;
      }
    }
    
    Log.e("fixed.  width: " + width + "  height: " + height + "  rotate: " + rotate);
    
    Matrix m = new Matrix();
    // The rotation pivots on the crop centre. createBitmap applies it to the extracted region, so
    // 90 and 270 degrees swap the output's width and height.
    m.setRotate(rotate, (r.left + r.right) / 2f, (r.top + r.bottom) / 2);
    
    Bitmap croppedImage = Bitmap.createBitmap(mBitmapUnSampled, r.left, r.top, width, height, m, false);
    
    ((ViewGroup)getParent()).removeView(this);
    
    // Both source bitmaps are recycled, so this view cannot be cropped again; only the new
    // returned bitmap stays usable.
    mBitmapUnSampled.recycle();
    mBitmapUnSampled = null;
    mBitmap.recycle();
    mBitmap = null;
    
    return croppedImage;
  }
  
  public void zoomReset(final CropCallback cb) {
    // An exact scale of 1 calls back at once, without animating.
    if (1 == getScale()) {
      cb.zoomReseted();
    } else {
      // The duration grows with the distance from scale 1 but is capped at 100 ms. Scale 1.05
      // gives 40 ms and scale 1.5 gives 100 ms. The callback is posted after the same delay.
      float timeDura = Math.min(800 * Math.abs(getScale() - 1), 100);
      zoomTo(1, timeDura);
      
      postDelayed(new Runnable() {
        @Override
        public void run() {
          cb.zoomReseted();
        }
      }, (int) timeDura);
    }
  }
  
  public void stopCrop() {
    mHighlightView.stopCrop();
  }
  
  public Rect getCropRectInScreen() {
    return mHighlightView.getCropRectInScreen();
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right,
      int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (mBitmapDisplayed.getBitmap() != null) {
      // After layout, the rectangle's matrix is re-synced to the image. Recentering is skipped
      // mid-rotation or once cropping has stopped.
      mHighlightView.mMatrix.set(getImageMatrix());
      mHighlightView.invalidate();
      if (!mIsRotating && !mHighlightView.mCropStoped) {
        centerBasedOnHighlightView();
      }
    }
  }

  @Override
  protected void zoomTo(float scale, float centerX, float centerY) {
    super.zoomTo(scale, centerX, centerY);
    // Each zoom copies the new image matrix so the rectangle stays attached to the same image
    // pixels.
    mHighlightView.mMatrix.set(getImageMatrix());
    mHighlightView.invalidate();
  }

  @Override
  protected void zoomIn() {
    super.zoomIn();
    mHighlightView.mMatrix.set(getImageMatrix());
    mHighlightView.invalidate();
  }

  @Override
  protected void zoomOut() {
    super.zoomOut();
    mHighlightView.mMatrix.set(getImageMatrix());
    mHighlightView.invalidate();
  }

  @Override
  protected void postTranslate(float deltaX, float deltaY) {
    super.postTranslate(deltaX, deltaY);
    
    // A pan applies the same translation to the rectangle's matrix, rather than copying the whole
    // matrix.
    mHighlightView.mMatrix.postTranslate(deltaX, deltaY);
    mHighlightView.invalidate();
  }
  
  HighlightView mHighlightView;
  /**
   * mLastX and mLastY hold the previous touch point, used for per-move deltas. mMotionEdge holds
   * the hit code from ACTION_DOWN and is used for every move of that gesture.
   */
  float mLastX, mLastY;
  int mMotionEdge;
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Events are consumed even when ignored, so they do not reach views underneath.
    if (mIsRotating || null == mHighlightView || mHighlightView.mCropStoped) {
      return true;
    }
    
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        int edge = mHighlightView.getHit(event.getX(), event.getY());
        mMotionEdge = edge;
        
        // A hit of GROW_NONE starts no drag. A hit of MOVE moves the whole rectangle, and any other
        // value grows it.
        if (edge != HighlightView.GROW_NONE) {
          mLastX = event.getX();
          mLastY = event.getY();
          mHighlightView.setMode((edge == HighlightView.MOVE)
              ? HighlightView.ModifyMode.Move
              : HighlightView.ModifyMode.Grow);
        }
        break;
      case MotionEvent.ACTION_UP:
        centerBasedOnHighlightView();
        mHighlightView.setMode(HighlightView.ModifyMode.None);
        break;
      case MotionEvent.ACTION_MOVE:
        int routate = mBitmapDisplayed.getRotation();
        // The rotation is normalised to 0..359, so -90 is handled as 270. Any angle not a multiple
        // of 90 matches no case and moves nothing.
        routate = routate % 360;
        if (routate < 0) {
          routate += 360;
        }
        float dx = event.getX() - mLastX;
        float dy = event.getY() - mLastY;
        mLastX = event.getX();
        mLastY = event.getY();
        
        // map the touched edge and motion into the unrotated image space
        switch (routate) {
          case 270:
            switch (mMotionEdge) {
              case HighlightView.GROW_LEFT_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_TOP_EDGE, dy, dx, true);
                break;
              case HighlightView.GROW_RIGHT_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_BOTTOM_EDGE, dy, dx, true);
                break;
              case HighlightView.GROW_TOP_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_RIGHT_EDGE, -dy, -dx, true);
                break;
              case HighlightView.GROW_BOTTOM_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_LEFT_EDGE, -dy, -dx, true);
                break;
              case HighlightView.MOVE:
                mHighlightView.handleMotion(HighlightView.MOVE, -dy, dx, true);
                break;
            }
            break;
          // At 180 degrees each edge maps to its opposite and both deltas are negated. At 90 and
          // 270 the horizontal and vertical axes are swapped, with the extra true argument passed
          // to handleMotion.
          case 180:
            switch (mMotionEdge) {
              case HighlightView.GROW_LEFT_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_RIGHT_EDGE, -dx, -dy);
                break;
              case HighlightView.GROW_RIGHT_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_LEFT_EDGE, -dx, -dy);
                break;
              case HighlightView.GROW_TOP_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_BOTTOM_EDGE, -dx, -dy);
                break;
              case HighlightView.GROW_BOTTOM_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_TOP_EDGE, -dx, -dy);
                break;
              case HighlightView.MOVE:
                mHighlightView.handleMotion(HighlightView.MOVE, -dx, -dy);
                break;
            }
            break;
          case 90:
            switch (mMotionEdge) {
              case HighlightView.GROW_LEFT_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_BOTTOM_EDGE, -dy, -dx, true);
                break;
              case HighlightView.GROW_RIGHT_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_TOP_EDGE, -dy, -dx, true);
                break;
              case HighlightView.GROW_TOP_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_LEFT_EDGE, dy, dx, true);
                break;
              case HighlightView.GROW_BOTTOM_EDGE:
                mHighlightView.handleMotion(HighlightView.GROW_RIGHT_EDGE, dy, dx, true);
                break;
              case HighlightView.MOVE:
                mHighlightView.handleMotion(HighlightView.MOVE, dy, -dx, true);
                break;
            }
            break;
          case 0:
            mHighlightView.handleMotion(mMotionEdge, dx, dy);
            break;
        }
        
        // After every move, the image is panned so the rectangle stays inside the view.
        ensureVisible();
        break;
    }
    
    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
        center(true, true);
        break;
      case MotionEvent.ACTION_MOVE:
        // if we're not zoomed, put the image back to the centered location
        if (getScale() == 1F) {
          center(true, true);
        }
        break;
    }
    
    return true;
  }
  
  // Pan the displayed image to make sure the cropping rectangle is visible.
  private void ensureVisible() {
    Rect r = mHighlightView.mDrawRect;

    // Overflow on the left or top wins over the right or bottom. With getLeft() 0 and r.left -30,
    // the image pans by +30 in x.
    int panDeltaX1 = Math.max(0, getLeft() - r.left);
    int panDeltaX2 = Math.min(0, getRight() - r.right);

    int panDeltaY1 = Math.max(0, getTop() - r.top);
    int panDeltaY2 = Math.min(0, getBottom() - r.bottom);

    int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
    int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;

    if (panDeltaX != 0 || panDeltaY != 0) {
      panBy(panDeltaX, panDeltaY);
    }
  }

  // If the cropping rectangle's size changed significantly, change the
  // view's center and scale according to the cropping rectangle.
  private void centerBasedOnHighlightView() {
    Rect drawRect = mHighlightView.mDrawRect;

    float width = drawRect.width();
    float height = drawRect.height();

    float thisWidth = getWidth();
    float thisHeight = getHeight();

    // This aims for the rectangle to fill 60% of the view in its tighter dimension. With a
    // 1000x800 view, a 500x200 rectangle and scale 1, the widths give 1.2 and the heights give
    // 2.4, so zoom is 1.2.
    float zoomWidth = thisWidth / width * 0.6f;
    float zoomHeight = thisHeight / height * 0.6f;

    float zoom = Math.min(zoomWidth, zoomHeight);
    zoom *= getScale();
    // The zoom never goes below 1, and it only changes when it differs by more than 10%. In the
    // example, |1.2-1|/1.2 is about 0.17, so the view zooms to 1.2 over 300 ms around the
    // rectangle's centre mapped to screen coordinates.
    zoom = Math.max(1f, zoom);

    if (Math.abs(zoom - getScale()) / zoom > .1) {
      float[] coordinates = new float[] { mHighlightView.mCropRect.centerX(),
          mHighlightView.mCropRect.centerY() };
      getImageMatrix().mapPoints(coordinates);
      zoomTo(zoom, coordinates[0], coordinates[1], 300F);
    }

    ensureVisible();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // mHighlightView is null until setImage(), so an image drawn before that has no overlay.
    if (mHighlightView != null) {
      mHighlightView.draw(canvas);
    }
  }
}
