// Stand-in for the OCR engine's data buffer (the engine library is not to be had).
package com.mitavik.mobile.ocr4;

import java.io.DataInputStream;
import java.io.IOException;

final class DataArray {
	final byte[] data;

	DataArray(SizedInputStream in) throws IOException {
		data = new byte[in.size];
		new DataInputStream(in).readFully(data);
	}
}
