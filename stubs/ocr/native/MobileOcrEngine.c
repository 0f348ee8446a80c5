/* Stand-in for the OCR engine's native library, which is not to be had: empty, so that
   System.loadLibrary("MobileOcrEngine") succeeds; recognition runs in the tesseract program. */
