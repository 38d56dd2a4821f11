package com.telrevio.util;

import java.util.Locale;

/**
 * Numbers and texts from the band's frames. Multi-byte numbers are unsigned little-endian, the
 * byte order of BLE (and of BluetoothGattCharacteristic.getIntValue).
 */
public class ByteUtil {

	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		// The last byte is the most significant: {0x34, 0x12} gives 0x1234 = 4660. A fourth byte
		// of 0x80 or more gives a negative int, and more than 4 bytes overflow.
		for (int i = bytes.length - 1; i >= 0; i--) {
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/** Firmware version bytes a.b.c.d as the number a*1000 + b*100 + c*10 + d. */
	public static int bytesToIntForVersion(byte[] bytes) {
		int value = 0;
		for (byte b : bytes) {
			// Each byte is one decimal digit, so {1, 2, 0, 3} gives 1203. A byte of 10 or more
			// carries into the digit before it.
			value = value * 10 + (b & 0xFF);
		}
		return value;
	}

	/** Bytes as upper-case hex digits, two per byte, e.g. {0x0A, 0xFF} gives "0AFF". */
	public static String byteArrayToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** Bytes as hex pairs separated by spaces, e.g. "0A FF", for logs. */
	public static String bytesToString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
