/*
 * Drives the paper tab of the main screen against server state prepared through Screens and
 * Servers. The first test buys suit s1 and commits answers for p3. It then checks how the list
 * count changes under the segment and the done/undone popup filters, and that buying from an
 * undone row shows a dialog. The second test closes the screen while the tab's list request is
 * held back. It proves the late reply was handled without failing by waiting for a later request's
 * reply.
 */
package com.rentarex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentarex.client.ActivityMain;
import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.CountDownLatch;

import stub.Servers;

@RunWith(RobolectricTestRunner.class)
public class FragmentPaperTest {
	@Test
	public void filtersThePapersBySuitAndByDone() throws Exception {
		Screens.login("student", "123456", false);
		Servers.buySuit("student", "s1");
		final boolean[] sent = new boolean[1];
		// Committing p3 first makes it a done paper, which is why the done filter below shows it
		// alone.
		Qishi.instance(RuntimeEnvironment.getApplication()).getApi().commitPaperAnswer("p3",
				new JSONObject("{i2:[0],i1:[1],i5:[2]}"), (ok, message, data, tag) -> sent[0] = ok);
		// The commit is asynchronous, so waiting for its ok keeps it from racing the list load
		// below.
		Screens.until(() -> sent[0]);

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// The tab's view appears after the switch and its list fills later from the server, so
		// both are polled; 3 is the full list for this student.
		Screens.until(() -> main.findViewById(R.id.paper_list) != null && list(main).getCount() == 3);

		((ViewGroup) main.findViewById(R.id.segment)).getChildAt(1).performClick();
		assertEquals(2, list(main).getCount());

		// Done rows carry a visible review button.
		pick(main, R.id.paper_type_did);
		View row = onlyRow(main);
		assertEquals("听力套题一", ((TextView) row.findViewById(R.id.paper_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_review).getVisibility());

		pick(main, R.id.paper_type_undo);
		row = onlyRow(main);
		assertEquals("听力套题二", ((TextView) row.findViewById(R.id.paper_name)).getText().toString());
		// Buying from the list is not done in the app; the dialog sends the student to the
		// website.
		row.findViewById(R.id.btn_buy_suit_paper).performClick();
		assertEquals("请登录示例网站购买套题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aListReplyThatComesAfterTheScreenClosedIsDropped() throws Exception {
		Screens.login("student", "123456", false);
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		// requests run one at a time: this holds the tab's one back until the screen has closed
		CountDownLatch hold = Screens.hold();
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Idling lets the tab switch send its list request, which then waits on the latch.
		shadowOf(Looper.getMainLooper()).idle();
		main.pause().stop().destroy();
		// The held request now completes against a destroyed screen.
		hold.countDown();
		final boolean[] last = new boolean[1];
		// Requests are served in order, so this reply comes only after the held one was handled;
		// reaching it shows the late reply was dropped quietly.
		Qishi.instance(RuntimeEnvironment.getApplication()).getApi().getPaperList((ok, message, data, tag) -> last[0] = true);
		Screens.until(() -> last[0]);
	}

	private static ListAdapter list(ActivityMain main) {
		return ((ListView) main.findViewById(R.id.paper_list)).getAdapter();
	}

	/**
	 * Asserts exactly one row, then builds it straight from the adapter, since the ListView may
	 * have laid out no children yet.
	 */
	private static View onlyRow(ActivityMain main) {
		assertEquals(1, list(main).getCount());
		return list(main).getView(0, null, (ListView) main.findViewById(R.id.paper_list));
	}

	/**
	 * Opens the filter popup through the first child of the action bar's menu_contenter, then taps
	 * the option with this id in the newest popup window.
	 */
	private static void pick(ActivityMain main, int id) {
		((ViewGroup) main.getSupportActionBar().getCustomView().findViewById(R.id.menu_contenter)).getChildAt(0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}
}
