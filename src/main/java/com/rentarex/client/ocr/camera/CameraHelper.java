/*
 * Wraps the legacy android.hardware.Camera. open() sets picture size, preview size, JPEG quality,
 * portrait orientation and focus mode on the given surface, starts the preview and creates a
 * FocusManager; close() tears all of this down. A capture runs in stages: take() sets a waiting
 * flag and hands off to FocusManager, and takePhoto(), the FocusCallback method, fires takePicture
 * only while that flag is set. onShutter plays a click sound, and onPictureTaken closes the
 * camera, decodes the JPEG and passes the bitmap to the TakePhotoResult listener; if decoding
 * fails, it reopens the camera and captures again after 100 ms.
 */
package com.rentarex.client.ocr.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CameraProfile;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.rentarex.client.R;
import com.rentarex.client.util.Log;
import com.rentarex.client.util.Util;

import java.util.List;

public class CameraHelper implements Camera.PictureCallback, Camera.ShutterCallback, FocusManager.FocusCallback {

	/**
	 * Receives the capture outcome; each failure carries a message meant to be shown to the user,
	 * and some failures from open() arrive here as well.
	 */
	public interface TakePhotoResult {
		void onTakePhotoSuccess(Bitmap bmp);
		void onTakePhotoFailed(String error);
	}

	Context mContext;

	TakePhotoResult mTakePhotoResult;

	private Camera mCamera;
	SurfaceHolder mSurfaceHolder;

	/**
	 * mIsWaitTakeing is set by take() until takePhoto() fires the shutter; mIsTakeing then stays
	 * set until onPictureTaken.
	 */
	private boolean mIsWaitTakeing = false;
	private boolean mIsTakeing = false;
	
	FocusManager mFocusManager;

	/**
	 * Created on the first initCamera and kept across reopening, so each initCamera asks the same
	 * provider for its next size.
	 */
	SizeProvider mSizeProvider;
	
	public CameraHelper(Context ctx, TakePhotoResult cb) {
		mContext = ctx;
		mTakePhotoResult = cb;
	}

