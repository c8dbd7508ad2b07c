package com.dalravan.TouristInformator;

/**
 * Base64 for images sent to the service and packed answers; hands on to android.util.Base64.
 */
public class Base64 {

	/**
	 * Decodes standard Base64 text; line breaks and other characters outside the alphabet are
	 * skipped.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}

	/**
	 * Standard Base64 with padding, on a single line.
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
