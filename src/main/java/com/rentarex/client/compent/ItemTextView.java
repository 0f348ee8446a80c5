/*
 * TextView that parses HTML with URLImageParser and keeps the parsed text in mHtml. It also keeps
 * a map of answers by blank number. Every setText or setDecorAnswer rebuilds the shown text from
 * mHtml, filling in answers and adding one ClickableSpan per underline. Touches record raw screen
 * coordinates, which a blank's click passes on to the listener.
 */
package com.rentarex.client.compent;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rentarex.client.ui.compent.items.R;

/**
 * Shows an item's HTML. Each &lt;u&gt; is a blank numbered from targetStart on (targetEnd is the
 * last number after setText); a tap on a blank is reported with its number and its own text.
 */
public class ItemTextView extends TextView {
	public interface ClickableSpanLinstener {
		/**
		 * prefix is the blank's own text with non-breaking spaces made plain and trimmed; screenX
		 * and screenY are the raw position of the touch.
		 */
		void onClickableSpanClick(int target, String prefix, float screenX, float screenY);
	}

	/**
	 * Indexed by setType's type; types 6 and 7 map to 0, and a type past the end throws.
	 */
	private static final int[] STYLES = {R.style.ESTextStyItemStemNormal, R.style.ESTextStyItemQuestionPreview,
			R.style.ESTextStyItemQuestionNormal, R.style.ESTextStyleAnswerNormal, R.style.ESTextStyleAnswerCorrect,
			R.style.ESTextStyleAnswerError, 0, 0, R.style.ESTextStyItemStemPreview};

	public int targetStart = 0;
	/**
	 * Stays at -1 until setText has been called.
	 */
	public int targetEnd = -1;
	private Spanned mHtml;
	private final SparseArray<String> mAnswers = new SparseArray<String>();
	private ClickableSpanLinstener mListener;
	private boolean mTouchEnable = true;
	private float mTouchX, mTouchY;

	public ItemTextView(Context context) {
		this(context, null);
	}

	public ItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemTextView);
		// Only a textFont value set in the layout applies a style.
		if (a.hasValue(R.styleable.ItemTextView_textFont)) {
			setType(a.getInt(R.styleable.ItemTextView_textFont, 0));
		}
		a.recycle();
	}

	public void setType(int type) {
		setTextAppearance(getContext(), STYLES[type]);
	}

	public void setClickableSpanLinstener(ClickableSpanLinstener l) {
		mListener = l;
	}

	public void setTouchEnable(boolean enable) {
		mTouchEnable = enable;
		if (!enable) {
			setMovementMethod(null);
		}
	}

	public void setText(String html) {
		mHtml = Html.fromHtml(html, new URLImageParser(this, getContext()), null);
		mAnswers.clear();
		// With targetStart 3 and two underlines, the blanks are 3 and 4 and targetEnd is 4; with
		// no underlines, targetEnd is targetStart - 1.
		targetEnd = targetStart + mHtml.getSpans(0, mHtml.length(), UnderlineSpan.class).length - 1;
		render();
	}

	/** Shows the answer in blank target instead of its own text; an empty answer brings that back. */
	public void setDecorAnswer(int target, String answer) {
		if (TextUtils.isEmpty(answer)) {
			mAnswers.remove(target);
		} else {
			mAnswers.put(target, answer);
		}
		render();
	}

	private void render() {
		// Starts again from the parsed HTML every time, so answers from earlier renders never
		// build up; mHtml must already be set by setText.
		SpannableStringBuilder text = new SpannableStringBuilder(mHtml);
		UnderlineSpan[] blanks = text.getSpans(0, text.length(), UnderlineSpan.class);
		// Going from the last blank to the first means a replacement only shifts text after the
		// blanks still to be handled, so their offsets stay valid.
		for (int i = blanks.length - 1; i >= 0; --i) {
			final int target = targetStart + i;
			int start = text.getSpanStart(blanks[i]);
			int end = text.getSpanEnd(blanks[i]);
			// Taken before any answer is filled in, so the listener always gets the blank's own
			// text.
			final String prefix = text.subSequence(start, end).toString().replace('\u00a0', ' ').trim();
			String answer = mAnswers.get(target);
			if (null != answer) {
				text.replace(start, end, "\u00a0" + answer + "\u00a0");
				// Answer "ab" at start 10 becomes a non-breaking space, "ab" and another
				// non-breaking space, so end is 10 + 2 + 2 = 14.
				end = start + answer.length() + 2;
				// The underline is set again over the new text so the filled blank stays
				// underlined.
				text.setSpan(blanks[i], start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if (null != mListener) {
						mListener.onClickableSpanClick(target, prefix, mTouchX, mTouchY);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
				}
			}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		super.setText(text);
		// LinkMovementMethod is what routes taps to the ClickableSpans; it is left off when touch
		// is disabled or there are no blanks.
		if (mTouchEnable && 0 < blanks.length) {
			setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen coordinates are stored before super handles the touch, so a span's onClick
		// sees this touch's position.
		mTouchX = event.getRawX();
		mTouchY = event.getRawY();
		// With touch disabled the event is not handled at all.
		return mTouchEnable && super.onTouchEvent(event);
	}
}
