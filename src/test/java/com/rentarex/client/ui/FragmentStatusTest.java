/*
 * Tests the status tabs of the main screen: bars on tab 3, pie on tab 4 and mistakes on tab 5.
 * Each test answers items as its own student through the shared Api, builds the main screen and
 * opens a tab with openTab. drawPages waits until the pager has one chart fragment per page and
 * draws each chart onto a bitmap canvas. texts flattens that canvas's text history into a
 * "|"-joined string for the asserts to search. The helper call turns any Api callback into a
 * blocking step that fails the test unless the reply is ok.
 */
package com.rentarex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentarex.client.ActivityMain;
import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.Screens;
import com.rentarex.client.compent.ActivityItem;
import com.rentarex.client.protocol.Api;
import com.rentarex.client.protocol.BaseApi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The status tabs of the main screen against the replacement server, each with a new student of its own. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStatusTest {
	/**
	 * The running application is the Qishi instance, so this Api is the one the screens use too.
	 */
	private final Qishi app = (Qishi) RuntimeEnvironment.getApplication();
	private final Api api = app.getApi();

	/**
	 * Lets a lambda pass the callback to any Api method, so call can wait on the reply.
	 */
	interface Call { void send(BaseApi.ApiCallback cb) throws Exception; }

	@Before
	public void start() {
		Screens.start();
	}

	/**
	 * The first slot stays null until the callback runs; a failed reply trips the assert, and the
	 * data is returned cast to JSONObject.
	 */
	private static JSONObject call(Call c) throws Exception {
		final Object[] r = new Object[2];
		c.send((ok, message, data, tag) -> { r[0] = ok; r[1] = data; });
		Screens.until(() -> r[0] != null);
		assertEquals(true, r[0]);
		return (JSONObject) r[1];
	}

	/** Registers a new student, signs in on the login screen, then answers items ("i1", "B", ...). */
	private void student(String name, String... answers) throws Exception {
		// The name also builds the email and the nickname, so each test's student is distinct.
		call(cb -> api.register(name, name + "@example.com", "123456", name, "", "", cb));
		Screens.login(name, "123456", false);
		// Answers come as id/answer pairs; an odd count makes answers[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < answers.length; i += 2) {
			String id = answers[i], answer = answers[i + 1];
			call(cb -> api.checkAnswer(id, new JSONArray().put(answer), cb));
		}
	}

	/**
	 * Idling runs the tab's fragment transaction, so the fragment tagged with the title can be
	 * found.
	 */
	private static Fragment openTab(ActivityController<ActivityMain> main, int tab, String title) {
		((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		return main.get().getSupportFragmentManager().findFragmentByTag(title);
	}

	private static List<View> charts(Fragment screen) {
		List<View> charts = new ArrayList<View>();
		// The child fragment list can hold null slots, so they are skipped.
		for (Fragment page : screen.getChildFragmentManager().getFragments())
			if (page != null)
				charts.add(page.getView());
		return charts;
	}

	/** Draws each chart page of the screen once it has one per pager page. */
	private static List<ShadowCanvas> drawPages(Fragment screen) throws Exception {
		ViewPager pager = (ViewPager) screen.getView().findViewById(R.id.view_paper);
		// Drawing before every page has its chart would miss pages, so both counts are awaited.
		Screens.until(() -> pager.getAdapter().getCount() > 0 && charts(screen).size() == pager.getAdapter().getCount());
		List<ShadowCanvas> pages = new ArrayList<ShadowCanvas>();
		for (View chart : charts(screen)) {
			// The chart must already be laid out, as createBitmap rejects a zero width or height.
			Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
			chart.draw(canvas);
			// The shadow records the text and arcs drawn, which texts and getDrawnArc read back.
			pages.add(shadowOf(canvas));
		}
		return pages;
	}

	private static String texts(ShadowCanvas page) {
		// Drawn texts "a" then "b" give "|a|b|", so the asserts can match whole labels in a row.
		StringBuilder out = new StringBuilder("|");
		for (int i = 0; i < page.getTextHistoryCount(); i++)
			out.append(page.getDrawnTextEvent(i).text).append('|');
		return out.toString();
	}

	@Test
	public void barsShowTouchedAndWrongCountsPerKnowledgeType() throws Exception {
		// i1 (k3) wrong, i2 (k4) right, i3 (k6, k3) wrong, i4 (k7) wrong: 语法(词法) k3 2/2, k4 1/0; 词汇 k6 1/1, k7 1/1
		student("chartsbar", "i1", "A", "i2", "A", "i3", "x", "i4", "C");
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		String all = "";
		// Pages come in whatever order the pager's fragments are listed, so their texts are joined
		// and searched as one.
		for (ShadowCanvas page : drawPages(openTab(main, 3, "统计")))
			all += texts(page);
		// Title, truncated type labels, counts, then the legend, as in the expected sums above.
		assertTrue(all, all.contains("|语法(词法)现状|一般过…|现在完…|2|1|2|0|正确数量|错误数量|"));
		assertTrue(all, all.contains("|词汇现状|动词短语|日常用语|1|1|1|1|"));
	}

	@Test
	public void pieShowsWrongSharesAndATapPullsOutTheSlice() throws Exception {
		student("chartspie", "i1", "A", "i2", "A", "i3", "x", "i4", "C");
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		Fragment screen = openTab(main, 4, "分布");
		List<ShadowCanvas> pages = drawPages(screen);
		String all = texts(pages.get(0)) + texts(pages.get(1));
		// k4 has no wrong answer: its share floors at 1%
		assertTrue(all, all.contains("|语法(词法)现状|现在完成时 1%|一般过去时 100%|"));
		assertTrue(all, all.contains("|词汇现状|动词短语 50%|日常用语 50%|"));

		// Page order is not fixed, so the vocabulary chart is found by its drawn title.
		int vocabulary = texts(pages.get(0)).contains("词汇") ? 0 : 1;
		View chart = charts(screen).get(vocabulary);
		ShadowCanvas.ArcPaintHistoryEvent slice = pages.get(vocabulary).getDrawnArc(0);
		// The tap lands mid-sweep at half the radius (a quarter of the width); for start 0 and
		// sweep 180 the angle is 90 degrees, straight below the centre as y grows downward.
		double mid = Math.toRadians(slice.startAngle + slice.sweepAngle / 2);
		float x = slice.oval.centerX() + (float) Math.cos(mid) * slice.oval.width() / 4;
		float y = slice.oval.centerY() + (float) Math.sin(mid) * slice.oval.width() / 4;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowCanvas redrawn = drawPages(screen).get(vocabulary);
		// After the tap, the first two slices' ovals differ by more than one pixel vertically, so
		// one slice was drawn away from the shared centre.
		assertNotEquals(redrawn.getDrawnArc(1).oval.centerY(), redrawn.getDrawnArc(0).oval.centerY(), 1f);
	}

	@Test
	public void tooLittlePracticeShowsTheErrorTextUntilChartsCanBeBuilt() throws Exception {
		// A single answer is too little practice, so the screen shows its error text.
		student("chartsnone", "i1", "A");
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		Fragment screen = openTab(main, 3, "统计");
		View error = screen.getView().findViewById(R.id.error);
		Screens.until(() -> error.getVisibility() == View.VISIBLE);
		assertTrue(((TextView) screen.getView().findViewById(R.id.error_text)).getText().toString().contains("数量太少"));

		call(cb -> api.checkAnswer("i2", new JSONArray().put("A"), cb));
		// Pausing and resuming is what makes the screen ask the server again.
		main.pause().resume();
		Screens.until(() -> error.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.content).getVisibility());
		// Two answers are enough for charts; here they fill one page.
		assertEquals(1, ((ViewPager) screen.getView().findViewById(R.id.view_paper)).getAdapter().getCount());
	}

	@Test
	public void chartsShowTheNewCountsWhenTheScreenComesBack() throws Exception {
		student("chartsagain", "i1", "A", "i2", "A");
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		Fragment bar = openTab(main, 3, "统计");
		// i1 answered wrong and i2 right give 1 touched, 1 touched, 1 wrong, 0 wrong.
		assertTrue(texts(drawPages(bar).get(0)).contains("|1|1|1|0|"));
		// A wrong answer to i2 makes it 2 touched and 1 wrong.
		call(cb -> api.checkAnswer("i2", new JSONArray().put("Z"), cb));
		main.pause().resume();
		// Replies come in the order asked, so once this one arrives the screen's reload reply has
		// been handled too.
		call(cb -> api.getStatus("chartsagain", cb));
		String all = texts(drawPages(bar).get(0));
		assertTrue(all, all.contains("|现在完…|一般过…|2|1|1|1|"));

		Fragment pie = openTab(main, 4, "分布");
		// i1 and i2 now have one wrong answer each, so each slice is 50%.
		assertTrue(texts(drawPages(pie).get(0)).contains(" 50%|"));
		call(cb -> api.checkAnswer("i1", new JSONArray().put("A"), cb));
		main.pause().resume();
		call(cb -> api.getStatus("chartsagain", cb));
		all = texts(drawPages(pie).get(0));
		// Another wrong i1 makes the split 2 to 1: 66.7%, accepted whether the chart truncates or
		// rounds.
		assertTrue(all, all.contains(" 66%|") || all.contains(" 67%|"));
	}

	@Test
	public void repliesThatComeAfterTheirTabWasLeftAreDropped() throws Exception {
		student("chartsleft", "i1", "A", "i2", "A", "i3", "x", "i4", "C");
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		FragmentTabHost tabs = (FragmentTabHost) main.get().findViewById(android.R.id.tabhost);
		// each status tab asks the server, then is left before the reply comes
		for (int tab = 3; tab <= 6; tab++)
			tabs.setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		// replies come in the order asked, so the tabs' ones are handled once this one is
		call(cb -> api.getStatus("chartsleft", cb));
		// Reopening the pie tab still yields its two pages, so the replies handled after each tab
		// was left did not disturb it.
		assertEquals(2, drawPages(openTab(main, 4, "分布")).size());
	}

	@Test
	public void failedRepliesThatComeAfterTheScreenClosedAreDropped() throws Exception {
		student("chartsgone");
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		// Signing out first makes every tab's request fail.
		call(api::logOut);
		// requests run one at a time: this holds the tabs' ones back until the screen has closed
		CountDownLatch hold = Screens.hold();
		FragmentTabHost tabs = (FragmentTabHost) main.get().findViewById(android.R.id.tabhost);
		for (int tab = 3; tab <= 5; tab++)
			tabs.setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
		main.pause().stop().destroy();
		hold.countDown();
		final boolean[] last = new boolean[1];
		// Reaching this reply shows the failed replies reached the destroyed screen and were
		// dropped without error.
		api.getStatus("chartsgone", (ok, message, data, tag) -> last[0] = true);
		Screens.until(() -> last[0]);
	}

	/**
	 * Presses near the bottom, moves up in 30 steps of 20 pixels to 600, and releases there,
	 * pulling far enough to trigger a load of more.
	 */
	private static void pullUp(PullToRefreshListView ptr) {
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		long now = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int d = 20; d <= 600; d += 20)
			ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y - d, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y - 600, 0));
	}

	@Test
	public void mistakesPageOnPullRetryAfterAFailureAndOpenTheTappedItem() throws Exception {
		// Five wrong answers make five mistakes, one more page than the first.
		student("chartsmiss", "i1", "Z", "i2", "Z", "i3", "Z", "i4", "Z", "i5", "Z");
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
		Fragment screen = openTab(main, 5, "错题");
		PullToRefreshListView ptr = (PullToRefreshListView) screen.getView().findViewById(R.id.listView);
		ListView list = ptr.getRefreshableView();
		// The first page holds 3 mistakes.
		Screens.until(() -> list.getAdapter().getCount() == 3);

		// a pull that fails (signed out) ends its refresh, so the next pull can retry
		call(api::logOut);
		// Scrolling to the last row lets the pull-up start from the list's end.
		list.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(ptr);
		assertTrue(ptr.isRefreshing());
		Screens.until(() -> !ptr.isRefreshing());
		// The failed load keeps the 3 items already shown.
		assertEquals(3, list.getAdapter().getCount());

		// Signing back in lets the next pull succeed.
		call(cb -> api.login("chartsmiss", "123456", cb));
		pullUp(ptr);
		Screens.until(() -> list.getAdapter().getCount() == 5);
		// After the last page the pull is turned off, as nothing more can load.
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());

		// newest first, 3 a page: i5, i4, i3 | i2, i1
		while (shadowOf(main.get()).getNextStartedActivity() != null);
		// Position 1 on the first page is i4 in the order above.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent item = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(ActivityItem.class.getName(), item.getComponent().getClassName());
		assertEquals("i4", item.getStringExtra("id"));
		// The wrong answer travels as a JSON object string, with the answers under "error_answer".
		assertEquals("[\"Z\"]", new JSONObject(item.getStringExtra("error_answer")).getJSONArray("error_answer").toString());
	}
}
