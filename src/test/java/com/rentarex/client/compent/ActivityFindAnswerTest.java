/*
 * Feeds ActivityFindAnswer a recognised text that fails its check and expects DialogOcrFailed to
 * open next.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityFindAnswerTest {
	@Test
	public void recognisedTextFailingTheCheckOpensDialogOcrFailed() {
		ActivityFindAnswer activity = Robolectric.buildActivity(ActivityFindAnswer.class).setup().get();
		// Setting up the activity starts the recognition screen, whose result is returned below.
		Intent ocr = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(ocr, Activity.RESULT_OK, new Intent().putExtra("result", "1| ~ab. =: cd 42"));
		assertEquals(DialogOcrFailed.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
