// Stand-in for the OCR engine's data source (the engine library is not to be had).
package com.mitavik.mobile.ocr4;

import java.io.IOException;

public interface DataSource {
	SizedInputStream getSizedInputStream(String filePath) throws IOException;
}
