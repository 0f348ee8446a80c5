// Stand-in for the OCR engine's recognition settings (the engine library is not to be had).
package com.mitavik.mobile.ocr4;

import java.util.EnumSet;
import java.util.Set;

public class RecognitionConfiguration {
	public enum RecognitionMode {
		FULL
	}

	Set<RecognitionLanguage> languages = EnumSet.noneOf(RecognitionLanguage.class);
	RecognitionMode mode = RecognitionMode.FULL;
	int imageProcessingOptions;
	int imageResolution;

	public RecognitionConfiguration() {
	}

	public RecognitionConfiguration(RecognitionConfiguration other) {
		languages = EnumSet.copyOf(other.languages);
		mode = other.mode;
		imageProcessingOptions = other.imageProcessingOptions;
		imageResolution = other.imageResolution;
	}

	public void setRecognitionLanguages(Set<RecognitionLanguage> languages) {
		this.languages = EnumSet.copyOf(languages);
	}

	public void setRecognitionMode(RecognitionMode mode) {
		this.mode = mode;
	}

	public void setImageProcessingOptions(int options) {
		imageProcessingOptions = options;
	}

	/** Dots per inch of the images; 0 lets tesseract guess. */
	public void setImageResolution(int dpi) {
		imageResolution = dpi;
	}
}
