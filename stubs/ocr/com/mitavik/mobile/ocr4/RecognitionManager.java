// Stand-in for the OCR engine's recognition manager (the engine library is not to be had).
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;

import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;

import java.io.IOException;

public interface RecognitionManager {
	/** Not detected by this engine; only named by the callback. */
	enum RotationType {
	}

	interface RecognitionCallback {
		void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo info);

		boolean onRecognitionProgress(int progress, int warningCode);

		void onRotationTypeDetected(RotationType rotationType);
	}

	MocrLayout recognizeText(Bitmap bitmap, RecognitionCallback callback) throws IOException, InterruptedException;
}
