// Stand-in for the OCR engine's early layout report (the engine library is not to be had); only named by the callback.
package com.mitavik.mobile.ocr4.layout;

public class MocrPrebuiltLayoutInfo {
}
