/*
 * Goes through the registration form's checks in order: a missing field, a password mismatch and
 * an unaccepted agreement, each with its own toast. It then opens and accepts the user agreement,
 * is refused for a name already taken, and finally registers a unique name and closes the screen
 * from the success dialog.
 */
package com.rentarex.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterTest {
	@Before
	public void start() {
		Screens.start();
	}

	private ActivityRegister mActivity;

	/**
	 * The password is always "secret" and the mail address is derived from the user name, so
	 * pswdConfirm alone decides whether the two passwords match.
	 */
	private void fill(String userName, String pswdConfirm) {
		String[] values = { userName, userName + "@example.com", "secret", pswdConfirm, "新同学" };
		int[] ids = { R.id.edit_user_username, R.id.edit_user_mail, R.id.edit_user_pswd, R.id.edit_user_pswd_confirm,
				R.id.edit_user_name };
		for (int i = 0; i < ids.length; i++) {
			((EditText) mActivity.findViewById(ids[i])).setText(values[i]);
		}
		mActivity.findViewById(R.id.btn_register_student).performClick();
	}

	@Test
	public void checksTheFormThenRegisters() throws Exception {
		mActivity = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		// The empty user name leaves a field blank.
		fill("", "secret");
		assertEquals("请完整填写各输入条目", ShadowToast.getTextOfLatestToast());
		fill("newbie", "other");
		assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		fill("newbie", "secret");
		assertEquals("请先确认同意用户协议", ShadowToast.getTextOfLatestToast());

		// The agreement opens as a fragment tagged user_agreement.
		mActivity.findViewById(R.id.btn_user_agreement).performClick();
		Screens.until(() -> mActivity.getSupportFragmentManager().findFragmentByTag("user_agreement") != null);

		mActivity.findViewById(R.id.agree).performClick();
		// The stub server already knows "student", so this request is refused.
		fill("student", "secret");
		// The button shows again once the reply has been handled.
		Screens.until(() -> mActivity.findViewById(R.id.btn_register_student).isShown());
		assertEquals("用户名或邮箱已被注册", ShadowToast.getTextOfLatestToast());

		// nanoTime gives a name the server has not seen.
		fill("newbie" + System.nanoTime(), "secret");
		Screens.until(() -> mActivity.findViewById(R.id.btn_register_student).isShown());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注册成功", shadowOf(done).getTitle().toString());
		// The success dialog's positive button finishes the screen.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(mActivity::isFinishing);
	}
}