	/**
	 * Returns false without any callback for a null holder, a zero-sized surface or an exception
	 * from Camera.open. A null camera, a failed init or a failed preview start also call
	 * onTakePhotoFailed. A camera that is already open is closed first.
	 */
	public boolean open(SurfaceHolder holder) {
		Log.e("open");
		boolean ret = true;
		if (null == holder) {
			Log.e("camera open failed, holder is null");
			ret = false;
		}
		else
		{
			mSurfaceHolder = holder;
			final int width = mSurfaceHolder.getSurfaceFrame().width();
			final int height = mSurfaceHolder.getSurfaceFrame().height();
			Log.e("surface holder width: " + width
					+ ", height: " + height);
			if (0 == width || 0 == height)
			{
				ret = false;
				Log.e("camera open failed, height or width is 0");
			}
			else
			{
				// close() returns true once the camera is released, so this branch is taken only
				// when stopping or releasing the camera throws.
				if (null != mCamera && !close()) {
					Log.e("camera open failed, camera has open, close it failed");
					ret = false;
					if (null != mTakePhotoResult) {
						mTakePhotoResult
								.onTakePhotoFailed("摄像头已在其他应用中打开，暂时无法使用");
					}
				}
				else
				{
					try
					{
						mCamera = Camera.open();
					}
					catch (Exception e)
					{
						Log.e("open camera failed");
						ret = false;
						e.printStackTrace();
					}
				}
				
				if (false != ret)
				{
					if (null == mCamera)
					{
						//open camera return null
						Log.e("camera open failed, camera open return null");
						ret = false;					
						if (null != mTakePhotoResult) {
							mTakePhotoResult.onTakePhotoFailed("打开摄像头失败");
						}
					}
					else if (!initCamera())
					{
						Log.e("camera open failed, initCamera failed");
						ret = false;
						if (null != mTakePhotoResult) {
							mTakePhotoResult.onTakePhotoFailed("初始化摄像头失败");
						}
					}
					else
					{
						try
						{
							mCamera.startPreview();
						}
						catch (Exception e)
						{
							ret = false;
							if (null != mTakePhotoResult) {
								mTakePhotoResult.onTakePhotoFailed("无法启动相机预览");
							}
						}
						
						if (false != ret)
						{
							// A new FocusManager is made for each opened camera, because close()
							// disables and drops the old one; it starts an initial focus straight
							// away.
							mFocusManager = new FocusManager(mContext, mCamera, this);
							mFocusManager.focus();
						}
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Returns false when no camera is open or when stopPreview or release throws; after such an
	 * exception mCamera is left set.
	 */
	public boolean close() {
		Log.v("close");
		boolean ret = true;
		if (null == mCamera) {
			Log.e("close failed, camera is null");
			ret = false;
		} else {
			try {
				if (null != mFocusManager) {
					mFocusManager.disable();
					mFocusManager = null;
				}

				mCamera.stopPreview();
				mCamera.release();

				mCamera = null;
			} catch (Exception e) {
				ret = false;
				e.printStackTrace();
			}

			if (false != ret) {
				Log.e("close successed");
			}
		}
		return ret;
	}
	
	public void openFlash()
	{
		Log.v("openFlash");
		setFlashMode(true);
	}
	
	public void closeFlash()
	{
		Log.v("closeFlash");
		setFlashMode(false);
	}
	
	/**
	 * TORCH keeps the light on during preview instead of firing it only with the picture; a mode
	 * the camera rejects is only logged.
	 */
	private void setFlashMode(boolean flashMode)
	{
		Log.v("setFlashMode: " + flashMode);
		if (null != mCamera)
		{
			//闪光灯设置
			Camera.Parameters parameters = mCamera.getParameters();
			if (true == flashMode)
			{
				//闪光灯开启
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
			else
			{
				//闪光灯关闭
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}

			//应用闪光灯设置
			try {
				mCamera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isSupportFlash()
	{
		Log.v("isSupportFlash");
		return CameraUtil.isSupportFlash(mContext, mCamera);
	}
	
	@SuppressLint("NewApi")
	private boolean initCamera() {
		Log.v("initCamera");
		boolean ret = false;
		if (null != mSurfaceHolder && null != mCamera) {

			//调用默认的size provider
			if (null == mSizeProvider) {
				mSizeProvider = new SizeProvider(mContext, mCamera);
			}
			
			//设置摄像头的错误handler
			mCamera.setErrorCallback(errorCallBack);

			try {
				Camera.Parameters parameters = mCamera.getParameters();

				//设置摄像头的图片大小
				ret = false;
				Camera.Size picSize = mSizeProvider.getNext();
				if (null == picSize) {
					Log.e("initCamera failed, get size from size provider return null");
					mTakePhotoResult.onTakePhotoFailed("无法初始化摄像头");
				} else {
					Log.i("camera use picture size: " + picSize.width + "*"
							+ picSize.height);

					//使用选用的图片大小
					parameters.setPictureSize(picSize.width, picSize.height);

					//根据图片大小，选择合适的摄像头预览大小
					Rect rect = mSurfaceHolder.getSurfaceFrame();
					Camera.Size preSize = CameraUtil.getOptimalPreviewSize(
							parameters.getSupportedPreviewSizes(),
							rect.width(),
							rect.height(),
							(double) picSize.width / picSize.height);

					//使用预览图片
					parameters.setPreviewSize(preSize.width, preSize.height);

					//同步预览图片
					mCamera.setParameters(parameters);

					//优化图片质量
					parameters = mCamera.getParameters();
					// getJpegEncodingQualityParameter needs API 9; camera id 0 is asked for its
					// high-quality level.
					if (Build.VERSION_CODES.GINGERBREAD <= Build.VERSION.SDK_INT) {
						//采用高质量的JPEG编码
						int currentQuality = CameraProfile.getJpegEncodingQualityParameter(
								0,
								CameraProfile.QUALITY_HIGH);
						parameters.setJpegQuality(currentQuality);
					}

					//设置摄像头竖屏
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) {
						parameters.set("orientation", "portrait");
					} else {
						CameraUtil.setDisplayOrientation(
								mCamera,
								parameters,
								90);
					}

					//设置对焦方式
					List<String> focusModes = parameters.getSupportedFocusModes();
					// Auto focus is preferred, then macro; if neither is listed, the camera keeps
					// its default focus mode.
					if (-1 != focusModes.indexOf(Camera.Parameters.FOCUS_MODE_AUTO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
					} else if (-1 != focusModes
							.indexOf(Camera.Parameters.FOCUS_MODE_MACRO)) {
						parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
					}

					//同步相机参数变化
					mCamera.setParameters(parameters);

					//设置图像预览界面
					mCamera.setPreviewDisplay(mSurfaceHolder);
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("init camera error");
			}
		} else {
			Log.v("initCamera failed, surfaceholder or camera is null");
		}
		return ret;
	}
	
	/**
	 * Ignored while a capture is waiting for focus or in progress, and also when there is no
	 * FocusManager, that is, when the camera is not open.
	 */
	public void take()
	{
		Log.v("take");
		if (true == mIsTakeing)
		{
			Log.e("take failed, mIsTakeing is null");
		}
		else if (true == mIsWaitTakeing)
		{
			Log.e("take failed, mIsWaitTakeing is null");
		}
		else
		{
			if (null != mFocusManager)
			{
				mIsWaitTakeing = true;
				mFocusManager.take();
			}
		}
	}
	
	@Override
	public void takePhoto()
	{		
		Log.e("takePhoto");
		if (null == mCamera) {
			Log.e("takePhoto failed, camera is null");
		} else if (!mIsWaitTakeing) {
			Log.e("takePhoto failed, mIsWaitTakeing is false");
		} else {
			try {
				// This object serves as both the shutter callback and the JPEG callback; no
				// raw-data callback is requested.
				mCamera.takePicture(this, null, this);
				// The flags change only after takePicture returns. If it throws, the catch below
				// clears mIsWaitTakeing so later take() calls are not refused.
				mIsTakeing = true;
				mIsWaitTakeing = false;
			} catch (Exception e) {
				e.printStackTrace();
				mIsWaitTakeing = false;
				Log.e("take photo failed");
				if (null != mTakePhotoResult) {
					mTakePhotoResult.onTakePhotoFailed("拍照失败");
				}
			}
		}	
	}
	
	public void focus()
	{
		if (null != mFocusManager)
		{
			mFocusManager.focus();
		}
	}

	@Override
	public void focusFailed() {
		Toast.makeText(mContext.getApplicationContext(), "对焦失败，请移动手机位置重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onShutter() {
		Log.e("onShutter");
		try
		{
			AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			// The click volume follows the system stream's level as a fraction of its maximum, so
			// level 5 of 7 gives about 0.71.
			float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
    		MediaPlayer camraSound= MediaPlayer.create(mContext, R.raw.camera_click);
    		camraSound.setVolume(volume, volume);
    		camraSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			@Override
    			public void onCompletion(MediaPlayer mp) {
    				// Each click creates its own player, which is released once playback finishes.
    				mp.release();
    			}
    		});
    		camraSound.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Only the unknown and server-died error codes are reported to the listener; other codes are
	 * ignored.
	 */
	private Camera.ErrorCallback errorCallBack = new Camera.ErrorCallback() {

		@Override
		public void onError(int error, Camera camera) {
			switch (error) {
			case Camera.CAMERA_ERROR_UNKNOWN:
				Log.e("camera error: CAMERA_ERROR_UNKNOWN");
				if (null != mTakePhotoResult) {
					mTakePhotoResult.onTakePhotoFailed("未知的相机错误");
				}
				break;
			case Camera.CAMERA_ERROR_SERVER_DIED:
				Log.e("camera error: CAMERA_ERROR_SERVER_DIED");
				if (null != mTakePhotoResult) {
					mTakePhotoResult.onTakePhotoFailed("系统相机服务停止响应");
				}
				break;
			}
		}
	};

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.e("onPictureTaken, data length: " + Util.byte2gmkb(data.length));
		
		// Cleared first so that the take() in the decode-failure retry below is not refused.
		mIsTakeing = false;
		if (null != mCamera) {
			try {
				// The camera is closed before decoding; only the retry path opens it again.
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (null == mTakePhotoResult) {
				Log.e("onPictureTaken failed, takephoto photo result callback is null");
			} else {
				Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (null != bmp) {
					mTakePhotoResult.onTakePhotoSuccess(bmp);
				} else {
					Log.e("decode camera data failed");
					//提示内存不足，重新拍照
					Toast.makeText(mContext, "内存不足，降低分辨率重新尝试拍照", Toast.LENGTH_SHORT).show();
					
					// The retry runs on the main looper after 100 ms: open() calls initCamera,
					// which takes the next size from the same SizeProvider, and take() then starts
					// another focus-and-capture.
					new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
						
						@Override
						public void run() {
							open(mSurfaceHolder);
							take();
						}
					}, 100);
				}
			}
		}
	}
}
