// Stand-in for the OCR engine's licence (the engine library is not to be had).
package com.mitavik.mobile.ocr4;

public abstract class License {
	public static class BadLicenseException extends Exception {
		public BadLicenseException(String message) {
			super(message);
		}
	}

	abstract void loadLicense() throws BadLicenseException;
}
