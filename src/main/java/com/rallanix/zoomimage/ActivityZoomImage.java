/*
 * Shows one image, given by the "url" intent extra, in a zoomable view under an overlaid action
 * bar. onCreate and onNewIntent both call showImage, which closes the activity if the extra is
 * missing and otherwise starts an ImageDownloader. The task checks the Cache first and downloads
 * with HttpRequest only on a miss, storing any bitmap it gets. It shows the progress bar before
 * loading and hides it when the result arrives.
 */
package com.rallanix.zoomimage;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;

import com.rentarex.client.compent.BaseActivity;
import com.rentarex.client.net.HttpRequest;
import com.zalbevo.cache.Cache;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.R;

public class ActivityZoomImage extends BaseActivity{

    private ImageViewTouch mImageZoomView;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate (Bundle savedInstanceState) {
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            // requestWindowFeature has to be called before super.setContentView
            this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }

        super.onCreate(savedInstanceState);
        // The action bar's custom view, if it has a "contenter" child, is set to 0.6 alpha; each
        // lookup may return null, so every step is checked.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                View customView = getSupportActionBar().getCustomView();
                if (customView != null) {
                    View v = customView.findViewById(R.id.contenter);
                    if (v != null) {
                        v.setAlpha(0.6f);
                    }
                }
            }
        }

        setContentView(R.layout.activity_component_zoom_image);
        mImageZoomView = (ImageViewTouch) findViewById(R.id.image);
        // FIT_IF_BIGGER scales an image down to fit the view when it is larger, and leaves smaller
        // images at their own size.
        mImageZoomView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);

        setTitle("查看图片");
        showBackButton(true);

        showImage ();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets showImage read the new url; getIntent would otherwise
        // still return the first one.
        setIntent(intent);
        showImage ();
    }

    private void showImage () {
        String url = getIntent().getStringExtra("url");

        if (url == null) {
            showUniqueToast("图片网址错误");
            finish();
            return;
        }

        // A fresh task is made for each call because an AsyncTask instance can be executed only
        // once.
        ImageDownloader imageDownLoader = new ImageDownloader ();
        imageDownLoader.execute(url);
    }

    private void showProgress () {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    private void hideProgress () {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, so they may touch views; doInBackground
     * runs off it.
     */
    class ImageDownloader extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress ();
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            String url =  params[0];
            Cache cache = new Cache(ActivityZoomImage.this);
            Bitmap bmp = cache.getBitmap(url);
            //从缓存中获取图片
            if (bmp == null) {
                HttpRequest request = new HttpRequest (ActivityZoomImage.this, url);
                bmp = request.excuteForBitmap();
                // Only a successful download is cached, so a failed request is tried again next
                // time.
                if (bmp != null) {
                    cache.put(url, bmp, -1702967296, Cache.CACHE_SAVE_TYPE_STORAGE);
                }
            }

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            hideProgress ();
            // On failure the progress bar is still hidden, and any image already shown stays.
            if (bmp != null) {
                mImageZoomView.setImageBitmap(bmp);
            }

        }
    }
}
