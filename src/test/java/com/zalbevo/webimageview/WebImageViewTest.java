/*
 * Tests WebImageView in a plain activity. While loading it shows a blank placeholder; once loaded
 * it shows the bitmap and becomes clickable, and a tap opens ActivityZoomImage. A failed load
 * shows the failed placeholder, and a tap retries it. When reused, the view shows only the newer
 * URL's result. shownResource reports which drawable resource the view's first child ImageView was
 * created from.
 */
package com.zalbevo.webimageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.rallanix.lib_webimageview.R;
import com.rentarex.client.Screens;
import com.rallanix.zoomimage.ActivityZoomImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;


/** An item image as the item screens add it: loaded from the media host, retried on tap, zoomed on tap. */
@RunWith(RobolectricTestRunner.class)
public class WebImageViewTest {
    private Activity activity;
    private WebImageView view;

    @Before
    public void setUp() {
        Screens.start();
        activity = Robolectric.setupActivity(Activity.class);
        view = new WebImageView(activity, null);
        // Setting it as content gives the view a window, like an item screen would.
        activity.setContentView(view);
    }

    private int shownResource() {
        // Child 0 is the ImageView holding the placeholder or the loaded image.
        return shadowOf(((ImageView) view.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loadsTheImageAndOpensItZoomed() throws Exception {
        view.loadImage("http://media.example/data/img/p1.png");
        assertEquals(R.drawable.image_blank, shownResource());
        // Clickability is the sign that the load ended, with or without success.
        Screens.until(view::isClickable);
        // The stub image p1.png is 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap().getWidth());

        view.performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityZoomImage.class.getName(), zoom.getComponent().getClassName());
        // Started activities are not launched, so the zoom screen is built from the captured
        // intent.
        ActivityZoomImage zoomed = Robolectric.buildActivity(ActivityZoomImage.class, zoom).setup().get();
        View progress = zoomed.findViewById(R.id.progressBar);
        // The progress bar goes away once the zoom screen has its image.
        Screens.until(() -> progress.getVisibility() == View.GONE);
        assertNotNull(((ImageView) zoomed.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void failedLoadShowsFailureAndRetriesOnTap() throws Exception {
        // missing.png has no file behind it, so the load fails.
        view.loadImage("http://media.example/data/img/missing.png");
        Screens.until(view::isClickable);
        assertEquals(R.drawable.image_blank_failed, shownResource());

        view.performClick();
        // A tap disables the view and shows the blank placeholder while the retry runs.
        assertFalse(view.isClickable());
        assertEquals(R.drawable.image_blank, shownResource());
        Screens.until(view::isClickable);
        assertEquals(R.drawable.image_blank_failed, shownResource());
    }

    /** Reused for another item while the first image still loads: the first image is never shown. */
    @Test
    public void reusedViewShowsOnlyTheNewUrlsResult() throws Exception {
        List<Runnable> downloads = new ArrayList<>();
        // Async tasks are captured instead of run, so each download starts exactly when the test
        // chooses.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        view.loadImage("http://media.example/data/img/p1.png");
        // The first download runs on its own thread while the view is handed a new URL.
        Thread first = new Thread(downloads.get(0));
        first.start();
        view.loadImage("http://media.example/data/img/missing.png");
        // Joining, then idling, delivers the first result on the main thread after the URL
        // changed.
        first.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The view stays unclickable, so the first result was not taken.
        assertFalse(view.isClickable());

        // The second download fails, and only its outcome may show.
        new Thread(downloads.get(1)).start();
        Screens.until(view::isClickable);
        assertEquals(R.drawable.image_blank_failed, shownResource());
    }
}
