/*
 * Checks that SuperTextView lays its text out in a DummyStaticLayout of the measured width,
 * wrapped onto several lines.
 */
package com.zalbevo.superview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.DummyStaticLayout;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics measure text for real, so the line count is meaningful.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuperTextViewTest {

    @Test
    public void laysTheTextOutInItsOwnStaticLayout() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SuperTextView text = new SuperTextView(activity, null);
        text.setText("Global warming could soon turn the global climate into a new ice age, say scientists.");
        // Exactly 200 pixels wide with unbounded height, so the sentence must wrap.
        text.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(text.getLayout() instanceof DummyStaticLayout);
        assertEquals(200, text.getLayout().getWidth());
        // More than two lines shows the layout wraps at that width.
        assertTrue(text.getLayout().getLineCount() > 2);
    }
}
