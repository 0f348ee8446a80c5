/*
 * Takes a photo through the camera activity, lets the user crop and rotate it, then reads its text
 * by OCR and returns that text to whichever activity started this one. On a first start, onCreate
 * clears the cache directory in the background and launches the camera; onActivityResult removes
 * the photo from the shared cache and loads it into the crop view. The OK button resets the zoom,
 * and then showImageCroped copies the crop into mBmp and places ProgressImage over the crop area.
 * When the zoom animation ends, a background task runs OcrEngine and reports progress to
 * ProgressImage. finished, reTake and failed each set a result code, detach the views, recycle
 * mBmp and close the activity.
 */
package com.rentarex.client.ocr;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.ocr.camera.ActivityCamera;
import com.rentarex.client.ocr.crop.CropImageView;
import com.rentarex.client.util.Log;
import com.rentarex.client.util.Util;
import com.pelrarel.statistics.Statistics;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ActivityOcr extends Activity implements RecognitionManager.RecognitionCallback {
	
	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on this code.
	 */
	private static final int REQUEST_CODE_CAPTURE_PHOTO			= 1002;
	/**
	 * Task tags passed to MyAsyncTask.execute; doInBackground switches on them and onPostExecute
	 * reacts only to the recognition tag.
	 */
	private static final int ASYNC_TAG_CLEAR_DIRECTORY = 0;
	private static final int ASYNC_TAG_DO_RECOGNISE = 2;

	/**
	 * Bound only once a photo is available, either from the retained instance or from the camera
	 * result.
	 */
	private CropImageView			mImageCrop;
	private ProgressImage		mProgressImage;
	private OcrEngine        mOcrEngine;
	/**
	 * Cropped bitmap that is shown in mProgressImage and given to recognition; the finished,
	 * reTake and failed paths recycle it.
	 */
	private Bitmap           mBmp;
	/**
	 * Full camera photo; onRetainNonConfigurationInstance hands it to the recreated activity.
	 */
	private Bitmap           mPhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ocr);

		mOcrEngine = new OcrEngine(this.getApplicationContext());
		
		findViewById(R.id.btn_ok).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_cancle).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_rotate_left).setOnClickListener(btnClickListener);
		findViewById(R.id.btn_rotate_right).setOnClickListener(btnClickListener);

		mProgressImage = (ProgressImage) findViewById(R.id.img_croped);
		// A photo kept over a recreation (e.g. rotation) goes back into the crop view.
		mPhoto = (Bitmap) getLastNonConfigurationInstance();
		if(mPhoto != null){
			mImageCrop = (CropImageView) findViewById(R.id.img_crop);
			mImageCrop.setImage(mPhoto);
		}
		// The flag written in onSaveInstanceState marks a recreation, so a rotation does not clear
		// the cache or open the camera again; only a fresh start does both.
		if(savedInstanceState == null || !savedInstanceState.getBoolean("hasSaveInstanceState", false)){
         Log.e("doCapturePhoto");
         // The clearing runs on a background thread while the camera activity starts, so the two
         // are not ordered relative to each other.
         new MyAsyncTask().execute(ASYNC_TAG_CLEAR_DIRECTORY);
         doCapturePhoto();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
	   super.onSaveInstanceState(outState);
	   outState.putBoolean("hasSaveInstanceState", true);
	}

	@Override
	public Object onRetainNonConfigurationInstance(){
	   // Cropping recycles the photo; until then it is kept for the recreated activity.
	   return mPhoto != null && !mPhoto.isRecycled() ? mPhoto : null;
	}

   @Override
	public void onPause() {
		super.onPause();
		// Analytics pause and resume calls are paired with the activity lifecycle.
		MobclickAgent.onPause(this);
		Statistics.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Statistics.onResume(this);
	}

	/**
	 * Deletes only plain files directly in the cache directory and leaves subdirectories alone; a
	 * null listing, as for a missing directory, is skipped. It runs inside MyAsyncTask, off the UI
	 * thread.
	 */
	private void clear_image_directory()
	{
      final File mediaStorageDir = Util.getCacheDirectory(this);
      File[] files = mediaStorageDir.listFiles();
      if(files != null){
      for(File f: files)
      {
         if(f.isFile())
         {
            f.delete();
         }
      }
      }
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btn_ok){
				// Clicks on the crop view are blocked while the zoom resets. After the reset,
				// cropping stops, the crop is shown, and both button groups are hidden so the user
				// cannot start the sequence a second time.
				mImageCrop.setClickable(false);
				mImageCrop.zoomReset(new CropImageView.CropCallback(){
					@Override
					public void zoomReseted() {
						mImageCrop.stopCrop();
						showImageCroped();
						findViewById(R.id.btn_group).setVisibility(View.GONE);
						findViewById(R.id.rotate_btn_group).setVisibility(View.GONE);
					}
				});
			}
			else if(v.getId() == R.id.btn_cancle){
			   reTake();
			}
			else if(v.getId() == R.id.btn_rotate_left){
				mImageCrop.rotate(-90);
			}
			else if(v.getId() == R.id.btn_rotate_right){
				mImageCrop.rotate(90);
			}
		}
	};

	@Override
	public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo info) {
		
	}

	/**
	 * Called on the recognition thread through OcrEngine's adapter; setProgress redraws by
	 * postInvalidate, which makes this call safe off the UI thread.
	 */
	@Override
	public boolean onRecognitionProgress(int progress, int warning) {
	   mProgressImage.setProgress(progress);
		return false;
	}

	@Override
	public void onRotationTypeDetected(RecognitionManager.RotationType rotationType) {
		
	}

	/**
	 * Result codes seen by the caller: RESULT_OK with the text in "result", RESULT_FIRST_USER
	 * for a retake, RESULT_CANCELED on failure.
	 */
	public void finished(String result){
	   Log.e("ocr finished");
	   Intent returnIntent = new Intent();
	   returnIntent.putExtra("result", result);
	   setResult(RESULT_OK, returnIntent);

		// removeAllViews clears every child of each view's parent, not just the view itself. The
		// views are detached before mBmp, which mProgressImage displays, is recycled.
		if(mProgressImage != null && mProgressImage.getParent() != null){
			((ViewGroup)mProgressImage.getParent()).removeAllViews();
		}
		if(mImageCrop != null && mImageCrop.getParent() != null){
			((ViewGroup)mImageCrop.getParent()).removeAllViews();
		}
		mProgressImage = null;
		mImageCrop = null;
		Log.e("recycle mBmp");
		if(mBmp != null && !mBmp.isRecycled())
		{
		   mBmp.recycle();
		   mBmp = null;
		}

		finish();
	}

   /**
    * Same teardown as finished, but sends RESULT_FIRST_USER with no extras.
    */
   public void reTake(){
      Log.e("ocr reTake");
      Intent returnIntent = new Intent();
      // RESULT_FIRST_USER tells the caller to retake the photo.
      setResult(RESULT_FIRST_USER, returnIntent);

		if(mProgressImage != null && mProgressImage.getParent() != null){
			((ViewGroup)mProgressImage.getParent()).removeAllViews();
		}
		if(mImageCrop != null && mImageCrop.getParent() != null){
			((ViewGroup)mImageCrop.getParent()).removeAllViews();
		}
		mProgressImage = null;
		mImageCrop = null;
		Log.e("recycle mBmp");
		if(mBmp != null && !mBmp.isRecycled()) {
		   mBmp.recycle();
		   mBmp = null;
		}

		finish();
   }

   /**
    * Same teardown again, sending RESULT_CANCELED; every error path in this activity ends here.
    */
   public void failed(){
      Log.e("ocr failed");
      Intent returnIntent = new Intent();
      setResult(RESULT_CANCELED, returnIntent);

      if(mProgressImage != null && mProgressImage.getParent() != null){
			((ViewGroup)mProgressImage.getParent()).removeAllViews();
		}
		if(mImageCrop != null && mImageCrop.getParent() != null){
			((ViewGroup)mImageCrop.getParent()).removeAllViews();
		}
		mProgressImage = null;
		mImageCrop = null;
		Log.e("recycle mBmp");
      if(mBmp != null && !mBmp.isRecycled())
      {
         mBmp.recycle();
         mBmp = null;
      }

		finish();
   }

	private void doCapturePhoto(){
		try{
		   Intent intent = new Intent(this, ActivityCamera.class);
		   startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
		}catch (ActivityNotFoundException e) {
			Log.e("Cannot capture image" + e.toString());
			Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_LONG).show();
			failed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_CAPTURE_PHOTO:
				if (Activity.RESULT_OK == resultCode) {
					// The camera returns only a cache key; removeBitmap takes the photo out of the
					// shared cache. A missing key or a missing bitmap both end in failed. A result
					// code other than OK or CANCELED changes nothing.
					String key = data.getStringExtra("cache_key");
					if(key == null){
					   Log.e("activity camera return success but image key is null");
					   Toast.makeText(getApplicationContext(), "拍照错误", Toast.LENGTH_LONG).show();
						failed();
					   break;
					}
					Bitmap bmp = Qishi.instance(this).getCache().removeBitmap(key);
					if(bmp == null){
					   Toast.makeText(getApplicationContext(), "没有获取到拍照图片", Toast.LENGTH_LONG).show();
						failed();
					   break;
					}
					mPhoto = bmp;
					mImageCrop = (CropImageView) findViewById(R.id.img_crop);
					mImageCrop.setImage(bmp);
				}
				else if(resultCode == Activity.RESULT_CANCELED){
				   Log.e("camera take photo failed");
				   failed();
				}
				break;
		}
	}

	private void showImageCroped() {
		// The crop rectangle is in screen coordinates. Copying it into the RelativeLayout params
		// puts ProgressImage exactly over the cropped area before the animation starts.
		Rect r = mImageCrop.getCropRectInScreen();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressImage.getLayoutParams();
		params.leftMargin = r.left;
		params.topMargin = r.top;
		params.width = r.width();
		params.height = r.height();
		mProgressImage.setLayoutParams(params);
		try{
		   mBmp = mImageCrop.getCroppedBitmap();
		   if(mBmp == null) {
            Toast.makeText(getApplicationContext(), "获取识别结果出现问题，请稍候再试-_-", Toast.LENGTH_LONG).show();
				failed();
   		   return;
		   }
		}
		catch (OutOfMemoryError  e){
		   e.printStackTrace();
          Toast.makeText(getApplicationContext(), "由于内存不足未能获取到识别结果，请稍候再试-_-", Toast.LENGTH_LONG).show();
          failed();
	       return;
		}
		mProgressImage.setImageBitmap(mBmp);
		mProgressImage.setVisibility(View.VISIBLE);
		
		startShowAnimation(r.left, r.top, r.width(), r.height());
	}
	
	/**
	 * Scales the crop to fit the screen with a 10 px margin, keeping its aspect ratio, and centers
	 * it. Example: on a 1080x1920 screen with a 500x250 crop, 500/1080 is greater than 250/1920,
	 * so the width limits the size. That gives dw=1060, dh=530, dx=10 and dy=695.
	 */
	private void startShowAnimation(int x, int y, int width, int height){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int sw = dm.widthPixels;//screen widthPixels, heightPixels, screen resolution
		int sh = dm.heightPixels;
		
		int duration = 300; // 动画执行的时间

		int dw;
		if ((float)width/sw > (float)height/sh){
			dw = sw - 20;
		} else {
			// Height-bound case. Example: a 200x800 crop on 1080x1920 gives dw=1900*200/800=475,
			// dh=1900, dx=302 and dy=10.
			dw = (sh-20) * width / height;
		}
        int dh = dw*height/width;
        
        int dx = (sw - dw)/2;
        int dy = (sh - dh)/2;
        
        // ScaleAnimation pivots on the view's top-left corner by default, so scaling from (x,y)
        // while translating by (dx-x, dy-y) puts the scaled image exactly on the target rectangle.
        ScaleAnimation sa = new ScaleAnimation(1f, (float)dw/width, 1f, (float)dh/height);
        sa.setInterpolator(new AccelerateInterpolator()); // 随着时间增加速度越来越快
        sa.setDuration(duration);    // 动画执行的时间
        
        TranslateAnimation ta = new TranslateAnimation(0, dx-x, 0, dy-y);
        ta.setInterpolator(new AccelerateInterpolator());
        ta.setDuration(duration);
        
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(sa);
        set.addAnimation(ta);
        set.setFillAfter(true); // 设置为true，动画转化结束后被应用。为false动画结束后动画将消失。
        set.setFillEnabled(true); // 如果fillBefore的值为真，view在动画过程开始前被应用一个转化，如果为假，动画结束前没有转化会被应用
        
        set.setAnimationListener(new Animation.AnimationListener() {  
            
            @Override
            public void onAnimationStart(Animation animation) { 

            }  
            
            @Override
            public void onAnimationRepeat(Animation animation) {   
            }  
            
            // The finished transform is replaced by real layout params with the same geometry, so
            // the view stays at the target after the animation is cleared. Recognition starts only
            // here, after mBmp is in place.
            @Override
            public void onAnimationEnd(Animation animation) {   
                mProgressImage.setAnimation(null);
             		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mProgressImage.getLayoutParams();
            		params.leftMargin = dx;
            		params.topMargin = dy;
            		params.width = dw;
            		params.height = dh;
            		mProgressImage.setLayoutParams(params);
                mProgressImage.showHighLightLine();
                new MyAsyncTask().execute(ASYNC_TAG_DO_RECOGNISE);
            }  
        });
        mProgressImage.startAnimation(set);
	}
	
	/**
	 * Each instance runs one job. mTaskType remembers which job it was, so onPostExecute ignores
	 * the result of the cache-clearing job.
	 */
	class MyAsyncTask extends AsyncTask<Integer, Integer, String> {
      int    mTaskType;
		@Override
		protected String doInBackground(Integer... params) {
			switch(params[0]){
				case ASYNC_TAG_CLEAR_DIRECTORY:
          clear_image_directory();
          mTaskType = ASYNC_TAG_CLEAR_DIRECTORY;
					break;
				case ASYNC_TAG_DO_RECOGNISE:
					mTaskType = ASYNC_TAG_DO_RECOGNISE;
					// Runs on the worker thread with this activity as the progress callback.
					return mOcrEngine.recognise(mBmp, ActivityOcr.this);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(mTaskType == ASYNC_TAG_DO_RECOGNISE)
			{
			   // OcrEngine returns null when recognition throws, so null is treated as a failure.
			   if(result == null){
			      Log.e("recognise return null");
			      failed();
			   }
			   else
			   {
			      finished(result);
			   }
			}
		}

	}
}
