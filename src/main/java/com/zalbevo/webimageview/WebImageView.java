/*
 * Shows an image from a URL inside a ViewGroup that holds an ImageView and a progress view drawn
 * over it. Each load runs a DownloadTask, which reads the Cache first and downloads only on a
 * miss, then stores the new bitmap. The task's UI-thread callbacks move mState, and mState sets
 * the image and what a click does: retry after a failure, open ActivityZoomImage after a success.
 * During measuring the progress view writes its position into this class's LayoutParams, and
 * onLayout reads it back.
 */
package com.zalbevo.webimageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentarex.client.net.HttpRequest;
import com.zalbevo.cache.Cache;
import com.zalbevo.webimageview.progress.BaseProgress;
import com.zalbevo.webimageview.progress.ProgressSpin;
import com.rallanix.lib_webimageview.R;
import com.rallanix.zoomimage.ActivityZoomImage;

/**
 * 只加载图片的ImageView
 *
 */
public class WebImageView extends ViewGroup implements View.OnClickListener {

	/**
	 * chanageState maps each of these to a drawable or bitmap and to clickability; onClick acts
	 * only on the failed and succeeded states.
	 */
	private static final int STATE_NOTHINE = 0;
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_DOWLOADED_SUCCESSED = 2;
	private static final int STATE_DOWNLOAD_FAILED = 3;

	/**
	 * Set only in onPostExecute on success; it is what the succeeded state displays.
	 */
	private Bitmap mBitmap;
	private String mImageUrl;
	private ImageView mImageView;
	private BaseProgress mProgressView;
	private int mState;
	/**
	 * The most recent task; loadImage cancels it before replacing it.
	 */
	private DownloadTask mTask;

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 图片点击事件
		setOnClickListener(this);
		// 图片
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image is child 0 and the progress view is added after it, so the progress view draws
		// on top.
		addView(mImageView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 进度圈
		addProgressView(new ProgressSpin(context));
		// 初始化
		chanageState(STATE_NOTHINE);
	}

	/**
	 * 设置图片url
	 */
	public void loadImage(String url) {
		mImageUrl = url;
		// Each call starts a new task. A task still running for an earlier URL is cancelled, so its
		// result is never shown.
		if (mTask != null) mTask.cancel(false);
		mTask = new DownloadTask();
		mTask.execute(url);
	}

	/**
	 * 添加进度条控件
	 */
	public void addProgressView(BaseProgress bpv) {
		// Replaces the reference that measuring, layout and the task callbacks use, and adds the
		// view as a child with default LayoutParams.
		mProgressView = bpv;
		addView(mProgressView);
	}

	/**
	 * 改变View的状态 <br />
	 * 根据状态来改变View显示的形式 <br />
	 */
	@SuppressLint("NewApi")
	private void chanageState(int state){
		// A value outside the four states is still stored, but the image and clickability stay
		// unchanged.
		mState = state;
		switch (mState) {
		case STATE_NOTHINE:
			// Idle and downloading views are not clickable, so onClick never runs while a task is
			// in flight.
			setClickable(false);
			mImageView.setImageResource(R.drawable.image_blank);
			break;
		case STATE_DOWNLOADING:
			setClickable(false);
			mImageView.setImageResource(R.drawable.image_blank);
			break;
		case STATE_DOWNLOAD_FAILED:
			setClickable(true);
			mImageView.setImageResource(R.drawable.image_blank_failed);
			break;
		case STATE_DOWLOADED_SUCCESSED:
			setClickable(true);
			mImageView.setImageBitmap(mBitmap);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (mState) {
		case STATE_DOWNLOAD_FAILED:
			// 下载失败点击进行重新下载
			mTask = new DownloadTask();
			mTask.execute(mImageUrl);
			break;
		case STATE_DOWLOADED_SUCCESSED:
			// 点击查看大图
			intent = new Intent(getContext(), ActivityZoomImage.class);
			// The zoom activity receives only the URL under "url", not the decoded bitmap.
			intent.putExtra("url", mImageUrl);
			getContext().startActivity(intent);
			break;
		}
	}

	/**
	 * 下载任务 <br />
	 * 根据参数进行加载、下载和储存图片。 <br />
	 * 同时在UI更新进度条和状态
	 * 
	 */
	class DownloadTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the spinner and blank image appear
			// before any network work starts.
			super.onPreExecute();
			if (mProgressView != null) {
				mProgressView.setVisibility(View.VISIBLE);
			}
			chanageState(STATE_DOWNLOADING);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			Bitmap bitmap = null;
			// A new Cache is built for each task, using the view's context.
			Cache cache = new Cache(getContext());
			// 先从缓存里面读取此图片
			bitmap = cache.getBitmap(url);
			// 如果缓存里面没有此图片
			if (bitmap == null) {
				// 开始http请求进行请求图片
				HttpRequest request = new HttpRequest(getContext(), params[0], HttpRequest.HTTP_METHOD_GET, new HttpRequest.ProcessListener() {
					@Override
					public void OnProcess(int uploadCur, int uploadTotal, int downdCur, int downdTotal) {
						// Progress is sent as a whole percentage; 512 of 2048 gives 25, 0 while the total is unknown.
						DownloadTask.this.publishProgress(downdTotal > 0 ? (int) ((downdCur * 100L) / downdTotal) : 0);
					}
				});
				// A null bitmap from here falls through to the return and becomes the failed state
				// in onPostExecute.
				bitmap = request.excuteForBitmap();
				// 将下载的图片储存在缓存里面
				if(bitmap != null){
					// Only freshly downloaded bitmaps are stored; a cache hit is returned without
					// being written again.
					cache.put(url, bitmap, -1702967296, Cache.CACHE_SAVE_TYPE_STORAGE);
				}
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (mProgressView != null) {
				// values[0] is the whole percentage from OnProcess.
				mProgressView.updateProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (mProgressView != null) {
				// The progress view is hidden for both outcomes before the state changes.
				mProgressView.setVisibility(View.GONE);
			}
			if (result == null) {
				chanageState(STATE_DOWNLOAD_FAILED);
			} else {
				mBitmap = result;
				chanageState(STATE_DOWLOADED_SUCCESSED);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 计算LAYOUT
		mImageView.measure(widthMeasureSpec, heightMeasureSpec);
		// The progress view gets AT_MOST specs sized to the measured image, and BaseProgress
		// treats those sizes as its free space.
		mProgressView.measure(
				View.MeasureSpec.makeMeasureSpec(mImageView.getMeasuredWidth(), View.MeasureSpec.AT_MOST), 
				View.MeasureSpec.makeMeasureSpec(mImageView.getMeasuredHeight(), View.MeasureSpec.AT_MOST));
		// 改变大小
		setMeasuredDimension(mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// ImageView布局位置
		mImageView.layout(0, 0, mImageView.getMeasuredWidth(), mImageView.getMeasuredHeight());
		// 进度圈布局位置
		LayoutParams lp = (LayoutParams) mProgressView.getLayoutParams();
		// lp.x and lp.y come from BaseProgress.onMeasure, so this placement is valid only after
		// measuring has run.
		mProgressView.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without LayoutParams get this type, which makes the casts in onLayout and
		// BaseProgress.onMeasure succeed.
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/** 拓展LayoutParams **/
	public class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * The child's offset inside this group, filled in by BaseProgress.onMeasure.
		 */
		public int x;
		public int y;

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
