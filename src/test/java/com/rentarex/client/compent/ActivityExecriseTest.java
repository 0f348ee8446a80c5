/*
 * Opens exercise i1, checks that committing with no answer is refused, answers and commits, reads
 * the explanation, and then loads one more exercise. The second test opens an id for which no
 * exercise loads and checks that the commit button stays disabled.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentarex.client.R;
import com.rentarex.client.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityExecriseTest {
	@Test
	public void checksAnExerciseThenGivesOneMore() throws Exception {
		Screens.login("student", "123456", false);
		ActivityExecrise exercise = Robolectric.buildActivity(ActivityExecrise.class, new Intent().putExtra("id", "i1")).setup().get();
		// The options view exists only after the exercise has loaded.
		Screens.until(() -> exercise.findViewById(R.id.options) != null);
		assertTrue(stem(exercise).startsWith("I ___ already"));

		exercise.findViewById(R.id.btn_commit).performClick();
		// With no option chosen, commit is refused with a toast naming the first item.
		assertEquals("第1小题还未设置答案", ShadowToast.getTextOfLatestToast());

		((ViewGroup) exercise.findViewById(R.id.options)).getChildAt(1).performClick();
		exercise.findViewById(R.id.btn_commit).performClick();
		// The do-one-more button shows only after the commit has been checked.
		Screens.until(() -> exercise.findViewById(R.id.btn_do_one_more).isShown());
		assertEquals("already 用现在完成时, 主语 I 用 have", ((TextView) exercise.findViewById(R.id.item_exp)).getText().toString());

		exercise.findViewById(R.id.btn_do_one_more).performClick();
		// A new exercise counts as loaded when commit shows again and the stem area exists.
		Screens.until(() -> exercise.findViewById(R.id.btn_commit).isShown() && exercise.findViewById(R.id.top_content) != null);
		assertTrue(stem(exercise).startsWith("He ___ to school"));
	}

	@Test
	public void commitStaysOffWhenNoExerciseLoaded() throws Exception {
		Screens.login("student", "123456", false);
		// No exercise is loaded for the id "none".
		ActivityExecrise exercise = Robolectric.buildActivity(ActivityExecrise.class, new Intent().putExtra("id", "none")).setup().get();
		Screens.until(() -> exercise.findViewById(R.id.exercise_error).isShown());
		assertFalse(exercise.findViewById(R.id.btn_commit).isEnabled());
	}

	/**
	 * The stem is the first child of top_content.
	 */
	private static String stem(Activity activity) {
		return ((TextView) ((ViewGroup) activity.findViewById(R.id.top_content)).getChildAt(0)).getText().toString();
	}
}
