// Stand-in for the OCR engine's asset data source (the engine library is not to be had).
package com.mitavik.mobile.ocr4;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

public class AssetDataSource implements DataSource {
	private final AssetManager mAssets;

	public AssetDataSource(AssetManager assets) {
		mAssets = assets;
	}

	@Override
	public SizedInputStream getSizedInputStream(String filePath) throws IOException {
		InputStream in = mAssets.open(filePath);
		return new SizedInputStream(in, in.available());
	}
}
