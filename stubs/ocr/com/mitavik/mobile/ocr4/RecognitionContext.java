// Stand-in for the OCR engine's native recognition context (the engine library is not to be had).
// Recognition runs in a separate tesseract process, so there is no context to hold.
package com.mitavik.mobile.ocr4;

final class RecognitionContext {
	static void createInstance() {
	}

	static void destroyInstance() {
	}
}
