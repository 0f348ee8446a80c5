// Stand-in for the OCR engine's languages (the engine library is not to be had).
// Each maps to a tesseract language; tesseract brings its own data, so none needs data files here.
package com.mitavik.mobile.ocr4;

public enum RecognitionLanguage {
	Undefined(null), English("eng"), ChineseSimplified("chi_sim");

	final String tesseractName;

	RecognitionLanguage(String tesseractName) {
		this.tesseractName = tesseractName;
	}

	boolean isLanguagesGroup() {
		return false;
	}

	static RecognitionLanguage[] getDictionaryLanguagesForGroup(RecognitionLanguage group) {
		return new RecognitionLanguage[] { group };
	}

	boolean isCjk() {
		return this == ChineseSimplified;
	}

	boolean hasDictionary() {
		return false;
	}

	boolean hasKeywords() {
		return false;
	}

	String getFileName() {
		return name();
	}

	boolean needEuropeanPatterns() {
		return false;
	}

	boolean needCjkPatterns() {
		return false;
	}

	boolean needKoreanSpecificPatterns() {
		return false;
	}

	boolean needKoreanHanjaPatterns() {
		return false;
	}
}
