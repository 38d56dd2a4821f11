package com.telrevio.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class StringUtils {

	/**
	 * Drops the characters that take 4 bytes in UTF-8 (outside the Basic Multilingual Plane, e.g.
	 * emoji), which the server's text columns do not take.
	 */
	public static String filterOffUtf8Mb4(String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("utf-8");
		ByteArrayOutputStream out = new ByteArrayOutputStream(bytes.length);
		int i = 0;
		while (i < bytes.length) {
			int b = bytes[i] & 0xFF;
			// The sequence length comes from the lead byte: 0xF0 and up is 4, 0xE0 is 3, 0xC0 is
			// 2, else 1. U+1F600 is F0 9F 98 80 and is skipped whole.
			int length = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
			if (length != 4) {
				// Math.min keeps a sequence cut short at the end within the array.
				out.write(bytes, i, Math.min(length, bytes.length - i));
			}
			i += length;
		}
		return new String(out.toByteArray(), "utf-8");
	}
}
