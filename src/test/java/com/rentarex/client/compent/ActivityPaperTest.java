/*
 * Drives the paper-taking screen through Robolectric: picking options, filling stem blanks through
 * their dialogs, saving, the back-key prompt and submitting. It also covers flipping with no
 * paper, a page fragment detached and attached again, and a page laid out shorter. Dialogs are
 * started for result, so the helpers build each started activity from the recorded intent and hand
 * its result back with receiveResult. The view helpers walk the view tree rather than rely on ids
 * inside each page, so they keep working as pages are swapped.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rentarex.client.R;
import com.rentarex.client.Screens;
import com.rentarex.client.compent.question.Options;
import com.rentarex.client.ui.compent.items.doit.FragmentPaperDo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityPaperTest {
	@Test
	public void doesAPaperThroughItsBlanksSavesAndSubmits() throws Exception {
		Screens.login("student", "123456", false);
		ActivityPaper paper = Robolectric.buildActivity(ActivityPaper.class,
				new Intent().putExtra("id", "p1").putExtra("name", "时态练习")).setup().get();
		// Opening a paper first starts the flip-tip dialog for result, and it is read off the
		// shadow before anything else is started.
		assertEquals(DialogFlipTip.class.getName(), shadowOf(paper).getNextStartedActivityForResult().intent.getComponent().getClassName());
		// The first page holds two option groups; the clicks pick the second option of the first
		// group and the first option of the second group.
		Screens.until(() -> options(paper).size() == 2);
		options(paper).get(0).getChildAt(1).performClick();
		options(paper).get(1).getChildAt(0).performClick();

		// Page two's stem starts with "Tom" and has two blanks; once answered, an answer shows
		// inside the stem padded by non-breaking spaces.
		paper.onFlipNext();
		Screens.until(() -> stem(paper).startsWith("Tom"));
		answerBlank(paper, 0, "(1)", "play");
		answerBlank(paper, 1, "(2)", "gets");
		assertTrue(stem(paper).contains("p\u00a0play\u00a0 football"));
		// The first menu entry saves; saving is asynchronous, so the test waits for the toast.
		menu(paper).getChildAt(0).performClick();
		Screens.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// Back asks for confirmation; dismissing that dialog keeps the paper open for the
		// remaining page.
		paper.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("退出后将丢失已经做过的题目，是否真的要退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		paper.onFlipNext();
		Screens.until(() -> stem(paper).startsWith("Amy"));
		// A blank on the page starting "Amy" opens the choice dialog rather than the text one;
		// picking its first option puts "A" into the stem.
		IntentForResult asked = tapBlank(paper, 0);
		DialogQuestionDo choose = Robolectric.buildActivity(DialogQuestionDo.class, asked.intent).setup().get();
		collect(choose.findViewById(R.id.container), Options.class).get(0).getChildAt(0).performClick();
		shadowOf(paper).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertTrue(collect(paper.findViewById(R.id.top_content), TextView.class).stream()
				.anyMatch(view -> view.getText().toString().contains("\u00a0A\u00a0")));
		options(paper).get(1).getChildAt(1).performClick();
		// On this page the menu holds two entries; the second submits, which finishes the activity
		// and shows the success toast.
		assertEquals(2, menu(paper).getChildCount());
		menu(paper).getChildAt(1).performClick();
		Screens.until(() -> paper.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flippingWithNoPaperShownDoesNothing() throws Exception {
		// No login and no intent extras, so no paper is loaded; both flips must leave the fragment
		// container empty.
		Screens.start();
		ActivityPaper paper = Robolectric.buildActivity(ActivityPaper.class).setup().get();
		paper.onFlipNext();
		paper.onFlipLast();
		assertEquals(0, ((ViewGroup) paper.findViewById(R.id.fragment_contenter)).getChildCount());
	}

	@Test
	public void aRemadePageShowsItsLatestInfo() throws Exception {
		Screens.login("student", "123456", false);
		ActivityPaper paper = Robolectric.buildActivity(ActivityPaper.class,
				new Intent().putExtra("id", "p1").putExtra("name", "时态练习")).setup().get();
		Screens.until(() -> options(paper).size() == 2);
		FragmentManager fm = paper.getSupportFragmentManager();
		Fragment page = fm.findFragmentById(R.id.fragment_contenter);
		((FragmentPaperDo) page).updateInfo("单选", "", "第一页");
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		assertEquals("第一页", ((TextView) paper.findViewById(R.id.info_right)).getText().toString());
	}

	@Test
	public void aPageGettingShorterWithNothingFocusedIsLaidOut() throws Exception {
		Screens.login("student", "123456", false);
		// Touch mode means no view holds focus; two flips reach the "Amy" page, whose split is
		// then laid out at 800 and then at 400 high.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		ActivityPaper paper = Robolectric.buildActivity(ActivityPaper.class,
				new Intent().putExtra("id", "p1").putExtra("name", "时态练习")).setup().get();
		Screens.until(() -> options(paper).size() == 2);
		paper.onFlipNext();
		paper.onFlipNext();
		Screens.until(() -> stem(paper).startsWith("Amy"));
		TopBottomSplit split = collect(paper.findViewById(R.id.fragment_contenter), TopBottomSplit.class).get(0);
		split.layout(0, 0, 480, 800);
		split.layout(0, 0, 480, 400);
		assertEquals(400, split.getHeight());
	}

	/** Taps the stem's n-th blank; returns the answer dialog it starts. */
	private static IntentForResult tapBlank(ActivityPaper paper, int n) {
		// Blanks are gathered across all stem TextViews in view order, each view's spans sorted by
		// start offset, so n counts blanks through the whole stem; each span is paired with its
		// view for onClick.
		List<TextView> views = new ArrayList<TextView>();
		List<ClickableSpan> blanks = new ArrayList<ClickableSpan>();
		for (TextView view : collect(paper.findViewById(R.id.top_content), TextView.class)) {
			final Spanned text = (Spanned) view.getText();
			ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
			Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
			for (ClickableSpan span : spans) {
				views.add(view);
				blanks.add(span);
			}
		}
		blanks.get(n).onClick(views.get(n));
		return shadowOf(paper).getNextStartedActivityForResult();
	}

	/** Answers a stem blank in the text dialog and hands its result back. */
	private static void answerBlank(ActivityPaper paper, int n, String blank, String answer) {
		IntentForResult asked = tapBlank(paper, n);
		DialogQuestionSubjectiveDo dialog = Robolectric.buildActivity(DialogQuestionSubjectiveDo.class, asked.intent).setup().get();
		// The dialog's prefix shows the blank's label, "(1)" for the first blank.
		assertEquals(blank, ((TextView) dialog.findViewById(R.id.prefix)).getText().toString());
		((EditText) dialog.findViewById(R.id.text_field)).setText(answer);
		// The dialog is finished and its result intent is delivered to the paper as RESULT_OK, as
		// if the dialog had returned.
		dialog.finish();
		shadowOf(paper).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
	}

	private static String stem(Activity paper) {
		// Descends through first children to the first leaf; returns "" when that leaf is not a
		// TextView, so polling conditions stay false while a page loads.
		View first = paper.findViewById(R.id.top_content);
		while (first instanceof ViewGroup) {
			first = ((ViewGroup) first).getChildAt(0);
		}
		return first instanceof TextView ? ((TextView) first).getText().toString() : "";
	}

	private static ViewGroup menu(ActivityPaper paper) {
		return (ViewGroup) paper.getSupportActionBar().getCustomView().findViewById(R.id.menu_contenter);
	}

	private static List<Options> options(Activity paper) {
		return collect(paper.findViewById(R.id.fragment_contenter), Options.class);
	}

	/**
	 * Pre-order, depth-first search for every view of type c, including the root; a null root
	 * gives an empty list, which lets the polling helpers run before a page exists.
	 */
	private static <T extends View> List<T> collect(View view, Class<T> c) {
		List<T> found = new ArrayList<T>();
		if (c.isInstance(view)) {
			found.add(c.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(collect(((ViewGroup) view).getChildAt(i), c));
		}
		return found;
	}
}
