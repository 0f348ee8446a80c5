package com.rentarex.client.compent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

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
		assertEquals(DialogFlipTip.class.getName(), shadowOf(paper).getNextStartedActivityForResult().intent.getComponent().getClassName());
		Screens.until(() -> options(paper).size() == 2);
		options(paper).get(0).getChildAt(1).performClick();
		options(paper).get(1).getChildAt(0).performClick();

		paper.onFlipNext();
		Screens.until(() -> stem(paper).startsWith("Tom"));
		answerBlank(paper, "(1)", "play");
		answerBlank(paper, "(2)", "gets");
		assertTrue(stem(paper).contains("p\u00a0play\u00a0 football"));
		menu(paper).getChildAt(0).performClick();
		Screens.until(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		paper.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("退出后将丢失已经做过的题目，是否真的要退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		paper.onFlipNext();
		Screens.until(() -> stem(paper).startsWith("Amy"));
		options(paper).get(0).getChildAt(0).performClick();
		options(paper).get(1).getChildAt(1).performClick();
		assertEquals(2, menu(paper).getChildCount());
		menu(paper).getChildAt(1).performClick();
		Screens.until(() -> paper.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the stem blank showing this text, answers in the dialog and hands its result back. */
	private static void answerBlank(ActivityPaper paper, String blank, String answer) {
		TextView stem = (TextView) ((ViewGroup) paper.findViewById(R.id.top_content)).getChildAt(0);
		int at = stem.getText().toString().indexOf(blank);
		((Spanned) stem.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(stem);
		IntentForResult asked = shadowOf(paper).getNextStartedActivityForResult();
		DialogQuestionSubjectiveDo dialog = Robolectric.buildActivity(DialogQuestionSubjectiveDo.class, asked.intent).setup().get();
		assertEquals(blank, ((TextView) dialog.findViewById(R.id.prefix)).getText().toString());
		((EditText) dialog.findViewById(R.id.text_field)).setText(answer);
		dialog.finish();
		shadowOf(paper).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
	}

	private static String stem(Activity paper) {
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
		List<Options> found = new ArrayList<Options>();
		collect(paper.findViewById(R.id.fragment_contenter), found);
		return found;
	}

	private static void collect(View view, List<Options> found) {
		if (view instanceof Options) {
			found.add((Options) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
