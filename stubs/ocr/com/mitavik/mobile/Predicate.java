// Stand-in for the OCR engine's predicate interface (the engine library is not to be had).
package com.mitavik.mobile;

public interface Predicate<T> {
	boolean apply(T value);
}
