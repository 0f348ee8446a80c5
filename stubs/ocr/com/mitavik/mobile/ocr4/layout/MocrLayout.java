// Stand-in for the OCR engine's recognised page layout (the engine library is not to be had).
package com.mitavik.mobile.ocr4.layout;

import java.util.ArrayList;
import java.util.List;

public class MocrLayout {
	private final List<MocrTextBlock> mBlocks = new ArrayList<MocrTextBlock>();

	public List<MocrTextBlock> getTextBlocks() {
		return mBlocks;
	}

	@Override
	public String toString() {
		return mBlocks.toString();
	}
}
