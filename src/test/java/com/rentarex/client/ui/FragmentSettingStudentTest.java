/*
 * Works the student settings tab of the main screen. The first test removes a teacher by tapping
 * its tagged row, sends an add request by user name, and logs out. Each step is confirmed through
 * a toast, the shared Qishi user, or the activity started. The second test closes the screen while
 * the add request is held back, then waits for a later request to show that the late reply did no
 * harm.
 */
package com.rentarex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;

import com.rentarex.client.ActivityLogin;
import com.rentarex.client.ActivityMain;
import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.Screens;
import com.rentarex.client.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingStudentTest {
	@Test
	public void removesAndAddsATeacherThenLogsOut() throws Exception {
		Screens.login("student", "123456", false);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("设置");
		// The tab's content is built after the switch, so its list is polled for.
		Screens.until(() -> main.findViewById(R.id.teacher_list) != null);
		View list = main.findViewById(R.id.teacher_list);

		// Rows are tagged with the teacher's user name; the wait ends once the reply rebuilds the
		// list without teacher2.
		list.findViewWithTag("teacher2").performClick();
		Screens.until(() -> list.findViewWithTag("teacher2") == null);
		assertEquals("成功移除老师", ShadowToast.getTextOfLatestToast());
		// The signed-in user's teacher map must keep "teacher" and lose only "teacher2".
		assertTrue(Qishi.instance(main).getMe().toStudent().teachers.containsKey("teacher"));
		assertNull(Qishi.instance(main).getMe().toStudent().teachers.get("teacher2"));

		((EditText) main.findViewById(R.id.edit_teacher_username)).setText("teacher2");
		main.findViewById(R.id.btn_add_teacher).performClick();
		// The add button turning clickable again is taken as the sign that the request's reply
		// came back.
		Screens.until(() -> main.findViewById(R.id.btn_add_teacher).isClickable());
		assertEquals("已将请求发送给老师，请等待老师同意", ShadowToast.getTextOfLatestToast());

		// Logging out must reset the role to guest, finish the screen and start the login screen.
		main.findViewById(R.id.btn_exit).performClick();
		Screens.until(main::isFinishing);
		assertEquals(User.USER_ROLE_GUEST, Qishi.instance(main).getMe().role);
		assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTeacherRequestReplyThatComesAfterTheScreenClosedIsDropped() throws Exception {
		Screens.login("student", "123456", false);
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("设置");
		Screens.until(() -> main.get().findViewById(R.id.btn_add_teacher) != null);
		// requests run one at a time: this holds the request back until the screen has closed
		CountDownLatch hold = Screens.hold();
		((EditText) main.get().findViewById(R.id.edit_teacher_username)).setText("teacher2");
		// The add request is sent now but waits behind the latch.
		main.get().findViewById(R.id.btn_add_teacher).performClick();
		main.pause().stop().destroy();
		hold.countDown();
		final boolean[] last = new boolean[1];
		// Because replies come in order, reaching this one means the held reply reached the
		// destroyed screen and was handled without failing.
		Qishi.instance(main.get()).getApi().getPaperList((ok, message, data, tag) -> last[0] = true);
		Screens.until(() -> last[0]);
	}
}
