/*
 * Buys suit s1 for the student and opens the suit tab, where the suit must show as a single row.
 * Tapping its open button must start ActivitySuit, which is built from the captured intent. The
 * suit screen's paper row must then start ActivityPaper for p3. started polls the intents an
 * activity started until one targets the wanted class.
 */
package com.rentarex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentarex.client.ActivityMain;
import com.rentarex.client.R;
import com.rentarex.client.Screens;
import com.rentarex.client.compent.ActivityPaper;
import com.rentarex.client.compent.ActivitySuit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.Servers;

@RunWith(RobolectricTestRunner.class)
public class FragmentSuitTest {
	@Test
	public void opensASuitAndThenItsPaper() throws Exception {
		Screens.login("student", "123456", false);
		Servers.buySuit("student", "s1");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		// The tab's list appears after the switch and fills from the server later, so both are
		// polled.
		Screens.until(() -> main.findViewById(R.id.suit_list) != null && list(main).getAdapter().getCount() == 1);
		View row = row(main);
		assertEquals("中考听力套题", ((TextView) row.findViewById(R.id.suit_name)).getText().toString());
		row.findViewById(R.id.btn_open_suit).performClick();

		// Robolectric does not launch started activities, so the suit screen is built by hand from
		// the captured intent.
		ActivitySuit suit = Robolectric.buildActivity(ActivitySuit.class, started(main, ActivitySuit.class)).setup().get();
		Screens.until(() -> list(suit).getAdapter().getCount() == 1);
		row = row(suit);
		assertEquals("听力套题一", ((TextView) row.findViewById(R.id.suit_paper_name)).getText().toString());
		row.findViewById(R.id.btn_doit).performClick();

		assertEquals("p3", started(suit, ActivityPaper.class).getStringExtra("id"));
	}

	/** The next intent this activity started for that class (others started before are skipped). */
	private static Intent started(Activity activity, Class<?> c) throws Exception {
		final Intent[] found = new Intent[1];
		Screens.until(() -> {
			// Each poll reads at most one intent and discards those for other classes; once a
			// match is found, no further intents are read.
			Intent next = found[0] == null ? shadowOf(activity).getNextStartedActivity() : null;
			if (next != null && c.getName().equals(next.getComponent().getClassName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.suit_list);
	}

	private static View row(Activity activity) {
		// Builds the first row straight from the adapter, since the ListView may have laid out no
		// children.
		return list(activity).getAdapter().getView(0, null, list(activity));
	}
}
