// Stand-in for the OCR engine's sized stream (the engine library is not to be had).
package com.mitavik.mobile.ocr4;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SizedInputStream extends FilterInputStream {
	final int size;

	public SizedInputStream(InputStream in, int size) {
		super(in);
		this.size = size;
	}
}
