/*
 * Opens item i1 and checks its type, explanation and knowledge-point path, then follows the path
 * to DialogKnowledgePoint. The second test checks that a guest asking for more exercise is sent to
 * ActivityRegister. The third test uses Screens.hold to order the serial requests so the book logo
 * arrives after the screen is destroyed, and checks that the logo is still cached.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentarex.client.ActivityRegister;
import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.Screens;
import com.rentarex.client.model.User;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ActivityItemTest {
	@Test
	public void showsTheItemAndItsKnowledgePoint() throws Exception {
		Screens.login("student", "123456", false);
		ActivityItem item = Robolectric.buildActivity(ActivityItem.class, new Intent().putExtra("id", "i1")).setup().get();
		Screens.until(() -> item.findViewById(R.id.item_content).isShown());
		assertEquals("单选", ((TextView) item.findViewById(R.id.item_type)).getText().toString());
		assertEquals("yesterday 用一般过去时", ((TextView) item.findViewById(R.id.item_exp)).getText().toString());
		ViewGroup kps = (ViewGroup) item.findViewById(R.id.knowledgepoint_list);
		// The path's parts are joined with "  >>  ".
		assertEquals("语法  >>  时态  >>  一般过去时", ((TextView) kps.getChildAt(0)).getText().toString());

		kps.getChildAt(0).performClick();
		Intent next = shadowOf(item).getNextStartedActivity();
		// The dialog is built from the intent the item screen started.
		DialogKnowledgePoint kp = Robolectric.buildActivity(DialogKnowledgePoint.class, next).setup().get();
		Screens.until(() -> kp.findViewById(R.id.kp_content).isShown());
		assertEquals("表示过去发生的动作", ((TextView) kp.findViewById(R.id.knowledge_point_description)).getText().toString());
		ViewGroup related = (ViewGroup) kp.findViewById(R.id.related_knowledge_points);
		assertEquals("语法  >>  时态  >>  现在完成时", ((TextView) related.getChildAt(0)).getText().toString());
	}

	@Test
	public void moreExerciseAsksAGuestToRegister() throws Exception {
		Screens.start();
		// what the start screen stores for a visitor without a session
		Qishi.instance(RuntimeEnvironment.getApplication()).setUser(User.parseUser(new JSONObject("{role:4}")));
		ActivityItem item = Robolectric.buildActivity(ActivityItem.class, new Intent().putExtra("id", "i2")).setup().get();
		Screens.until(() -> item.findViewById(R.id.item_content).isShown());
		item.findViewById(R.id.btn_more_exercise).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityRegister.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBookLogoThatComesAfterTheScreenClosedIsStillCached() throws Exception {
		Screens.login("student", "123456", false);
		// requests run one at a time: the item's one goes between these two, the logo's after them
		CountDownLatch first = Screens.hold(), logo;
		ActivityController<ActivityItem> item = Robolectric.buildActivity(ActivityItem.class, new Intent().putExtra("id", "i1")).setup();
		// Queued after the item's request, so the logo request that the loaded item starts has to
		// wait behind this latch.
		logo = Screens.hold();
		// Releasing the first hold lets the item's request run; the logo request stays blocked.
		first.countDown();
		Screens.until(() -> item.get().findViewById(R.id.item_content).isShown());
		// The screen is destroyed before the logo request runs.
		item.pause().stop().destroy();
		logo.countDown();
		Qishi app = (Qishi) RuntimeEnvironment.getApplication();
		// The logo still reaches the application's cache, within about 10 s.
		Screens.until(() -> app.getCache().getBitmap("book.png") != null);
	}
}
