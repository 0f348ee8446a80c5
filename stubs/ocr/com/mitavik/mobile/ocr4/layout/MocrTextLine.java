// Stand-in for the OCR engine's text line (the engine library is not to be had).
package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

public class MocrTextLine {
	private final Rect mRect;
	private final StringBuilder mText = new StringBuilder();

	public MocrTextLine(Rect rect) {
		mRect = rect;
	}

	/** In bitmap pixels. */
	public Rect getRect() {
		return mRect;
	}

	public void append(String word) {
		mText.append(mText.length() == 0 ? "" : " ").append(word);
	}

	@Override
	public String toString() {
		return mText.toString();
	}
}
