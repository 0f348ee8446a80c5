/*
 * Feeds a text result that matches nothing back to the find-answer screen. It then expects the
 * screen to finish and start DialogNotFound.
 */
package com.rentarex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.rentarex.client.Screens;
import com.rentarex.client.compent.ActivityFindAnswer;
import com.rentarex.client.compent.DialogNotFound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentFindAnswerSearchTest {
	@Test
	public void noSearchResultOpensDialogNotFound() throws Exception {
		Screens.start();
		ActivityFindAnswer activity = Robolectric.buildActivity(ActivityFindAnswer.class).setup().get();
		// Setup makes the screen start a child activity, and that intent is reused so the result
		// below counts as that request's reply.
		Intent ocr = shadowOf(activity).getNextStartedActivity();
		// The text is meant to match no item, so the search comes back empty.
		shadowOf(activity).receiveResult(ocr, Activity.RESULT_OK, new Intent().putExtra("result", "Zzzz qqqq xxxx wwww"));
		// Finishing is the sign that the empty search was handled.
		Screens.until(activity::isFinishing);
		assertEquals(DialogNotFound.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
