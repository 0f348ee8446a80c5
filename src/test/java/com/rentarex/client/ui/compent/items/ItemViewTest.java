/*
 * Checks that ItemView keeps answers given to setAnswer, whether they arrive after setData builds
 * the questions or before it. It also checks that showAnswer(false) blanks them. Answers are read
 * back through each question in mQuestions.
 */
package com.rentarex.client.ui.compent.items;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemViewTest {
	/**
	 * Two questions with three and two options; the stem is empty.
	 */
	private static final String ITEM = "{stem:'',qs:[{desc:'q1',opts:['a','b','c'],ans:'A'},{desc:'q2',opts:['a','b'],ans:'A'}]}";

	@Test
	public void answersSetAfterTheBuildOutliveARebuild() throws Exception {
		ItemView view = new ItemView(RuntimeEnvironment.getApplication(), null);
		view.setData(new JSONObject(ITEM));
		// One answer per question, in order.
		view.setAnswer(new JSONArray("['2','1']"));
		// The answers must still read back after showErrorAnswer(true).
		view.showErrorAnswer(true);
		assertEquals("2", view.mQuestions.get(0).getAnswer());
		assertEquals("1", view.mQuestions.get(1).getAnswer());
	}

	@Test
	public void answersSetBeforeTheBuildCanBeHidden() throws Exception {
		ItemView view = new ItemView(RuntimeEnvironment.getApplication(), null);
		view.setAnswer(new JSONArray("['2','1']"));
		view.setData(new JSONObject(ITEM));
		// Answers stored before the build are applied once the questions exist.
		assertEquals("2", view.mQuestions.get(0).getAnswer());
		// Hiding answers leaves each question reporting an empty answer.
		view.showAnswer(false);
		assertEquals("", view.mQuestions.get(0).getAnswer());
		assertEquals("", view.mQuestions.get(1).getAnswer());
	}
}
