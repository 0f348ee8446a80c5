/*
 * Gives tests a RecognitionManagerImpl built from a fresh RecognitionConfiguration that recognises
 * English and simplified Chinese.
 */
package com.mitavik.mobile.ocr4;

import java.util.EnumSet;

/** For tests, which begin behind the licence check: the replacement's recogniser, as the app configures it. */
public class BehindLicence {
	public static RecognitionManager manager() {
		RecognitionConfiguration configuration = new RecognitionConfiguration();
		configuration.setRecognitionLanguages(EnumSet.of(RecognitionLanguage.English, RecognitionLanguage.ChineseSimplified));
		return new RecognitionManagerImpl(configuration);
	}
}
