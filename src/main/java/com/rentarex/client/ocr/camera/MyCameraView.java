/*
 * Camera preview surface that draws a green 3-pixel grid over itself, with lines at quarter
 * intervals of width and height (a 4x4 grid).
 */
package com.rentarex.client.ocr.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class MyCameraView extends SurfaceView {
  private Paint mPaint;
  
  public MyCameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mPaint = new Paint();
    // SurfaceView skips onDraw by default, so without this call no grid lines appear.
    setWillNotDraw(false);
    
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(3);
    mPaint.setColor(0xff008800);
  }
  
  @Override  
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    int width = getWidth();
    int height = getHeight();
    
    canvas.drawLine(width / 4, 0, width / 4, height, mPaint);
    canvas.drawLine(width * 2 / 4, 0, width * 2 / 4, height, mPaint);
    canvas.drawLine(width * 3 / 4, 0, width * 3 / 4, height, mPaint);
    
    canvas.drawLine(0, height / 4, width, height / 4, mPaint);
    canvas.drawLine(0, height * 2 / 4, width, height * 2 / 4, mPaint);
    canvas.drawLine(0, height * 3 / 4, width, height * 3 / 4, mPaint);
  }
}
