// Stand-in for the OCR engine's text block (the engine library is not to be had).
package com.mitavik.mobile.ocr4.layout;

import java.util.ArrayList;
import java.util.List;

public class MocrTextBlock {
	private final List<MocrTextLine> mLines = new ArrayList<MocrTextLine>();

	public List<MocrTextLine> getTextLines() {
		return mLines;
	}

	@Override
	public String toString() {
		return mLines.toString();
	}
}
