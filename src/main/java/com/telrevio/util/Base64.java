package com.telrevio.util;

/**
 * Standard-alphabet Base64 (with padding) of the request payloads sent to the server.
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		// The MIME decoder skips line breaks and other characters outside the alphabet, so wrapped
		// text decodes too.
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
