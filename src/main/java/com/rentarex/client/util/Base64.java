/*
 * Passes encoding and decoding straight to android.util.Base64, with the flags unchanged.
 */
package com.rentarex.client.util;

/**
 * Base64 for the remembered password; the flags are those of android.util.Base64.
 */
public class Base64 {
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
