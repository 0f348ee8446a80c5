/*
 * Supplies images for Html.fromHtml img tags. Each source gets a drawable at once: it is filled
 * from the Cache on a hit, or shows a blank placeholder while an ImageGetterAsyncTask downloads
 * the bitmap over HTTP, stores it in the Cache and swaps it in. The parser and its tasks share
 * mDrawables, which links a pending source to the drawable its task must update. They also share
 * the TextView, which lays out again after each bitmap change.
 */
package com.rentarex.client.compent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.rentarex.client.ui.compent.items.R;
import com.pelrarel.statistics.common.Log;
import com.zalbevo.cache.Cache;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class URLImageParser implements Html.ImageGetter {
    Context mContext;
    TextView mContainer;
    /**
     * Only sources that missed the cache are added. If one source is requested twice before its
     * download ends, the later drawable replaces the earlier one, and both tasks update that later
     * drawable.
     */
    HashMap<String, MyDrawable> mDrawables = new HashMap<String, MyDrawable>();

    /**
     * Draws the bitmap it holds, scaled from the bitmap's full size into its bounds. setBitmap
     * makes the bounds equal to the bitmap size, so the bitmap draws at 1:1. Alpha and colour
     * filter calls are ignored.
     */
    private class MyDrawable extends Drawable {
        protected Bitmap mBitmap;
        
        public void setBitmap(Bitmap bmp) {
            mBitmap = bmp;
        }
        
        @Override
        public void draw(Canvas canvas) {
            if (null != mBitmap){
                Log.e("redraw URL image");
                canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), getBounds(), null);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }
    }

    public URLImageParser(TextView t, Context c) {
        this.mContext = c;
        this.mContainer = t;
    }

    public Drawable getDrawable(String source) {

        MyDrawable drawable = new MyDrawable();
        // A cache hit fills the drawable synchronously and starts no task, so that source never
        // enters mDrawables.
        Cache cache = new Cache(this.mContext);
        Bitmap bitmap = cache.getBitmap(source);
        if(bitmap != null) {
            setBitmap(drawable, bitmap);
        }
        else {
            // The drawable is registered before the task starts, so onPostExecute can find it by
            // URL.
            mDrawables.put(source, drawable);              
                  
            setBitmap(drawable, BitmapFactory.decodeResource(mContainer.getResources(), R.drawable.image_blank));
            ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask();
            asyncTask.execute(source);
        }
        return drawable;
    }

    private void setBitmap(MyDrawable drawable, Bitmap bitmap) {
        
        // The span's size in the text comes from these bounds. A 300x200 bitmap gives a 300x200
        // span.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.setBitmap(bitmap);
        
        // Drop the cached layout so the TextView re-measures with the new image size
        if(mContainer instanceof TextView) {
            try {
                Field field = TextView.class.getDeclaredField("mLayout");
                field.setAccessible(true);
                field.set(mContainer, null);
            } catch (Exception e) {
            } 
        }

        mContainer.requestLayout();
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Bitmap> {

        String mUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            // Any failure, including a null decode, ends in a null result, which onPostExecute
            // turns into the failed-image placeholder. An empty URL returns null without making a
            // request.
            Bitmap bitmap = null;
            try {
                mUrl = params[0];
                if(true == TextUtils.isEmpty(mUrl)) {
                    return null;
                }
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpGet request = new HttpGet(mUrl);
                HttpResponse response = httpClient.execute(request);
                InputStream is = response.getEntity().getContent();
                bitmap = BitmapFactory.decodeStream(is);
                httpClient.getConnectionManager().shutdown();
                if(bitmap != null)
                {
                    Cache cache = new Cache(mContext);
                    cache.put(mUrl, bitmap, -1702967296, Cache.CACHE_SAVE_TYPE_STORAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) { 
            // This runs on the UI thread after doInBackground. mUrl was set there, so it matches
            // the key that getDrawable registered.
            MyDrawable drawable = URLImageParser.this.mDrawables.get(mUrl);
            if (bitmap == null) {
                setBitmap(drawable, BitmapFactory.decodeResource(mContainer.getResources(), R.drawable.image_blank_failed));
            }
            else {
                setBitmap(drawable, bitmap);
            }
        }
     }
}
