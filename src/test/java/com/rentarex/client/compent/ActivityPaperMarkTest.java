/*
 * Submits answers to paper p1 through the API, then opens ActivityPaperMark and checks which cells
 * the wrong answers have marked. It toggles one blank, submits, and reads the stored result back
 * from the server. The second test feeds onResut a digest whose item has no errs and checks that
 * nothing starts marked.
 */
package com.rentarex.client.compent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.Screens;
import com.rentarex.client.net.HttpRequest;
import com.rentarex.client.ui.compent.ItemNumSelector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityPaperMarkTest {
	@Test
	public void marksTheWrongQuestionsAndSubmitsThemPerItem() throws Exception {
		Screens.login("student", "123456", false);
		// An array lets the callback lambda set the flag.
		final boolean[] sent = new boolean[1];
		Qishi.instance(RuntimeEnvironment.getApplication()).getApi().commitPaperAnswer("p1",
				new JSONObject("{i1:[0],i2:[0],i3:['play','gets'],i4:[0,1]}"), (ok, message, data, tag) -> sent[0] = ok);
		// The paper must be committed before the mark screen can load its result.
		Screens.until(() -> sent[0]);

		ActivityPaperMark mark = Robolectric.buildActivity(ActivityPaperMark.class,
				new Intent().putExtra("id", "p1").putExtra("name", "时态练习")).setup().get();
		ViewGroup content = (ViewGroup) mark.findViewById(R.id.content);
		// Six children: a heading followed by an ItemNumSelector for each of three groups.
		Screens.until(() -> content.getChildCount() == 6);
		assertEquals("单选:", ((TextView) content.getChildAt(0)).getText().toString());
		// Index 0 of the single-choice selector starts marked from the committed answers.
		assertArrayEquals(new Integer[] {0}, ((ItemNumSelector) content.getChildAt(1)).getSelectStatus());
		assertEquals("首字母填空:", ((TextView) content.getChildAt(2)).getText().toString());
		ItemNumSelector blanks = (ItemNumSelector) content.getChildAt(3);
		assertArrayEquals(new Integer[0], blanks.getSelectStatus());

		// Tapping the cell at index 1 marks it.
		blanks.getChildAt(1).performClick();
		assertArrayEquals(new Integer[] {1}, blanks.getSelectStatus());
		mark.findViewById(R.id.btn_submit).performClick();
		Screens.until(() -> mark.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Reads the paper result straight from the server to see what the submit stored.
		JSONObject stored = new HttpRequest(mark, System.getProperty("api.base.url") + "/mobile/service/v2/paper/p1/result").excuteForJson();
		// The stored result holds one entry per group; the second group holds the toggled index 1.
		assertEquals("[[[0],[]],[[1]],[[]]]", stored.getJSONObject("data").getJSONArray("result").toString());
	}

	@Test
	public void anItemWithoutErrsStartsWithNothingMarked() throws Exception {
		ActivityPaperMark mark = Robolectric.buildActivity(ActivityPaperMark.class).setup().get();
		// Calls the result handler directly with a digest of one type-60 item of count 2, without
		// contacting the server.
		mark.onResut(true, "", new JSONObject("{digest:[{type:60,item_datas:[{item_id:'i3',count:2}]}]}"), 1);
		ViewGroup content = (ViewGroup) mark.findViewById(R.id.content);
		// One heading and one selector.
		assertEquals(2, content.getChildCount());
		assertArrayEquals(new Integer[0], ((ItemNumSelector) content.getChildAt(1)).getSelectStatus());
	}
}
