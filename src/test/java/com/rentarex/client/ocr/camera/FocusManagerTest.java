/*
 * Checks that FocusManager, on a camera set to auto focus, calls takePhoto exactly once when
 * take() is asked while autofocus keeps failing, and not again after two more seconds. Each of
 * seven rounds runs 400 ms of main looper time and then reports a failed focus, with take() called
 * before the last round.
 */
package com.rentarex.client.ocr.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FocusManagerTest {
	/**
	 * Counts takePhoto calls made through the callback.
	 */
	private int mTaken;

	@Test
	public void aShotAfterTheFocusKeepsFailingIsTakenOnce() {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		camera.setParameters(parameters);
		FocusManager focus = new FocusManager(RuntimeEnvironment.getApplication(), camera, new FocusManager.FocusCallback() {
			@Override
			public void takePhoto() {
				mTaken++;
			}

			@Override
			public void focusFailed() {
			}
		});
		focus.focus();
		for (int i = 0; i < 7; i++) {
			if (i == 6) {
				focus.take();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			shadowOf(camera).invokeAutoFocusCallback(false, camera);
		}
		assertEquals(1, mTaken);
		// Two more seconds with no focus callbacks must not bring a second shot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, mTaken);
	}
}
