/*
 * Signs in as a student, then selects every tab of ActivityMain in turn. For each tab it checks
 * that the action-bar title equals the tab tag and that the fragment class in that position is
 * shown and resumed. Last, it waits for the tip marker on the paper tab.
 */
package com.rentarex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.rentarex.client.ui.FragmentFindAnswer;
import com.rentarex.client.ui.FragmentPaper;
import com.rentarex.client.ui.FragmentSettingStudent;
import com.rentarex.client.ui.FragmentStatusBar;
import com.rentarex.client.ui.FragmentStatusMyMisakes;
import com.rentarex.client.ui.FragmentStatusPie;
import com.rentarex.client.ui.FragmentSuit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	@Test
	public void opensEveryScreenFromItsTabAndShowsTheUndonePapers() throws Exception {
		Class<?>[] screens = { FragmentFindAnswer.class, FragmentPaper.class, FragmentSuit.class, FragmentStatusBar.class,
				FragmentStatusPie.class, FragmentStatusMyMisakes.class, FragmentSettingStudent.class };
		Screens.login("student", "123456", false);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.txt_title);

		// The screens array lists the fragment classes in the same order as the tabs.
		for (int i = 0; i < screens.length; i++) {
			tabs.setCurrentTab(i);
			String tag = tabs.getCurrentTabTag();
			assertEquals(tag, title.getText().toString());
			// The fragment transaction for a tab runs asynchronously, so the test waits for the
			// tag to appear.
			Screens.until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
			assertEquals(screens[i], shown.getClass());
			assertTrue(shown.isResumed());
		}

		View paperTab = shadowOf(shadowOf(tabs).getSpecByTag("试卷")).getIndicatorAsView();
		// The tip is expected to appear once the undone papers have loaded from the server.
		Screens.until(() -> paperTab.findViewById(R.id.tv_tip_container).getVisibility() == View.VISIBLE);
	}
}
