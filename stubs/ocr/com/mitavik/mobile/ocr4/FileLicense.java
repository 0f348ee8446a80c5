// Stand-in for the OCR engine's licence file check (the engine library is not to be had).
package com.mitavik.mobile.ocr4;

public class FileLicense extends License {
	private final String mFileName;
	private final String mApplicationId;

	public FileLicense(DataSource dataSource, String fileName, String applicationId) {
		mFileName = fileName;
		mApplicationId = applicationId;
	}

	/** No key exists for this engine, so no licence file passes: the check always refuses. */
	@Override
	void loadLicense() throws BadLicenseException {
		throw new BadLicenseException("licence '" + mFileName + "' not valid for " + mApplicationId);
	}
}
