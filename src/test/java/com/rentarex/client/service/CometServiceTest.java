/*
 * Checks that the comet service, started while a student is signed in, broadcasts a positive count
 * on the update action, and that it stops itself once the signed-in user is replaced by a new
 * User. A receiver registered for that action copies the "count" extra into a field. The test
 * polls that field, swaps the user, and then runs the main looper forward before checking that the
 * service stopped itself.
 */
package com.rentarex.client.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.Screens;
import com.rentarex.client.model.User;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CometServiceTest {
	/**
	 * The value -1 stands both for "nothing received" and for the extra's default, so the wait
	 * below ends only on a real positive count.
	 */
	private int mCount = -1;

	@Test
	public void broadcastsTheUndonePapersWhileAStudentIsSignedIn() throws Exception {
		Screens.login("student", "123456", false);
		Context app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				mCount = intent.getIntExtra("count", -1);
			}
		}, new IntentFilter(app.getString(R.string.broadcast_action_user_undo_paper_update)));

		CometService service = Robolectric.buildService(CometService.class).create().startCommand(0, 1).get();
		Screens.until(() -> mCount > 0);

		Qishi.instance(app).setUser(new User());
		// Runs main-looper tasks that fall due within the next minute, so delayed work posted by
		// the service gets its turn before the check.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
