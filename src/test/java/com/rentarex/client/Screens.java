/*
 * Test helpers that drive the app's screens while the stub server answers on real threads. until()
 * polls a condition and runs the main looper between checks, hold() blocks the app's serial
 * request executor, and login() fills in and submits the login form.
 */
package com.rentarex.client;

import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.Servers;

/** Drives the app's screens against the replacement server; replies come from real threads. */
public class Screens {
	/**
	 * Starts the server. Also inflates one ProgressBar with the application's resources: under
	 * Robolectric the first one inflated in an AppCompat activity loads its drawable class through the
	 * system class loader and fails.
	 */
	public static void start() {
		Servers.start();
		new ProgressBar(RuntimeEnvironment.getApplication());
	}

	/**
	 * Makes up to 500 passes of a 20 ms sleep, each followed by letting the main looper run what
	 * falls due in the next 100 ms of its clock. Replies posted from the server threads therefore
	 * get handled, and the assert fails the test after about 10 s of waiting.
	 */
	public static void until(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 500 && !cond.call(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(cond.call());
	}

	/** Holds back the app's requests, which run one at a time, until the returned latch is counted down. */
	public static CountDownLatch hold() {
		CountDownLatch hold = new CountDownLatch(1);
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time, so every request queued after this
		// one waits until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } });
		return hold;
	}

	/** Signs in through the login screen and returns it, finished or not. */
	public static ActivityLogin login(String user, String pswd, boolean remember) throws Exception {
		// Every sign-in starts the server and prepares the ProgressBar first.
		start();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.edit_user_id)).setText(user);
		((EditText) login.findViewById(R.id.edit_user_pswd)).setText(pswd);
		// The box is clicked once when remembering and twice otherwise, so the two cases leave it
		// in opposite states.
		login.findViewById(R.id.save_pswd).performClick();
		if (!remember) {
			login.findViewById(R.id.save_pswd).performClick();
		}
		login.findViewById(R.id.btn_login).performClick();
		// Returns once the login button accepts clicks again, after the reply has been handled.
		until(() -> login.findViewById(R.id.btn_login).isClickable());
		return login;
	}
}
