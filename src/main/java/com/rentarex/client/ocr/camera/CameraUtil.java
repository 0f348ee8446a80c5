/*
 * Static camera helpers: a flash probe, a preview-size picker, and a reflective
 * display-orientation setter. Each helper catches its own exceptions and reports failure through
 * its return value, except that the size picker returns null for a null list.
 */
package com.rentarex.client.ocr.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.List;

public class CameraUtil {
  
  /**
   * Returns true only when the context is non-null, the device reports a flash, the camera is
   * non-null, and switching the camera to FLASH_MODE_AUTO goes through. On success the camera is
   * left in auto-flash mode, and any exception yields false.
   */
  public static boolean isSupportFlash(Context ctx, Camera camera) {
    boolean result = false;
    if (ctx != null &&
        ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) &&
        camera != null) {
      try {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        camera.setParameters(parameters);
        result = true;
      } catch (Exception e) {
      }
    }
    return result;
  }
  
  /**
   * Returns null for a null or empty list; otherwise some size is always chosen.
   */
  public static Size getOptimalPreviewSize(List<Size> sizes, int w, int h, double targetRatio) {
    if (null == sizes) {
      return null;
    }
    
    Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;
    
    // The shorter side is the target height, so 1280x720 and 720x1280 both aim for 720.
    int targetHeight = Math.min(w, h);
    
    // Try to find an size match aspect ratio and size
    for (Size size : sizes) {
      double ratio = (double) size.width / size.height;
      // Only sizes within 0.001 of the ratio count in this pass. For a target of 1.777, 1280x720
      // (1.7778) qualifies and 640x480 (1.333) is skipped.
      if (Math.abs(ratio - targetRatio) > 0.001) continue;
      // A strict comparison keeps the earlier size when two heights tie.
      if (Math.abs(size.height - targetHeight) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(size.height - targetHeight);
      }
    }
    
    // Cannot find the one match the aspect ratio, ignore the requirement
    if (optimalSize == null) {
      // The fallback ignores the ratio and picks purely by the closest height.
      minDiff = Double.MAX_VALUE;
      for (Size size : sizes) {
        if (Math.abs(size.height - targetHeight) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }
    return optimalSize;
  }
  
  /**
   * Returns false without trying on SDK levels up to DONUT. Otherwise it returns true only if the
   * reflective call does not throw.
   */
  public static boolean setDisplayOrientation(Camera camera, Camera.Parameters parameters, int angle) {
    boolean ret = false;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
      try {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          // Between DONUT and FROYO, the angle goes to Parameters.setRotation; every later level
          // calls Camera.setDisplayOrientation.
          Method method = parameters.getClass().getMethod("setRotation", int.class);
          if (method != null) {
            method.invoke(parameters, angle);
          }
        } else {
          Method method = camera.getClass().getMethod("setDisplayOrientation", int.class);
          if (method != null) {
            method.invoke(camera, angle);
          }
        }
        ret = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return ret;
  }
}
