/*
 * Checks three refusals on the login screen: empty fields, a wrong password and a teacher account.
 * Each one leaves its own toast, and the screen stays open.
 */
package com.rentarex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
	@Test
	public void loginRefusesEmptyFieldsWrongPasswordsAndTeachers() throws Exception {
		ActivityLogin login = Screens.login("", "", false);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login = Screens.login("student", "654321", false);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// After a failed login, the button shows its normal label again.
		assertEquals("登录", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
		login = Screens.login("teacher", "123456", false);
		assertEquals("请使用学生账号登陆", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}
}
