/*
 * Shows a live camera preview, lets the user take a photo or pick one from the gallery, and
 * returns the chosen bitmap to the caller through an in-memory cache entry whose key travels in
 * the result intent. Both onResume and surfaceChanged try to open the camera, but tryOpenCamera
 * proceeds only once the surface has a nonzero size and a single-permit semaphore is free. After a
 * failed open, openCamera retries every 200 ms. After a successful open, accelerometer readings
 * rotate the hint text, request refocusing when the phone moves, and later decide how the captured
 * bitmap is rotated. CameraHelper reports each capture outcome back through onTakePhotoSuccess or
 * onTakePhotoFailed.
 */
package com.rentarex.client.ocr.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.util.Log;
import com.rentarex.client.util.Util;
import com.pelrarel.statistics.Statistics;
import com.zalbevo.cache.Cache;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Semaphore;

public class ActivityCamera extends Activity implements SurfaceHolder.Callback, View.OnClickListener, SensorEventListener, CameraHelper.TakePhotoResult {

	/** 从sd卡获取图片的请求码*/
	private static final int REQUEST_CODE_FROM_ALBUM = 123;
	/** 拍照返回图像的cache 键*/
	private static final String RESULT_IMAGE_CACHE_KEY = "__camera_image__";

	/**
	 * Hint orientations come from the accelerometer x value in handlerOrientation: x above 2 gives
	 * LEFT, x below -2 gives RIGHT, anything else gives PORTRAIT.
	 */
	private static final int ORIENTATION_PORTRAIT = 0;    
    private static final int ORIENTATION_PORTRAIT_LEFT = 1;    
    private static final int ORIENTATION_PORTRAIT_RIGHT = 2; 

    /**
     * Set while a rotation animation runs, so handlerOrientation starts no new one;
     * mCurrentOrientation changes only when an animation ends.
     */
    boolean mOrientationRotating = false;
    int mCurrentOrientation = ORIENTATION_PORTRAIT;
	
	TextView mSuggestInfo, mFlashInfo;
	
	SurfaceHolder mySurfaceHolder;  
	SurfaceView mySurfaceView;
	
	SensorManager mSensorManager;
	Sensor mAccel;//加速度传感器  
	
