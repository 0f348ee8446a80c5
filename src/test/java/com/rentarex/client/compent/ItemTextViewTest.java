/*
 * Checks how ItemTextView numbers underlined blanks. Counting starts at targetStart, and targetEnd
 * ends on the last number. A tap on a blank reports its number and label. setDecorAnswer replaces
 * a blank's text with the answer, or restores the label when given an empty string.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemTextViewTest {
	@Test
	public void numbersItsBlanksFromTargetStartAndShowsAnswersInThem() {
		ItemTextView view = new ItemTextView(RuntimeEnvironment.getApplication());
		// Starting at 3 with two blanks gives numbers 3 and 4, so targetEnd becomes 4.
		view.targetStart = 3;
		view.setText("He <u>&nbsp;(1)&nbsp;</u> and <u>(2)</u>.");
		assertEquals(4, view.targetEnd);

		final Object[] tap = new Object[2];
		view.setClickableSpanLinstener((target, prefix, x, y) -> { tap[0] = target; tap[1] = prefix; });
		tapAt(view, "(2)");
		assertEquals(4, tap[0]);
		assertEquals("(2)", tap[1]);

		// After the answer replaces the first blank, tapping the answer text still reports number
		// 3 and the original label "(1)".
		view.setDecorAnswer(3, "went");
		assertEquals("He \u00a0went\u00a0 and (2).", view.getText().toString());
		tapAt(view, "went");
		assertEquals(3, tap[0]);
		assertEquals("(1)", tap[1]);

		view.setDecorAnswer(3, "");
		assertEquals("He \u00a0(1)\u00a0 and (2).", view.getText().toString());
	}

	/**
	 * Clicks the clickable span covering the first occurrence of text directly, without going
	 * through touch handling.
	 */
	private static void tapAt(ItemTextView view, String text) {
		int at = view.getText().toString().indexOf(text);
		((Spanned) view.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(view);
	}
}
