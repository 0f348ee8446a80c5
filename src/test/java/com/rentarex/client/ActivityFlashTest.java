/*
 * Signs in with the password remembered, then starts ActivityFlash and checks that it goes
 * straight to ActivityMain and starts CometService. It also checks that a new login screen comes
 * up with the saved password filled in.
 */
package com.rentarex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.rentarex.client.service.CometService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityFlashTest {
	@Before
	public void start() {
		Screens.start();
	}

	/**
	 * Waits until the activity has started something, then returns that component's class name.
	 */
	private static String started(ShadowActivity s) throws Exception {
		Screens.until(() -> s.peekNextStartedActivity() != null);
		return s.getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void signedInStudentIsSentToMain() throws Exception {
		ActivityLogin login = Screens.login("student", "123456", true);
		assertTrue(login.isFinishing());
		assertEquals(ActivityMain.class.getName(), started(shadowOf(login)));

		// Clearing the services first means the one found below was started by the flash screen.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		ActivityFlash flash = Robolectric.buildActivity(ActivityFlash.class).setup().get();
		assertEquals(ActivityMain.class.getName(), started(shadowOf(flash)));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CometService.class.getName(), service.getComponent().getClassName());

		// The password reappears only because the login above asked to remember it.
		ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals("123456", ((EditText) again.findViewById(R.id.edit_user_pswd)).getText().toString());
	}
}