	CameraHelper mCameraHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_component_camera);
		
		mSuggestInfo = (TextView) this.findViewById(R.id.suggest_infomation);
		mFlashInfo = (TextView) this.findViewById(R.id.flash_type_info_text);
		mySurfaceView = (SurfaceView) this.findViewById(R.id.camera_preview);  
		mySurfaceHolder = mySurfaceView.getHolder();
		mySurfaceHolder.addCallback(this);  
		// Camera preview needed the push-buffer surface type on older Android versions; newer
		// versions set it themselves and ignore this call.
		mySurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		mCameraHelper = new CameraHelper(this, this);

		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);//获取传感器管理服务
	    mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
	    this.findViewById(R.id.btn_select_flash_type).setOnClickListener(this);
	    this.findViewById(R.id.btn_select_flash_type_on).setOnClickListener(this);
	    this.findViewById(R.id.btn_select_flash_type_off).setOnClickListener(this);
	    this.findViewById(R.id.btn_takePhoto).setOnClickListener(this);
	    this.findViewById(R.id.btn_from_album).setOnClickListener(this);

	    // Text size scales with screen width using integer division, so a 720-pixel-wide screen
	    // gives 720 / 45 = 16.
	    int fontSize = Util.getScreenSize(this).x / 45;
	    mSuggestInfo.setTextSize(fontSize);
     }

	@Override
	protected void onResume() {
		Log.v("onResume");
		super.onResume();

		mPaused = false;
		// The surface may have no size yet at this point; surfaceChanged calls tryOpenCamera again
		// once it does.
		tryOpenCamera();
		
		MobclickAgent.onResume(this);
		Statistics.onResume(this);
	}

	@Override
	protected void onPause() {
		Log.v("onPause");
		super.onPause();
		
		mPaused = true;
		// The listener is registered only after a successful open, so it is removed together with
		// the camera, and openCamera registers it again after the next resume.
		mSensorManager.unregisterListener(this);
		mCameraHelper.close();
		
		MobclickAgent.onPause(this);
		Statistics.onPause(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.v("surfaceChanged");
		// Each size change tries again; the held semaphore makes this a no-op while an open or its
		// retry chain is still in progress.
		tryOpenCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.v("surfaceDestroyed");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_from_album:
		{
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
		}
		break;
		case R.id.btn_takePhoto:
			// Made unclickable so a second tap cannot start another capture; the success and
			// failure callbacks both end the activity.
			v.setClickable(false);
			mCameraHelper.take();
		break;
		case R.id.btn_select_flash_type:
			this.findViewById(R.id.btn_select_flash_type_group).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_select_flash_type_on:
			openFlash();
			break;
		case R.id.btn_select_flash_type_off:
			closeFlash();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts at 1 and is pre-incremented before each retry, so counts 2 through 9 give eight
	 * retries after the first failed open; at 10 the activity gives up.
	 */
	private int mOpenCameraRetryCnt = 1;
	private boolean mPaused = false;
	/**
	 * One fair permit, taken in tryOpenCamera and given back when openCamera succeeds or a paused
	 * retry fires; while it is held, further tryOpenCamera calls from onResume or surfaceChanged
	 * do nothing.
	 */
	private Semaphore mOpenCameraLock = new Semaphore(1, true);
	
	private void tryOpenCamera()
	{
		if (null != mySurfaceHolder)
		{
			//surface的宽和高都大于0, 并且获得了锁，才能打开摄像头
			final int width = mySurfaceHolder.getSurfaceFrame().width();
			final int height = mySurfaceHolder.getSurfaceFrame().height();
			if (0 != width && 0 != height)
			{
				// tryAcquire does not block, so a call that loses the race simply returns.
				if (true == mOpenCameraLock.tryAcquire())
				{
					openCamera();
				}
			}
		}
	}

	private void openCamera()
	{
		if (!mCameraHelper.open(mySurfaceHolder))
		{
			if (!isFinishing())
			{
				//打开摄像头失败，重试直到计数达到10
				if (10 > ++mOpenCameraRetryCnt)
				{
					Log.e("retry open camera: " + mOpenCameraRetryCnt);
					// Closing first drops any half-opened camera before the next attempt.
					mCameraHelper.close();

					//延长200ms尝试打开摄像头
					getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							// A retry due after onPause gives the permit back, and onResume opens the camera.
							if (mPaused)
							{
								mOpenCameraLock.release();
							}
							else
							{
								openCamera();
							}
						}
					}, 200);
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"打开摄像头失败",
							Toast.LENGTH_LONG).show();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			}
		}
		else
		{
			//释放mOpenCameraLock，允许更新tryOpenCamera操作
			mOpenCameraLock.release();
			
			//摄像头打开成功，判断相机是否支持闪光，相应更新flash按钮
			if (true == mCameraHelper.isSupportFlash())
			{
				//显示“闪光灯”标识
				this.findViewById(R.id.btn_select_flash_type).setVisibility(View.VISIBLE);
				// Starting with the flash off also hides the flash choice group and sets the label
				// to match.
				closeFlash();
			}
			else
			{
				this.findViewById(R.id.btn_select_flash_type).setVisibility(View.GONE);
			}

			//注册重力感应器
			mSensorManager.registerListener(
				this,
				mAccel,
				SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	/**
	 * Previous accelerometer reading: onSensorChanged compares against it to decide on refocusing,
	 * and onTakePhotoSuccess reads mLastX to choose the photo rotation.
	 */
	private boolean mInitialized = false;    
    private float mLastX = 0;    
    private float mLastY = 0;    
    private float mLastZ = 0; 
    
    boolean mNeedTakePhoto = false;
	/**
	 * The ±2 thresholds leave a dead zone around upright, so small tilts leave the hint alone.
	 * Example: from PORTRAIT, x = 3 plays rotation_left and records LEFT when it ends; from LEFT,
	 * x = -3 plays rotation_left_back and records PORTRAIT, and only a later reading can then
	 * start rotation_right.
	 */
	private void handlerOrientation(float value)
	{
		int orientation = ORIENTATION_PORTRAIT;
		if (value > 2)
		{
			orientation = ORIENTATION_PORTRAIT_LEFT;
		}
		else if (value < -2)
		{
			orientation =  ORIENTATION_PORTRAIT_RIGHT;
		}
		else
		{
			orientation =  ORIENTATION_PORTRAIT;
		}
		
		// From a tilted pose the hint first turns back upright, so that is the pose it records.
		final int nextOrientation = mCurrentOrientation == ORIENTATION_PORTRAIT ? orientation : ORIENTATION_PORTRAIT;
		if (mCurrentOrientation != orientation && false == mOrientationRotating)
		{
			int animationId = R.anim.rotation_left;
			if (mCurrentOrientation == ORIENTATION_PORTRAIT
					&& nextOrientation == ORIENTATION_PORTRAIT_LEFT)
			{
				animationId = R.anim.rotation_left;
			}
			else if (mCurrentOrientation == ORIENTATION_PORTRAIT
					&& nextOrientation == ORIENTATION_PORTRAIT_RIGHT)
			{
				animationId = R.anim.rotation_right;
			}
			else if (mCurrentOrientation == ORIENTATION_PORTRAIT_LEFT)
			{
				animationId = R.anim.rotation_left_back;
			}
			else if (mCurrentOrientation == ORIENTATION_PORTRAIT_RIGHT)
			{
				animationId = R.anim.rotation_right_back;
			}
			
			//使动画节点保留在最后
			Animation rotation = AnimationUtils.loadAnimation(this, animationId); 
			rotation.setFillAfter(true); 
			rotation.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					mOrientationRotating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mOrientationRotating = false;
					mCurrentOrientation = nextOrientation;
				}
				
			});
			mSuggestInfo.startAnimation(rotation);
		}		
	}
	
	/**
	 * The first reading seeds the last values, so its deltas are zero. Any axis moving more than
	 * 0.5 between consecutive events asks CameraHelper to refocus; for example, y going from 9.6
	 * to 9.0 (delta 0.6) triggers focus.
	 */
	public void onSensorChanged(SensorEvent event){    
        //获取加速度传感器的三个参数    
        float x = event.values[0];    
        
        //用于改变照片的方向...
        handlerOrientation(x);
        
        float y = event.values[1];    
        float z = event.values[2];     
        //默认
        if (!mInitialized){    
            mLastX = x;    
            mLastY = y;    
            mLastZ = z;    
            mInitialized = true;    
        }    
        float deltaX = Math.abs(mLastX - x);    
        float deltaY = Math.abs(mLastY - y);    
        float deltaZ = Math.abs(mLastZ - z);    
        if (deltaX > 0.5 || deltaY > 0.5 || deltaZ > 0.5){    
        	mCameraHelper.focus();
        }    
        // Saved after the comparison, so each delta is measured between consecutive events only.
        mLastX = x;    
        mLastY = y;    
        mLastZ = z;    
    } 
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The rotation depends on the last x reading, using ±1 thresholds rather than the ±2 used for
	 * the hint: above 1 the bitmap is kept as is, below -1 it is turned 180 degrees, and otherwise
	 * (roughly upright) it is turned 90 degrees. The source bitmap is recycled only after the
	 * rotated copy exists.
	 */
	public void onTakePhotoSuccess(Bitmap bmp)
	{
		
		
		//根据定位，旋转图片
		Bitmap bMapRotate = null;
		Log.d("onTakePhotoSuccess");
		if (mLastX > 1.00)
		{
			bMapRotate = bmp;
		}
		else if (mLastX < -1.00)
		{
			Matrix matrix = new Matrix();
	        matrix.postRotate(180);
	        bMapRotate = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	        bmp.recycle();
		}
		else
		{
			Matrix matrix = new Matrix();
	        matrix.postRotate(90);
	        bMapRotate = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	        bmp.recycle();
		}
		if (bMapRotate == null)
		{
			Toast.makeText(getApplicationContext(),
					"内存不足，保存照片失败...",
					Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else
		{
			Log.d("scale image successed: " + bMapRotate.getWidth() + " * " + bMapRotate.getHeight());
			returnBmpResult(bMapRotate);
		}
	}
	
	private void returnBmpResult(Bitmap bmp)
	{
		// The bitmap goes through the app cache in memory for Cache.TIME_MINITE instead of inside
		// the intent; the caller finds it using the key in the cache_key extra.
		Qishi.instance(this).getCache().put(
				RESULT_IMAGE_CACHE_KEY, bmp, Cache.TIME_MINITE, Cache.CACHE_SAVE_TYPE_MEMORY);
		Intent intent = new Intent();
		intent.putExtra("cache_key", RESULT_IMAGE_CACHE_KEY);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_FROM_ALBUM:
		{
			// A cancelled or failed pick only shows a toast and leaves the camera screen open.
			if (Activity.RESULT_OK != resultCode) {
				Toast.makeText(getApplicationContext(), "获取照片失败，请选择其他照片重试。", Toast.LENGTH_LONG).show();
				return;
			}
			Uri selectedImage = data.getData();
			try {
				// Decoding through the content resolver is tried first; only if it throws does the
				// code read a file path from the DATA column and decode that file directly.
				Bitmap bmp = MediaStore.Images.Media.getBitmap(
						this.getContentResolver(), selectedImage);
				if (null != bmp) {
					returnBmpResult(bmp);
				} else {
					Toast.makeText(getApplicationContext(),
							"获取照片失败，请确认网络是否连接，或选择其他照片重试。",
							Toast.LENGTH_LONG).show();
				}
				// Returns here whether or not the bitmap was null, so the path fallback below runs
				// only after an exception.
				return;
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			try {
				Bitmap bmp = BitmapFactory.decodeFile(picturePath);
				if (null != bmp) {
					returnBmpResult(bmp);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(getApplicationContext(), "获取照片失败，请选择其他照片重试。", Toast.LENGTH_LONG).show();
		}
		default:
			break;
		}
	}
	
	@Override
	public void onTakePhotoFailed(String error) {
		Toast.makeText(getApplicationContext(),
				error,
				Toast.LENGTH_LONG).show();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	private void openFlash()
	{
		mCameraHelper.openFlash();
		// Picking a mode hides the choice group that btn_select_flash_type showed.
		this.findViewById(R.id.btn_select_flash_type_group).setVisibility(View.GONE);
		mFlashInfo.setText("开启");
	}
	
	private void closeFlash()
	{
		mCameraHelper.closeFlash();
		this.findViewById(R.id.btn_select_flash_type_group).setVisibility(View.GONE);
		mFlashInfo.setText("关闭");
	}
		
}
