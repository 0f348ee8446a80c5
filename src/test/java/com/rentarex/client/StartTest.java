/*
 * Runs ActivityFlash with its requests held back and prints the texts of its first screen while
 * loading is still visible. It then releases the requests, checks that a guest is sent on to
 * ActivityLogin, and prints that screen too.
 */
package com.rentarex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.Servers;

/** The start as the host runs it: prints what the first screen shows, and the screen a guest goes on to. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void flashShowsLoadingUnderQishiThenLoginForAGuest() throws Exception {
		Servers.start();
		// the requests wait until the first screen has been looked at
		List<Runnable> held = new ArrayList<>();
		// Each AsyncTask's work is collected here instead of running, so the first screen is seen
		// before any reply.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity flash = Robolectric.setupActivity(ActivityFlash.class);
		assertTrue(flash.getApplication() instanceof Qishi);
		View loading = flash.findViewById(R.id.loading);
		assertEquals(View.VISIBLE, loading.getVisibility());
		print("First screen", flash);

		// Switching to direct execution before running the held work means any task it starts runs
		// at once instead of being held.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Runnable request : held) {
			request.run();
		}
		// One second of main-looper time delivers the results and any delayed steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, loading.getVisibility());
		Intent next = shadowOf(flash).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
		// The login screen is built from the very intent the flash screen sent.
		print("Then", Robolectric.buildActivity(ActivityLogin.class, next).setup().get());
	}

	private static void print(String title, Activity activity) {
		StringBuilder out = new StringBuilder(title + " (" + activity.getClass().getSimpleName() + "):\n");
		texts(activity.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	/**
	 * Walks the view tree depth first and skips any view that is not shown, along with its
	 * children. A TextView contributes its text, or its hint when the text is empty, one line
	 * each; views with neither add nothing.
	 */
	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				out.append("  ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
