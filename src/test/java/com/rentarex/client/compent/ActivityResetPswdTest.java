/*
 * Checks that the password reset screen refuses an email that is not registered, showing a toast
 * and staying open, and that a registered email completes the reset and closes the screen.
 * Screens.start runs before the test.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.rentarex.client.R;
import com.rentarex.client.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityResetPswdTest {
	@Before
	public void start() {
		Screens.start();
	}

	@Test
	public void sendsTheResetForARegisteredEmailOnly() throws Exception {
		ActivityResetPswd reset = Robolectric.buildActivity(ActivityResetPswd.class).setup().get();
		EditText email = (EditText) reset.findViewById(R.id.edit_user_email);
		email.setText("nobody@example.com");
		reset.findViewById(R.id.btn_reset).performClick();
		// The request is asynchronous; the wait ends once item_content is shown again, and only
		// then is the refusal toast read.
		Screens.until(() -> reset.findViewById(R.id.item_content).isShown());
		assertEquals("该邮箱还没有注册", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());

		email.setText("student@example.com");
		reset.findViewById(R.id.btn_reset).performClick();
		// With a registered email the screen finishes itself, and the toast starts with the
		// success text.
		Screens.until(reset::isFinishing);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码重置成功"));
	}
}
