// Stand-in for the OCR engine's collection helpers (the engine library is not to be had).
package com.mitavik.mobile;

import java.util.Collection;
import java.util.Iterator;

public final class CollectionsAlgorithms {
	/** Keeps only the elements the predicate accepts. */
	public static <T> void filter(Predicate<? super T> predicate, Collection<T> collection) {
		for (Iterator<T> it = collection.iterator(); it.hasNext();) {
			if (!predicate.apply(it.next())) {
				it.remove();
			}
		}
	}
}
