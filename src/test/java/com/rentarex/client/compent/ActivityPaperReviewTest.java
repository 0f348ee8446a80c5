/*
 * Logs in, submits answers for paper p1 through the Api and waits for that callback, then opens
 * the review screen for the same paper. The submit must finish first because the review reads the
 * stored answers. The test checks that the first item's two options are drawn in different marking
 * colours, that paging back from the first item only shows a toast, and that paging forward shows
 * the second item's explanation.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityPaperReviewTest {
	@Test
	public void pagesThroughTheItemsMarkingTheSubmittedAnswers() throws Exception {
		Screens.login("student", "123456", false);
		// One-element array so the lambda callback can record the outcome, which Screens.until
		// then polls.
		final boolean[] sent = new boolean[1];
		Qishi.instance(RuntimeEnvironment.getApplication()).getApi().commitPaperAnswer("p1",
				new JSONObject("{i1:[0],i2:[0],i3:['play','gets'],i4:[0,1]}"), (ok, message, data, tag) -> sent[0] = ok);
		Screens.until(() -> sent[0]);

		ActivityPaperReview review = Robolectric.buildActivity(ActivityPaperReview.class,
				new Intent().putExtra("id", "p1").putExtra("name", "时态练习")).setup().get();
		// The options view exists only once the first item has loaded, so both conditions are
		// awaited before it is looked up.
		Screens.until(() -> "1/4".equals(text(review, R.id.text_info)) && review.findViewById(R.id.options) != null);
		ViewGroup options = (ViewGroup) review.findViewById(R.id.options);
		assertEquals(0xffc62828, ((TextView) options.getChildAt(0)).getCurrentTextColor());
		assertEquals(0xff2e7d32, ((TextView) options.getChildAt(1)).getCurrentTextColor());

		review.onFlipLast();
		assertEquals("已经是第一题", ShadowToast.getTextOfLatestToast());
		review.onFlipNext();
		Screens.until(() -> "2/4".equals(text(review, R.id.text_info))
				&& "already 用现在完成时, 主语 I 用 have".equals(text(review, R.id.item_exp)));
	}

	private static String text(ActivityPaperReview review, int id) {
		return ((TextView) review.findViewById(id)).getText().toString();
	}
}
