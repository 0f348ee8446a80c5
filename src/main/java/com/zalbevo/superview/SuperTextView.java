/*
 * Swaps the layout TextView has just built for a DummyStaticLayout, unless that layout is a
 * BoringLayout. It reads TextView's private fields by reflection, after the superclass has rebuilt
 * them. If any field cannot be read or holds null, makeNewLayout returns early and keeps the
 * superclass layout.
 */
package com.zalbevo.superview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.BoringLayout;
import android.text.DummyStaticLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SuperTextView extends TextView {

	public SuperTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void makeNewLayout(int wantWidth, int hintWidth,
			BoringLayout.Metrics boring, BoringLayout.Metrics hintBoring,
			int ellipsisWidth, boolean bringIntoView) {
		// The superclass runs first so that mLayout, mTransformed and the paint settings hold
		// values for the current text and width before they are read.
		super.makeNewLayout(wantWidth, hintWidth, boring, hintBoring, ellipsisWidth, bringIntoView);
		
		// A negative width is clamped, so -1 becomes 0 and the layout below never gets a negative
		// width.
		wantWidth = wantWidth < 0 ? 0 : wantWidth;
		
		Object object;
		object = getPrivateField("mTextPaint");
		if (null == object) { return; }
		final TextPaint textPaint = (TextPaint) object;
		object = getPrivateField("mTransformed");
		if (null == object) { return; }
		final CharSequence mTransformed = (CharSequence) object;
		// mTextDir and mMaxMode are only checked for null; their values are never used.
		object = getPrivateField("mTextDir");
		if (null == object) { return; }
		object = getPrivateField("mSpacingMult");
		if (null == object) { return; }
		final float mSpacingMult = (Float) object;
		object = getPrivateField("mSpacingAdd");
		if (null == object) { return; }
		final float mSpacingAdd = (Float) object;
		object = getPrivateField("mIncludePad");
		if (null == object) { return; }
		final boolean mIncludePad = (Boolean) object;
		
		object = getPrivateField("mLayout");
		if (null == object) { return; }
		final Object mLayout = object;
		object = getPrivateField("mMaxMode");
		if (null == object) { return; }
		
		// Only non-boring layouts are replaced with a static layout
		if (mLayout instanceof BoringLayout) {
			return;
		}
		
		// The layout spans the whole transformed text, from 0 to its length, with normal alignment
		// and the view's own spacing and padding settings.
		DummyStaticLayout layout = new DummyStaticLayout(mTransformed, 0, mTransformed.length(), textPaint, wantWidth,
				Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, mIncludePad);
		// The boolean result is ignored; if the write fails, the superclass layout stays in place.
		setPrivateField("mLayout", layout);
	}
	
	/**
	 * Looks the field up on TextView.class, where it is declared, not on the subclass. Any
	 * reflection exception yields null, so callers cannot tell a missing field from a null value.
	 */
	private Object getPrivateField(String fname) {
		Object re = null;
		try {
			Field tf = TextView.class.getDeclaredField(fname);
			tf.setAccessible(true);
			re = tf.get(this);
		} catch (Exception e) {
		}
		return re;
	}
	
	/**
	 * Returns true unless the lookup or the assignment throws.
	 */
	private boolean setPrivateField(String fname, Object value) {
		boolean re = true;
		try {
			Field tf = TextView.class.getDeclaredField(fname);
			tf.setAccessible(true);
			tf.set(this, value);
		} catch (Exception e) {
			re = false;
		}
		return re;
	}
	
}
